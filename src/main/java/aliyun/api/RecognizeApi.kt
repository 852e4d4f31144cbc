package aliyun.api

import app.util.JsonUtil
import app.util.Logger
import com.solravio.lib.api.aliyun.model.AliRecoData
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import settings.AppSettings
import java.io.File

/**
 * The text recognition service (Aliyun market OCR): a photo's bytes go up, the words with their
 * boxes come back. "advance" is the high-precision recognition, which also boxes each character;
 * "general" boxes words only.
 */
object RecognizeApi {
    private const val TAG = "RecognizeApi"
    const val APP_CODE = "YOUR_APP_CODE"

    object RecognizeClient {
        private val client = OkHttpClient()

        /** The photo at [path], recognized with character boxes; null when it can't be. Call off the main thread. */
        fun recognizeAdvance(path: String?): AliRecoData? = recognize("ocr/advance", path)

        /** The photo at [path], recognized word by word; null when it can't be. Call off the main thread. */
        fun recognizeGeneral(path: String?): AliRecoData? = recognize("ocr/general", path)

        private fun recognize(endpoint: String, path: String?): AliRecoData? {
            val file = path?.let { File(it) }?.takeIf { it.isFile } ?: return null
            val type = if (file.name.endsWith(".png", true)) "image/png" else "image/jpeg"
            val request = Request.Builder()
                .url(AppSettings.serviceUrl + endpoint)
                .header("Authorization", "APPCODE $APP_CODE")
                .post(RequestBody.create(MediaType.parse(type), file))
                .build()
            return try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Logger.e(TAG, "$endpoint: HTTP ${response.code()}")
                        null
                    } else {
                        JsonUtil.json2Obj(response.body()?.string(), AliRecoData::class.java)
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, e)
                null
            }
        }
    }
}
