/*
 * Declares the cloud word endpoints for Retrofit and builds one shared client for them, returning
 * each call as an RxJava Observable.
 */
package aliyun.api

import app.util.Logger
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ocr.DictEntry
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import oxford.dictionary.model.CloudWordResponse
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import settings.AppSettings

/**
 * The app's own cloud word service: words looked up once elsewhere are posted here and served
 * from here the next time.
 */
interface WordApi {

    /**
     * GET word?word=…; Gson maps the reply to one CloudWordItem.
     */
    @GET("word")
    fun queryWord(@Query("word") word: String): Observable<CloudWordResponse.CloudWordItem>

    @POST("word")
    fun addWord(@Body entry: DictEntry): Observable<ResponseBody>

    companion object {
        private const val TAG = "WordApi"

        // Built on first use, so AppSettings.serviceUrl is read then; Retrofit rejects a base URL
        // that does not end in a slash.
        private val apiService: WordApi by lazy {
            Retrofit.Builder()
                .baseUrl(AppSettings.serviceUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClient.Builder().build())
                .build()
                .create(WordApi::class.java)
        }

        fun service(): WordApi = apiService

        fun postWord(entry: DictEntry) {
            // Fire and forget: it runs on the IO scheduler, logs the success or the error, and
            // keeps no Disposable, so it cannot be cancelled.
            apiService.addWord(entry).subscribeOn(Schedulers.io()).subscribe(
                { Logger.d(TAG, "postWord ${entry.text}") },
                { Logger.exception(TAG, it) }
            )
        }
    }
}
