package app.translate

import bj.l_2
import oxford.dictionary.model.CloudWordDetailResponse
import oxford.dictionary.model.CloudWordResponse
import vn.f0_2
import vy.u_2
import wy.h_2
import yy.f_2
import yy.k_2
import yy.t_2

interface WordFallbackApi {

    /**
     * Annotation arguments must be compile-time constants, which is why appCode is a const val
     * used in the template.
     */
    @k_2(
        "Authorization: APPCODE $appCode"
    )
    /**
     * Each service instance is built with a single base URL, so call queryCiDian through
     * apiServiceCiDian and queryZiDian through apiServiceZiDian.
     */
    @f_2("cidian/word")
    fun queryCiDian(@t_2("word") word: String): l_2<CloudWordResponse>

    @k_2(
        "Authorization: APPCODE $appCode"
    )
    @f_2("zidian/word")
    fun queryZiDian(@t_2("word") word: String): l_2<CloudWordDetailResponse>

    companion object {

        const val appCode = "YOUR_APP_CODE"
        private const val appSecret = "YOUR_APP_SECRET"
        private const val zidianBaseUrl = "https://jisuzidian.market.alicloudapi.com/"
        private const val cidianBaseUrl = "https://jisucidian.market.alicloudapi.com/"

        // lazy builds this once, on first access, with synchronized initialization.
        val apiServiceZiDian: WordFallbackApi by lazy {

            val okhttpClient = f0_2.b_2()
            okhttpClient.a(
                jo.a_2().also {
                    it.e(jo.a_2.a_3.BODY)
                }
            )
            u_2.b_2()
                .c(zidianBaseUrl)
                .a(h_2.d())
                .b(xy.a_2.f())
                .j(okhttpClient.d())
                .f()
                .g(WordFallbackApi::class.java)
        }
        // Identical to apiServiceZiDian except for the base URL.
        val apiServiceCiDian: WordFallbackApi by lazy {

            val okhttpClient = f0_2.b_2()
            okhttpClient.a(
                jo.a_2().also {
                    it.e(jo.a_2.a_3.BODY)
                }
            )
            u_2.b_2()
                .c(cidianBaseUrl)
                .a(h_2.d())
                .b(xy.a_2.f())
                .j(okhttpClient.d())
                .f()
                .g(WordFallbackApi::class.java)
        }
    }
}
