/*
 * Maps the zhCN flag to a language code and asks YouDaoSpeechClient to synthesize the sentence
 * into a file in the app's cache directory.
 */
package app.translate

import app.speech.YouDaoSpeechClient
import com.solravio.lib.base.BaseApp
import com.youdao.speechsynthesizer.online.TTSResult
import io.reactivex.Observable
import java.io.File

interface SpeechSynthesisApi {

    companion object {

        const val cacheFileName = "synthesize"
        /**
         * Every call passes this same path as localFile.
         */
        val synthesizeCache: File by lazy {
            File(BaseApp.app.cacheDir, cacheFileName)
        }

        fun synthesize(sentence: String, zhCN: Boolean = false): Observable<TTSResult> {

            val langCode = if (zhCN) "zh-CHS" else "en-USA"

            return YouDaoSpeechClient.synthesize(
                content = sentence,
                langCode = langCode,
                localFile = synthesizeCache.absolutePath
            )
        }
    }
}
