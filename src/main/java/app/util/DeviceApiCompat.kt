/*
 * Answers Android SDK level and HarmonyOS checks, each computed lazily once and then served
 * through JVM-static getters. The HarmonyOS check loads a vendor build class by reflection and
 * compares its reported OS brand with harmonyBrand.
 */
package app.util

import android.os.Build

object DeviceApiCompat {

    const val harmonyBrand = "harmony"

    const val logTag = "ApiUtil"

    private val isSdkAbove27 by lazy {
        // True from API 28 onward, since O_MR1 is API 27.
        Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
    }

    private val isSdk29 by lazy {
        Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
    }

    private val isHarmonyOsCached by lazy {
        isHarmonyOs()
    }

    @JvmStatic
    fun getIsSdkAbove27(): Boolean = isSdkAbove27

    @JvmStatic
    fun getIsSdk29(): Boolean = isSdk29

    /**
     * 判断是否为 HarmonyOS
     */
    @JvmStatic
    fun getIsHarmonyOsCached(): Boolean = isHarmonyOsCached

    private fun isHarmonyOs(): Boolean {
        try {
            val buildExClz = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClz.getMethod("getOsBrand")
            System.out.println("classLoader: " + buildExClz.classLoader)
            // The brand is compared only when the class comes from a loader with no parent; any
            // other loader, or any thrown exception, yields false.
            if (buildExClz.classLoader != null && buildExClz.classLoader!!.parent == null) {
                return harmonyBrand == osBrand.invoke(buildExClz)
            }
        } catch (e: ClassNotFoundException) {
            Logger.logTaggedException(logTag, e)
            return false
        } catch (e: NoSuchMethodException) {
            Logger.logTaggedException(logTag, e)
            return false
        } catch (e: Exception) {
            Logger.logTaggedException(logTag, e)
            return false
        }
        return false
    }
}
