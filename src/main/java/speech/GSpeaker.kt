/*
 * Plays words and free text through ExoSpeaker, choosing among a recorded US or UK pronunciation
 * URL, audio synthesized by TtsApiService, and a local audio file. The voice name and speed come
 * from VoiceOwnerMgr, which reads them from AppSettings. Synthesis and most playback are launched
 * in GlobalScope, so callers return at once and learn the outcome only through the callbacks. The
 * recorded-URL branch of speakTextWord and the two-argument playWordAudio call ExoSpeaker on the
 * caller's thread instead. Several overloads only rename callbacks and forward to speakWord or
 * speakUri.
 */
package speech

import android.net.Uri
import app.util.CharClassifier
import app.util.FileUtil
import app.util.Logger
import aliyun.api.TtsApiService
import com.solravio.module.dictation.data.model.GWord
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

object GSpeaker {
    private const val TAG = "GSpeaker"

    private const val SPEAKER_SIJIA = "sijia"
    private const val SPEAKER_AIJIA = "aijia"
    private const val SPEAKER_XIAOGANG = "xiaogang"
    private const val SPEAKER_AIDA = "aida"

    // en-us
    private const val SPEAKER_ANDY = "andy"
    private const val SPEAKER_ERIC = "Eric"
    private const val SPEAKER_AVA = "ava"
    private const val SPEAKER_EMILY = "Emily"


    /**
     * Warms ExoSpeaker's cache so a later play of the word starts sooner. The checks run in order:
     * a null word, a non-zero type or empty text returns with no work. Because the text check
     * comes first, a word with recorded URLs but empty text is skipped. After that, the US URL
     * wins over the UK one, the same order speakTextWord plays them in. Only a word with neither
     * URL has a TTS URI fetched in the background.
     */
    fun preCacheWord(word: GWord?, isZhCnAudio: Boolean) {
        if (word == null) {
            return
        }
        // only TTS words (type 0) are pre-cached
        if (word.wordType != 0)
            return
        if (word.text.isNullOrEmpty())
            return
        if (!word.ukPhoneticUrl.isNullOrEmpty() || !word.usPhoneticUrl.isNullOrEmpty()) {
            if (!word.usPhoneticUrl.isNullOrEmpty()) {
                ExoSpeaker.preCacheWord(Uri.parse(word.usPhoneticUrl))
                return
            } else if (!word.ukPhoneticUrl.isNullOrEmpty()) {
                ExoSpeaker.preCacheWord(Uri.parse(word.ukPhoneticUrl))
                return
            }
        }

        GlobalScope.launch {
            val speaker = VoiceOwnerMgr.getSpeakerName(isZhCnAudio)
            Logger.info(TAG, "speakTextWord: word.text = ${word.text}, speaker = $speaker")
            // The `!!` holds because the check above returned on null or empty text.
            val uri = TtsApiService.getAudioUri(word.text!!, speaker)
            ExoSpeaker.preCacheWord(uri)
        }
    }

    /**
     * Unlike speakWord's type-1 branch, this throws on an empty or missing path instead of calling
     * back, and it starts playback on the caller's thread.
     */
    fun playWordAudio(word: GWord, onSuccess: (() -> Unit)? = null) {
        val path = word.voice
        if (path.isNullOrEmpty()
            || !FileUtil.fileExists(path)
        )
            throw RuntimeException("Audio file not found!!")
        ExoSpeaker.start(File(path), onSuccess = onSuccess)
    }

    fun speakLocalFile(file: File, onStart: (() -> Unit)? = null,
                       onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        GlobalScope.launch {
            ExoSpeaker.start(file, onStart = onStart, onSuccess = onSuccess, onError = onError)
        }
    }

    /**
     * The voice is read from settings inside the coroutine, so it is the one stored when the
     * coroutine runs.
     */
    fun speakText(text: String, isZhCnAudio: Boolean, onStart: (() -> Unit)? = null,
                  onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        GlobalScope.launch {
            val speaker = VoiceOwnerMgr.getSpeakerName(isZhCnAudio)
            val uri = TtsApiService.getAudioUri(text, speaker)
            // The speed is already in the synthesis request, so the audio plays at 1x.
            ExoSpeaker.playUri(uri, 1.0f,
                onStart, onSuccess, onError)
        }
    }

    /**
     * For example, a word with no US URL, a UK URL and speed 0.8 plays the UK recording at 0.8. A
     * word with no URLs plays synthesized audio at 1.0 whatever speed is passed.
     */
    fun speakTextWord(word: GWord, speaker: String = SPEAKER_SIJIA, speed: Float = 1.0f,
                      onStart: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null,
                      onError: (() -> Unit)? = null) {
        // Recorded US/UK URLs are played before any synthesis. On this path `speaker` is ignored
        // and playUri runs on the caller's thread.
        if (!word.ukPhoneticUrl.isNullOrEmpty() || !word.usPhoneticUrl.isNullOrEmpty()) {
            if (!word.usPhoneticUrl.isNullOrEmpty()) {
                ExoSpeaker.playUri(Uri.parse(word.usPhoneticUrl), speed, onStart, onSuccess, onError)
                return
            } else if (!word.ukPhoneticUrl.isNullOrEmpty()) {
                ExoSpeaker.playUri(Uri.parse(word.ukPhoneticUrl), speed, onStart, onSuccess, onError)
                return
            }
        }

        // A word with neither recorded URLs nor text has nothing to speak: onError is called.
        val text = word.text ?: run { onError?.invoke(); return }
        GlobalScope.launch {
            Logger.info(TAG, "speakTextWord: word.text = ${word.text}, speaker = $speaker")
            val uri = TtsApiService.getAudioUri(text, speaker)
            // The settings' speed is already in the synthesis request, so the audio plays at 1x.
            ExoSpeaker.playUri(uri, 1.0f, onStart, onSuccess, onError)
        }
    }


    // The other callback names that callers use, onto the one implementation:
    // before = onStart, after/done = onSuccess, failed = onError.
    fun playUrl(uri: Uri, beforePlay: (() -> Unit)?, afterPlay: (() -> Unit)?, failedCallback: (() -> Unit)?) =
        speakUri(uri, onStart = beforePlay, onSuccess = afterPlay, onError = failedCallback)

    /**
     * Unlike the two-argument playWordAudio, this goes through speakWord. So type-0 words are
     * synthesized, and a missing local file reaches failedCallback instead of throwing.
     */
    fun playWordAudio(word: GWord, beforePlay: (() -> Unit)?, afterPlay: (() -> Unit)?, failedCallback: (() -> Unit)?) =
        speakWord(word, onStart = beforePlay, onSuccess = afterPlay, onError = failedCallback)

    /**
     * The named onSuccess argument resolves to the five-parameter speakWord, not back to this
     * overload.
     */
    fun speakWord(word: GWord, onDone: (() -> Unit)?) = speakWord(word, onSuccess = onDone)

    fun speakUri(uri: Uri, speed: Float = 1.0f,
                 onStart: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null,
                 onError: (() -> Unit)? = null) {
        GlobalScope.launch {
            ExoSpeaker.playUri(uri, speed, onStart, onSuccess, onError)
        }
    }

    /**
     * The language is detected from the text. For example, text containing Chinese characters
     * selects AppSettings.zhSpeaker, and other text selects enSpeaker. The speed comes from
     * settings.
     */
    fun speakWord(word: GWord, speed: Float = 1.0f,
                  onStart: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null,
                  onError: (() -> Unit)? = null) {
        // type 0: synthesized from text, type 1: local audio file
        when (word.wordType) {
            0 -> {
                val isZhCnAudio = CharClassifier.containsChinese(word.text)
                val speaker = VoiceOwnerMgr.getSpeakerName(isZhCnAudio)
                speakTextWord(word, speaker, VoiceOwnerMgr.getSpeed(), onStart, onSuccess, onError)
            }

            1 -> {
                // All three callbacks reach local file playback; a missing file calls onError.
                if (FileUtil.fileExists(word.voice)) speakLocalFile(File(word.voice!!), onStart, onSuccess, onError)
                else onError?.invoke()
            }

            else -> {
                // This is thrown on the caller's thread before anything is launched, so none of
                // the callbacks run.
                throw RuntimeException("Don't support word type = ${word.wordType}")
            }
        }
    }


}
