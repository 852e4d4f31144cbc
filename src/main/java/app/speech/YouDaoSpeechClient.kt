/*
 * Posts base64 m4a audio as a form to the service's asr endpoint and wraps the reply text in an
 * ASRResult.
 */
package app.speech

import com.youdao.voicerecognize.online.ASRResult
import io.reactivex.Observable
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import settings.AppSettings

/**
 * The speech-recognition service: a recorded word (m4a, base64) in, the recognized text as JSON out.
 */
object YouDaoSpeechClient {
    /**
     * fromCallable runs the blocking call on whatever thread subscribes, and any exception arrives
     * as onError.
     */
    fun recognize(base64: String, langType: String): Observable<ASRResult> = Observable.fromCallable {
        val body = FormBody.Builder()
            .add("q", base64)
            .add("langType", langType)
            .add("format", "m4a")
            .add("rate", "16000")
            .build()
        val request = Request.Builder().url(AppSettings.serviceUrl + "asr").post(body).build()
        OkHttpClient().newCall(request).execute().use { ASRResult(it.body()!!.string()) }
    }
}
