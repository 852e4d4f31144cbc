package app.translate

import bj.l_2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import oxford.dictionary.model.CloudExplainResponse
import vn.f0_2
import vy.u_2
import wy.h_2
import yy.c_2
import yy.e_2
import yy.o_2

interface WordDetailApi {

    @e_2
    @o_2("/api")
    fun queryWord(
        @c_2("q") word: String,
        @c_2("salt") salt: String,
        @c_2("curtime") curtime: String,
        @c_2("sign") sign: String, // 加密
        @c_2("from") from: String = "en",
        @c_2("to") to: String = "zh-CHS",
        @c_2("signType") signType: String = "v3",
        @c_2("appKey") appKey: String = "YOUR_YOUDAO_APP_KEY"
    ): l_2<CloudExplainResponse>

    companion object {
        private const val youdaoBaseUrl = "https://openapi.youdao.com"
        private const val appKey = "YOUR_YOUDAO_APP_KEY"
        private const val appSecret = "YOUR_YOUDAO_APP_SECRET"
        val apiServiceYouDao: WordDetailApi by lazy {

            val okhttpClient = f0_2.b_2()
            okhttpClient.a(
                jo.a_2().also {
                    it.e(jo.a_2.a_3.BODY)
                }
            )
            u_2.b_2()
                .c(youdaoBaseUrl)
                .a(h_2.d())
                .b(xy.a_2.f())
                .j(okhttpClient.d())
                .f()
                .g(WordDetailApi::class.java)
        }

        // Produces uppercase hex of the SHA-256 of the string's UTF-8 bytes: 32 bytes become 64
        // characters.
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
                // toUByte().toInt() maps each byte to 0..255 so shr cannot sign-extend. For
                // example, byte -1 becomes 255, which is written as "FF".
                digest
                    .map { it.toUByte().toInt() }
                    .forEachIndexed { index, byteint ->
                        out[index * 2] = hexDigits[byteint shr 4 and 0xF]
                        out[index * 2 + 1] = hexDigits[byteint and 0xF]
                    }
                String(out)
            } catch (e: NoSuchAlgorithmException) {
                ""
            }
        }

        fun query(word: String): l_2<CloudExplainResponse> {

            // salt and curtime come from the same instant. For example, now = 12345678 gives salt
            // "12345678" and curtime "12345".
            val now = System.currentTimeMillis()
            val salt = now.toString()
            val curTime = (now / 1000).toString()

            // sign is computed from exactly the word, salt and curtime sent here. Changing any one
            // of them without the others breaks the signature.
            return apiServiceYouDao.queryWord(
                word = word,
                salt = salt,
                curtime = curTime,
                sign = computeSign(word, salt, curTime)
            )
        }

        private fun computeSign(word: String, salt: String, curTime: String): String {

            val input = truncateInput(word)
            // The concatenation order is fixed. appSecret goes only into the signature and is
            // never sent. The appKey default in queryWord must stay equal to this appKey.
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
            val strLen = q.length
            if (strLen <= 20) {
                return q
            }
            // For example, a 25-character q becomes its first 10 characters + "25" + its last 10.
            // Length is counted in UTF-16 chars, and inputs of up to 20 are returned unchanged.
            return q.substring(0, 10) + strLen + q.substring(strLen - 10, strLen)
        }
    }
}
