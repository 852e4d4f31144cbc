/*
 * Declares a Retrofit service for a dictionary entries endpoint, with a companion that builds one
 * shared client on first use. Callers normally use the companion's queryWord(word), which
 * lowercases the word and leaves the other values at the interface defaults: language "en-gb",
 * fields "pronunciations" and strictMatch "false". The header values come from companion constants
 * because annotation arguments must be compile-time constants.
 */
package app.translate

import io.reactivex.Observable
import dictionary.GOxfordDictionRsp as DictionaryResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import settings.AppSettings
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface OxfordDictionaryApi {

    // fields 表示只要音标
    @Headers(
        "Accept: application/json",
        "app_id: $appId",
        "app_key: $appKey"
    )
    /**
     * Both path placeholders are filled from the parameters. For example, queryWord("Apple")
     * requests api/v2/entries/en-gb/apple?fields=pronunciations&strictMatch=false, relative to the
     * base URL.
     */
    @GET("api/v2/entries/{language}/{word_id}")
    fun queryWord(
        @Path("language") language: String = "en-gb",
        @Path("word_id") wordId: String,
        @Query("fields") fields: String = "pronunciations",
        @Query("strictMatch") strictMatch: String = "false"
    ): Observable<DictionaryResponse>

    companion object {

        private const val oxfordBaseUrl = "https://od-api.oxforddictionaries.com:443/"
        const val appId = "YOUR_OXFORD_APP_ID"
        const val appKey = "YOUR_OXFORD_APP_KEY"
        // The client is built once, on first access. Its BODY-level logging interceptor logs the
        // full headers and bodies of every request and response.
        val apiServiceOxford: OxfordDictionaryApi by lazy {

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
                .create(OxfordDictionaryApi::class.java)
        }

        fun queryWord(word: String): Observable<DictionaryResponse> {

            // Lowercasing makes "Apple" and "apple" request the same word_id.
            return apiServiceOxford.queryWord(wordId = word.lowercase())
        }
    }
}
