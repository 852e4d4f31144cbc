/*
 * Declares a form-encoded POST translation service and a companion that signs each request. query
 * takes the current time in milliseconds as the salt and in whole seconds as curtime. It then sets
 * sign to the uppercase SHA-256 hex of appKey, the possibly shortened word, the salt, curtime and
 * appSecret joined in that order. The translation direction and the sign type come from the
 * interface's default field values, and the client is built once and shared.
 */
package app.translate

import io.reactivex.Observable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import oxford.dictionary.model.CloudExplainResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import settings.AppSettings
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WordDetailApi {

    /**
     * Because the path starts with a slash, Retrofit resolves it from the host root of the base
     * URL and drops any path the base URL carries.
     */
    @FormUrlEncoded
    @POST("/api")
    fun queryWord(
        @Field("q") word: String,
        @Field("salt") salt: String,
        @Field("curtime") curtime: String,
        @Field("sign") sign: String, // 加密
        @Field("from") from: String = "en",
        @Field("to") to: String = "zh-CHS",
        @Field("signType") signType: String = "v3",
        @Field("appKey") appKey: String = "YOUR_YOUDAO_APP_KEY"
    ): Observable<CloudExplainResponse>

    companion object {
        private const val youdaoBaseUrl = "https://openapi.youdao.com"
        private const val appKey = "YOUR_YOUDAO_APP_KEY"
        private const val appSecret = "YOUR_YOUDAO_APP_SECRET"
        val apiServiceYouDao: WordDetailApi by lazy {

            val okhttpClient = OkHttpClient.Builder()
            okhttpClient.addInterceptor(
                HttpLoggingInterceptor().also {
                    it.level = HttpLoggingInterceptor.Level.BODY
                }
            )
            Retrofit.Builder()
                .baseUrl(AppSettings.serviceUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okhttpClient.build())
                .build()
                .create(WordDetailApi::class.java)
        }

        // Hashes the string's UTF-8 bytes and writes each digest byte as two uppercase hex digits,
        // so the 32-byte digest becomes 64 characters. If SHA-256 is unavailable, it returns an
        // empty string instead of throwing.
        private fun sha256Hex(string: String): String {

            val hexDigits = charArrayOf(
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'A',
                'B',
                'C',
                'D',
                'E',
                'F'
            )

            val bytes = string.toByteArray()
            return try {
                val algorithm = MessageDigest.getInstance("SHA-256")
                algorithm.update(bytes)
                val digest = algorithm.digest()
                val out = CharArray(digest.size * 2)
                // Converting through UByte maps negative bytes into 0..255. For example, byte -1
                // becomes 255, whose high nibble 15 and low nibble 15 both give 'F', so the output
                // is "FF".
                digest
                    .map { it.toUByte().toInt() }
                    .forEachIndexed { index, unsignedByte ->
                        out[index * 2] = hexDigits[unsignedByte shr 4 and 0xF]
                        out[index * 2 + 1] = hexDigits[unsignedByte and 0xF]
                    }
                String(out)
            } catch (e: NoSuchAlgorithmException) {
                ""
            }
        }

        fun query(word: String): Observable<CloudExplainResponse> {

            val now = System.currentTimeMillis()
            // Both values come from one clock reading. For example, now = 5123 gives a salt of
            // "5123" and a curTime of "5".
            val salt = now.toString()
            val curTime = (now / 1000).toString()

            return apiServiceYouDao.queryWord(
                word = word,
                salt = salt,
                curtime = curTime,
                sign = computeSign(word, salt, curTime)
            )
        }

        private fun computeSign(word: String, salt: String, curTime: String): String {

            val input = truncateInput(word)
            // The salt and curTime used here are the same strings sent in the salt and curtime
            // fields of the request.
            val signStr = appKey + input + salt + curTime + appSecret
            return sha256Hex(signStr)
        }

        /**
         * 超过20个字符时取前10个字符 + 长度 + 后10个字符
         */
        private fun truncateInput(q: String?): String? {

            if (q == null) {
                return null
            }
            // Input of 20 characters or fewer passes through unchanged, and null returns null. A
            // 26-character alphabet becomes "abcdefghij" + "26" + "qrstuvwxyz".
            val strLen = q.length
            if (strLen <= 20) {
                return q
            }
            return q.substring(0, 10) + strLen + q.substring(strLen - 10, strLen)
        }
    }
}
