package aliyun.api

import android.net.Uri
import app.util.JsonUtil
import app.util.Logger
import ocr.LoginResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import settings.AppSettings
import speech.VoiceOwnerMgr
import taldevia.TaldeViaManager

/**
 * The speech-synthesis service: the URI of a text's audio in a voice at the chosen speed, under the
 * service token that TaldeViaManager keeps (fetched again once it expires). Call it off the main thread.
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
            .appendQueryParameter("speech_rate", speechRate(VoiceOwnerMgr.getSpeed()).toString())
            .appendQueryParameter("pitch_rate", "0")
            .build()

    /** The service's rate, -500..500, for a speed of 0.5x..2x (1x is 0). */
    private fun speechRate(speed: Float): Int =
        (if (speed >= 1f) (speed - 1f) * 500 else (speed - 1f) * 1000).toInt().coerceIn(-500, 500)

    private fun token(): String {
        if (!TaldeViaManager.isTokenValid()) {
            try {
                val request = Request.Builder().url(AppSettings.serviceUrl + "token?appkey=" + APP_KEY).build()
                OkHttpClient().newCall(request).execute().use { response ->
                    JsonUtil.json2Obj(response.body()?.string(), LoginResponse::class.java)?.token
                        ?.let { TaldeViaManager.saveToken(it) }
                }
            } catch (e: Exception) {
                Logger.exception(TAG, e)
            }
        }
        return TaldeViaManager.getAccessToken() ?: ""
    }
}
