package app.translate

import bj.l_2
import oxford.dictionary.model.DictionaryResponse
import vn.f0_2
import vy.u_2
import wy.h_2
import yy.f_2
import yy.k_2
import yy.s_2
import yy.t_2

interface OxfordDictionaryApi {

    // fields 表示只要音标
    @k_2(
        "Accept: application/json",
        "app_id: $appId",
        "app_key: $appKey"
    )
    /**
     * language and word_id fill the path placeholders. With the defaults, callers only need to
     * supply wordId.
     */
    @f_2("api/v2/entries/{language}/{word_id}")
    fun queryWord(
        @s_2("language") language: String = "en-gb",
        @s_2("word_id") wordId: String,
        @t_2("fields") fields: String = "pronunciations",
        @t_2("strictMatch") strictMatch: String = "false"
    ): l_2<DictionaryResponse>

    companion object {

        private const val oxfordBaseUrl = "https://od-api.oxforddictionaries.com:443/"
        // These are const so the header annotation above can use them.
        const val appId = "YOUR_OXFORD_APP_ID"
        const val appKey = "YOUR_OXFORD_APP_KEY"
        val apiServiceOxford: OxfordDictionaryApi by lazy {

            val okhttpClient = f0_2.b_2()
            okhttpClient.a(
                jo.a_2().also {
                    it.e(jo.a_2.a_3.BODY)
                }
            )
            u_2.b_2()
                .c(oxfordBaseUrl)
                .a(h_2.d())
                .b(xy.a_2.f())
                .j(okhttpClient.d())
                .f()
                .g(OxfordDictionaryApi::class.java)
        }

        // lowercase() does not depend on the locale, so "Apple" becomes "apple". language, fields
        // and strictMatch keep their defaults.
        fun queryWord(word: String): l_2<DictionaryResponse> {

            return apiServiceOxford.queryWord(wordId = word.lowercase())
        }
    }
}
