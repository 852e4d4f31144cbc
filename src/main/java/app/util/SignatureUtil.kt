/*
 * Computes the MD5 of the app's first signing certificate as lowercase hex through md5Hex, which
 * digests any byte array and pads each byte to two hex digits.
 */
package app.util

import android.content.pm.PackageManager
import com.solravio.lib.base.BaseApp
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureUtil {
    fun md5Hex(byteStr: ByteArray?): String {
        val hexSb = StringBuffer()
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.reset()
            digest.update(byteStr)
            val bArr = digest.digest()
            for (b in bArr) {
                // A single-digit result such as "a" gets a leading zero, so every byte contributes
                // exactly two characters.
                if (Integer.toHexString(b.toInt() and 255).length == 1) {
                    hexSb.append("0")
                    hexSb.append(Integer.toHexString(b.toInt() and 255))
                } else {
                    hexSb.append(Integer.toHexString(b.toInt() and 255))
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return hexSb.toString()
    }

    /**
     * 获取应用第一个签名的MD5值，失败时返回空字符串
     */
    fun getAppSignatureMd5(): String {
        var sign = ""
        try {
            val info = BaseApp.app.packageManager
                .getPackageInfo(BaseApp.app.packageName, PackageManager.GET_SIGNATURES)
            // Only the first entry of signatures is hashed; NameNotFoundException leaves the empty
            // string, while other exceptions are not caught here.
            sign = md5Hex(info.signatures[0].toByteArray())
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return sign
    }
}
