/*
 * Wraps Base64 encoding and decoding, reads a file or content URI whole into a Base64 string, and
 * computes HMAC-SHA1 and HMAC-SHA256 digests. Every Base64 call uses NO_WRAP, so the output has no
 * line breaks. String inputs become bytes through Kotlin's toByteArray, which uses UTF-8.
 */
package app.util

import android.net.Uri
import android.util.Base64
import com.solravio.lib.base.BaseApp
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import com.google.common.io.ByteStreams

object CodecUtil {

    fun decodeBase64(origin: String): ByteArray = Base64.decode(origin, Base64.NO_WRAP)

    fun encodeBase64(origin: String): String {
        val data = origin.toByteArray()
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    fun encodeBase64String(origin: ByteArray): String {
        return Base64.encodeToString(origin, Base64.NO_WRAP)
    }

    /**
     * Logs and returns null if opening or reading fails; the finally block closes the stream
     * either way. The whole file is held in memory while it is encoded.
     */
    fun readFileAsBase64(file: File): String? {
        var inputStream: InputStream? = null
        var ret: String? = null
        try {
            inputStream = FileInputStream(file)
            ret = encodeBase64String(ByteStreams.toByteArray(inputStream))
        } catch (e: Exception) {
            Logger.logException(e)
        } finally {
            inputStream?.close()
        }
        return ret
    }

    /**
     * Also returns null when the resolver gives no stream for the URI.
     */
    fun readUriAsBase64(uri: Uri): String? {
        var inputStream: InputStream? = null
        var ret: String? = null
        try {
            inputStream = BaseApp.app.contentResolver.openInputStream(uri)
            ret = inputStream?.let { encodeBase64String(ByteStreams.toByteArray(it)) }
        } catch (e: Exception) {
            Logger.logException(e)
        } finally {
            inputStream?.close()
        }
        return ret
    }

    /**
     * hmac-sha1 加密方式
     * @param message 原文
     * @param secret 秘钥
     */
    fun hmacSha1(message: String, secret: String): ByteArray {
        val sha1 = "HmacSHA1"
        val mac = Mac.getInstance(sha1)
        mac.init(SecretKeySpec(secret.toByteArray(), sha1))
        return mac.doFinal(message.toByteArray())
    }

    /**
     * hmac-sha256 加密方式
     * @param message 原文
     * @param secret 秘钥
     */
    fun hmacSha256(message: String, secret: String): ByteArray {
        val sha256 = "HmacSHA256"
        val mac = Mac.getInstance(sha256)
        mac.init(SecretKeySpec(secret.toByteArray(), sha256))
        return mac.doFinal(message.toByteArray())
    }
}
