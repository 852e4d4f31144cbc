package aliyun.api

import android.net.Uri
import app.util.JsonUtil
import app.util.Logger2
import ocr.LoginResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import settings.AppSettings
import taldevia.TaldeViaManager

/**
 * The speech-synthesis service: the URI of a text's audio in a voice, under the service token that
 * TaldeViaManager keeps (fetched again once it expires). Call it off the main thread.
 */
object TtsApiService {
    private const val TAG = "TtsApiService"
    const val APP_KEY = "YOUR_NLS_APP_KEY"

    fun getAudioUri(text: String, voice: String): Uri =
        Uri.parse(AppSettings.serviceUrl).buildUpon().appendEncodedPath("stream/v1/tts")
            .appendQueryParameter("appkey", APP_KEY)
            .appendQueryParameter("token", token())
            .appendQueryParameter("text", text)
            .appendQueryParameter("format", "wav")
            .appendQueryParameter("sample_rate", "16000")
            .appendQueryParameter("voice", voice)
            .appendQueryParameter("volume", "50")
            .appendQueryParameter("speech_rate", "0")
            .appendQueryParameter("pitch_rate", "0")
            .build()

    private fun token(): String {
        if (!TaldeViaManager.isTokenValid()) {
            try {
                val request = Request.Builder().url(AppSettings.serviceUrl + "token?appkey=" + APP_KEY).build()
                OkHttpClient().newCall(request).execute().use { response ->
                    JsonUtil.json2Obj(response.body()?.string(), LoginResponse::class.java)?.token
                        ?.let { TaldeViaManager.saveToken(it) }
                }
            } catch (e: Exception) {
                Logger2.exception(TAG, e)
            }
        }
        return TaldeViaManager.getAccessToken() ?: ""
    }
}
