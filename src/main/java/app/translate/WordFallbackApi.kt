/*
 * Declares two GET lookups, one at cidian/word and one at zidian/word. Each sends an Authorization
 * header built from the appCode constant and is parsed by Gson into its own response model. The
 * companion holds two lazily built service instances with the same base URL and setup. Each
 * instance implements the whole interface, so either one can call either method.
 */
package app.translate

import io.reactivex.Observable
import oxford.dictionary.model.CloudWordDetailResponse
import oxford.dictionary.model.CloudWordResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import settings.AppSettings
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface WordFallbackApi {

    /**
     * The header value is "APPCODE " followed by appCode, which must be a constant because it is
     * used inside an annotation.
     */
    @Headers(
        "Authorization: APPCODE $appCode"
    )
    /**
     * Without a leading slash, this relative path is appended to the path of the base URL rather
     * than replacing it.
     */
    @GET("cidian/word")
    fun queryCiDian(@Query("word") word: String): Observable<CloudWordResponse>

    @Headers(
        "Authorization: APPCODE $appCode"
    )
    @GET("zidian/word")
    fun queryZiDian(@Query("word") word: String): Observable<CloudWordDetailResponse>

    companion object {

        const val appCode = "YOUR_APP_CODE"
        private const val appSecret = "YOUR_APP_SECRET"
        private const val zidianBaseUrl = "https://jisuzidian.market.alicloudapi.com/"
        private const val cidianBaseUrl = "https://jisucidian.market.alicloudapi.com/"

        // Each lazy instance builds its own OkHttpClient on first access, so the two services
        // share no connection pool.
        val apiServiceZiDian: WordFallbackApi by lazy {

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
                .create(WordFallbackApi::class.java)
        }
        val apiServiceCiDian: WordFallbackApi by lazy {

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
                .create(WordFallbackApi::class.java)
        }
    }
}
