/*
 * Turns bytes into lowercase hexadecimal text and uses it to report MD5, SHA-1 and SHA-256 digests
 * of strings and the MD5 digest of a file. The string hashers digest the UTF-8 bytes and format
 * them through bytesToHex, which joins byteToHex pairs built from HEX_DIGITS. fileMd5 instead
 * streams the file into the digest and formats the result through hexEncode. The only state shared
 * between methods is the constant digit table.
 */
package app.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 文件哈希计算工具类
 */
object HashUtil {
    /**
     * Position i holds the digit for value i.
     */
    @JvmField
    val HEX_DIGITS = arrayOf(
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
        "f"
    )

    /**
     * 把单个byte转换为两位十六进制字符串
     * @param b     byte值
     * @return      十六进制字符串
     */
    fun byteToHex(b: Byte): String {
        var n: Int = b.toInt()
        // Byte is signed, so adding 256 maps -128..-1 to 128..255; -1 becomes 255, giving high 15
        // and low 15 and so "ff", while 10 gives "0a".
        if (n < 0) n += 256
        val high = n / 16
        val low = n % 16
        return HEX_DIGITS[high] + HEX_DIGITS[low]
    }

    /**
     * 转换无符号byte类型
     * @param b     byte值
     * @return      无符号值的字符串
     */
    fun toUnsignedString(b: Byte): String {
        var i: Int = b.toInt()
        if (i < 0) i += 256
        return i.toString()
    }

    /**
     * 将字节数组（byte[]）转换为十六进制字符串表示形式
     * @param bytes    byte[]数组
     * @return         十六进制字符串
     */
    fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuffer()
        for (aByte in bytes) {
            sb.append(byteToHex(aByte))
        }
        return sb.toString()
    }

    /**
     * 将字节数组转换为十六进制字符串，数组为空时返回null
     */
    fun hexEncode(src: ByteArray?): String? {
        val sb = StringBuilder("")
        // Null and empty input both yield null rather than an empty string.
        if (src == null || src.isEmpty()) {
            return null
        }
        var hex: String
        for (b in src) {
            // Masking keeps only the low eight bits, and toHexString drops leading zeros, so 5
            // prints "5" and is padded to "05".
            hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length < 2) {
                sb.append(0)
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * 计算文件的MD5哈希值
     * @param file  指定文件
     * @return      MD5值
     */
    fun fileMd5(file: File): String? {
        var fileMd5: String? = null
        // Directories and missing paths skip hashing and return null.
        if (file.isFile) {
            val buffer = ByteArray(1024)
            var len: Int
            try {
                val digest = MessageDigest.getInstance("MD5")
                FileInputStream(file).use { `in` ->
                    while (`in`.read(buffer, 0, 1024).also { len = it } != -1) {
                        // Only the len bytes actually read are fed in, so a short final chunk adds
                        // no stale buffer contents.
                        digest.update(buffer, 0, len)
                    }
                }
                // A 16-byte digest is never empty, so hexEncode returns text here; any exception
                // while opening or reading leaves the result null.
                fileMd5 = hexEncode(digest.digest())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return fileMd5
    }

    /**
     * 将字符串进行MD5哈希
     * @param str               字符串
     * @return                  MD5值
     */
    fun md5(str: String): String {
        var hash: String? = null
        try {
            val md = MessageDigest.getInstance("MD5")
            hash = bytesToHex(md.digest(str.toByteArray()))
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e)
        }
        // If the algorithm is unavailable, the input string itself is returned instead of a hash.
        return hash ?: str
    }

    /**
     * 将字符串转换为对应的SHA-1哈希值
     * @param str               字符串
     * @return                  SHA-1值
     */
    fun sha1(str: String): String {
        var hash: String? = null
        try {
            val sha1 = MessageDigest.getInstance("SHA-1")
            hash = bytesToHex(sha1.digest(str.toByteArray()))
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e)
        }
        return hash ?: str
    }

    /**
     * 将字符串转换为对应的SHA-256哈希值
     * @param str               字符串
     * @return                  SHA-256值
     */
    fun sha256(str: String): String {
        var hash: String? = null
        try {
            val sha256 = MessageDigest.getInstance("SHA-256")
            hash = bytesToHex(sha256.digest(str.toByteArray()))
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e)
        }
        return hash ?: str
    }
}
