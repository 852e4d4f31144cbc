/*
 * Handles suppressed exceptions with Throwable's own addSuppressed and suppressed when the SDK
 * level is KitKat or higher, and falls back to the PlatformSupport superclass otherwise. The SDK
 * level is read once by reflection, and a level that can't be read or isn't positive becomes null.
 */
package app.throwable

import android.os.Build
import platform.PlatformSupport

open class SuppressedExceptionsStrategy :
PlatformSupport() {

    override fun addSuppressed(exception: Throwable, suppressed: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            exception.addSuppressed(suppressed)
        } else {
            super.addSuppressed(exception, suppressed)
        }
    }

    override fun getSuppressed(exception: Throwable): List<Throwable> {
        return if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            exception.suppressed.asList()
        } else {
            super.getSuppressed(exception)
        }
    }

    object SdkVersion {
        @JvmField
        val SDK_INT: Int? = run {
            var sdk: Int? = null
            try {
                val sdkIntField =
                    Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
                sdk = sdkIntField[null] as? Int
            } catch (ignore: Throwable) {
                // Do nothing
            }
            if (sdk == null || sdk <= 0) null else sdk
        }
    }

    fun isSdkAtLeast(level: Int): Boolean {
        val sdkInt = SdkVersion.SDK_INT
        // When the level is unknown, every requested level passes, so Throwable's methods are
        // used.
        return sdkInt == null || sdkInt >= level
    }
}
