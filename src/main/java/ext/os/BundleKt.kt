/*
 * Builds a Bundle from key/value pairs by picking the typed put method from each value's runtime
 * type. The when branches are tested top to bottom, so their order decides the method. A Bundle is
 * also Parcelable, a String is a CharSequence and every array is Serializable, so the narrower
 * branches come first. Reference arrays are sorted by their element class, and Serializable is the
 * fallback. IBinder, Size and SizeF are accepted only on new enough API levels, and any other
 * value throws IllegalArgumentException.
 */
package ext.os

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

/**
 * Returns a new [Bundle] holding the given key/value pairs.
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle(pairs.size).apply {
    // A repeated key overwrites the earlier pair, since each put replaces the existing mapping for
    // that key.
    for ((key, value) in pairs) {
        when (value) {
            null -> putString(key, null) // Any nullable type will suffice.

            // Scalars
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Short -> putShort(key, value)

            // References
            is Bundle -> putBundle(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)

            // Scalar arrays
            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is ShortArray -> putShortArray(key, value)

            // Reference arrays
            is Array<*> -> {
                // The element type comes from the array's runtime class, not its contents:
                // arrayOf<Any>("a") has Object elements and reaches the error branch, while
                // arrayOf("a") has String elements.
                val componentType = value::class.java.componentType!!
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // Tested before CharSequence so that String arrays use the string-array form
                    // rather than the CharSequence one.
                    String::class.java.isAssignableFrom(componentType) -> {
                        putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // For example, Array<Int> has Integer elements and is stored whole as one
                    // Serializable.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        putSerializable(key, value)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$key\""
                        )
                    }
                }
            }

            // Last resort.
            is Serializable -> putSerializable(key, value)

            // Copes with IBinder, Size, SizeF
            else -> when {
                // Below these API levels the branches are skipped, so such values fall through to
                // the exception.
                SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && value is IBinder -> {
                    putBinder(key, value)
                }
                SDK_INT >= Build.VERSION_CODES.LOLLIPOP && value is Size -> {
                    putSize(key, value)
                }
                SDK_INT >= Build.VERSION_CODES.LOLLIPOP && value is SizeF -> {
                    putSizeF(key, value)
                }
                else -> {
                    val valueType = value::class.java.canonicalName
                    throw IllegalArgumentException(
                        "Illegal value type $valueType for key \"$key\""
                    )
                }
            }
        }
    }
}
