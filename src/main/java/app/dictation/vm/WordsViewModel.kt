/*
 * Keeps the words of one event for display and turns user actions into repository calls.
 * loadWordsByEvent attaches the repository's word LiveData to the words mediator, and each
 * emission goes through applyWords, which filters, enriches and posts copies of the words. The add
 * methods first insert an event whose eventId is 0 and publish the inserted event on events, then
 * build a GWord and hand it to the repository. Speech recognition runs on the RxJava io scheduler,
 * and a successful result writes the first recognized text back to the word through the
 * repository.
 */
package app.dictation.vm

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solravio.lib.base.BaseApp
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.youdao.voicerecognize.online.ASRResult
import dictation.repo.GEventsRepository
import dictation.repo.GWordsRepository
import io.reactivex.schedulers.Schedulers
import dictation.R
import asr.AsrClient
import oxford.dictionary.model.AsrResponse
import app.util.JsonUtil
import app.util.Logger
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.AppScope

class WordsViewModel : ViewModel() {

    companion object {
        private const val TAG = "WordsViewModel"
    }

    /**
     * Receives the event returned by insertEvent when a word is added to an event that has not
     * been stored yet.
     */
    val events = MutableLiveData<GEvent>()
    /**
     * Filled only through sources added in loadWordsByEvent.
     */
    val words = MediatorLiveData<List<GWord>>()

    var loading = MutableLiveData<Boolean>()

    // Word details are only checked until the first non-empty list has been applied
    private var initialLoad = true

    /**
     * Each call adds another source, and no source is ever removed, so earlier events keep feeding
     * words.
     */
    fun loadWordsByEvent(ev: GEvent) {
        AppScope.launch {
            // addSource has to be called on the main thread
            withContext(Dispatchers.Main) {
                val wordsLiveData = GWordsRepository.getWordsByEventId(ev.eventId)
                words.addSource(wordsLiveData) { it ->
                    applyWords(ev, it)
                }
            }
        }
    }

    private fun applyWords(ev: GEvent, source: List<GWord>) {
        AppScope.launch {
            val list = ArrayList<GWord>()
            // A word with text null and voice "" is dropped, while a word with only text "a" is
            // kept.
            source.filter { word ->
                !word.text.isNullOrEmpty() || !word.voice.isNullOrEmpty()
            }.map { word ->
                val explanationsJson = word.pinyin
                // Explanations are parsed from the JSON that pinyin holds only for kind 1; other kinds keep
                // whatever explanations the word already had.
                if (explanationsJson != null && ev.kind == 1) {
                    word.explanations =
                        JsonUtil.json2ObjList(explanationsJson, GWord.ExplainWrapper::class.java)
                }
                // map runs over the whole list before forEach clears the flag, so every word of
                // the first list with at least one kept word is checked.
                if (initialLoad) {
                    GWordsRepository.checkWordDetailInfo(word, ev.kind == 0)
                }
                word
            }.forEach { word ->
                initialLoad = false
                list.add(word)
            }
            // Posts copies rather than the instances just modified above.
            words.postValue(list.map { gWord -> gWord.copy() })
        }
    }

    fun addTextWord(ev: GEvent, text: String) {
        AppScope.launch {
            // An eventId of 0 marks an event that is not stored yet, so it is inserted before any
            // word refers to it.
            if (ev.eventId == 0L) {
                events.postValue(GEventsRepository.insertEvent(ev))
            }
            val word = GWord()
            word.eventId = ev.eventId
            // Text words use wordType 0; addAudioWord uses 1.
            word.wordType = 0
            word.text = text
            word.createTime = System.currentTimeMillis()
            GWordsRepository.addTextWord(word, ev.kind == 0)
        }
    }

    fun updateWord(ev: GEvent, word: GWord, text: String) {
        GWordsRepository.updateWordContent(word, text, ev.kind == 0)
    }

    /**
     * postValue lets this be called from any thread.
     */
    fun updateLoading(show: Boolean) {
        this.loading.postValue(show)
    }

    fun recognizeWord(ev: GEvent, word: GWord) {
        // The toast also shows when voice is set but recognizeSpeech returns null, because the let
        // block then yields null and the elvis branch runs.
        word.voice?.let {
            AsrClient.recognizeSpeech(it, ev.kind == 0)?.subscribeOn(Schedulers.io())?.subscribe(
                {
                    handleAsrResult(word, it)
                },
                {
                    onAsrError(it)
                }
            )
        } ?: ToastUtil.showLongRes(BaseApp.appContext(), R.string.recognize_failed)
    }

    private fun handleAsrResult(word: GWord, result: ASRResult) {
        // An unsuccessful result changes nothing and shows no toast.
        if (result.success()) {
            Logger.log(TAG, result.json)
            JsonUtil.json2Obj(result.json, AsrResponse::class.java)?.let { resp ->
                val item = resp.items.firstOrNull()
                item?.let {
                    GWordsRepository.updateWordText(word.rowId, item.text)
                }
            }
        }
    }

    private fun onAsrError(error: Throwable?) {
        ToastUtil.showLongRes(BaseApp.appContext(), R.string.recognize_failed)
    }

    fun addTextWords(ev: GEvent, texts: List<String>) {
        AppScope.launch {
            if (ev.eventId == 0L) {
                events.postValue(GEventsRepository.insertEvent(ev))
            }
            // Each word gets its own createTime, taken in list order.
            texts.forEach { text ->
                val word = GWord()
                word.eventId = ev.eventId
                word.wordType = 0
                word.text = text
                word.createTime = System.currentTimeMillis()
                GWordsRepository.addTextWord(word, ev.kind == 0)
            }
        }
    }

    fun setWordStatus(word: GWord, status: Int) {
        GWordsRepository.updateWordFlag(word.rowId, status)
    }

    fun addAudioWord(ev: GEvent, voice: String) {
        AppScope.launch {
            if (ev.eventId == 0L) {
                events.postValue(GEventsRepository.insertEvent(ev))
            }
            val word = GWord()
            word.eventId = ev.eventId
            // Audio words use wordType 1 and are added without the kind flag.
            word.wordType = 1
            word.voice = voice
            word.createTime = System.currentTimeMillis()
            GWordsRepository.addAudioWord(word)
        }
    }

    fun deleteWord(word: GWord) {
        GWordsRepository.removeWord(word)
    }

    fun notifyWordsChanged() {
        // Re-posts the current list unchanged so that observers run again, and does nothing while
        // words has no value yet.
        words.value?.let {
            words.postValue(it)
        }
    }
}
