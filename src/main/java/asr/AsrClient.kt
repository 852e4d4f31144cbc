/*
 * Sends a recorded audio file for speech recognition. It checks that the file exists, reads it as
 * Base64, picks the Chinese or English language code from zhCN, and returns the observable from
 * YouDaoSpeechClient.recognize. A missing or unreadable file yields null instead of an observable,
 * so callers must check for null before subscribing.
 */
package asr

import app.lang.Language
import app.speech.YouDaoSpeechClient
import app.util.CodecUtil
import app.util.FileUtil
import io.reactivex.Observable
import com.youdao.voicerecognize.online.ASRResult
import java.io.File

interface AsrClient {

    companion object {

        fun recognizeSpeech(file: String, zhCN: Boolean): Observable<ASRResult>? {

            if (!FileUtil.fileExists(file)) {
                return null
            }
            val speechFile = File(file)
            // A null result from reading the file falls through to the null return below.
            val base64 = CodecUtil.readFileAsBase64(speechFile)
            if (base64 != null) {
                val languageCode = if (zhCN) {
                    Language.CHINESE
                } else {
                    Language.ENGLISH
                }.code
                return YouDaoSpeechClient.recognize(
                    base64,
                    langType = languageCode
                )
            } else {
                return null
            }
        }
    }
}
