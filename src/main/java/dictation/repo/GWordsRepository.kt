/*
 * Keeps dictation words in a local database, fills in their pinyin, meanings and phonetics from
 * online dictionary lookups, and syncs the whole word table with a remote Tablestore table. Adding
 * or editing a word saves it first, then starts a background lookup that changes the same GWord
 * object and saves it again once the lookup returns. Every lookup callback resumes its coroutine
 * with the word even when the request fails, so callers get the word back with whatever fields
 * were filled. Sync either replaces all local rows with the remote ones or sends a batch of puts,
 * updates and deletes built by matching rows on rowId.
 */
package dictation.repo

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import app.translate.WordDetailApi
import app.translate.WordFallbackApi
import androidx.paging.PagingSource
import app.AppScope
import com.alicloud.openservices.tablestore.model.RowPutChange
import com.alicloud.openservices.tablestore.model.RowUpdateChange
import com.alicloud.openservices.tablestore.model.RowDeleteChange
import io.reactivex.schedulers.Schedulers
import ocr.DictEntry
import com.solravio.module.dictation.data.model.GWord
import stats.WordCounts
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import oxford.dictionary.model.CloudWordResponse
import dictation.tablestore.TSGWordDao
import aliyun.api.WordApi
import app.util.FileUtil
import app.util.JsonUtil
import app.util.Logger

object GWordsRepository {
    const val TAG = "GWordsRepository"

    /**
     * Runs the first time the object is used, so AppScope is initialised before any member below
     * calls it.
     */
    init {
        AppScope.init()
    }

    /**
     * Chinese words are read with type 0 and English words with type 1, both with flag 2.
     */
    fun getWordPager(zhCN: Boolean): PagingSource<Int, GWord> =
        AppScope.gWordDao().getPagedWordsByTypeAndFlag(if (zhCN) 0 else 1, 2)

    fun getWordCounts(eventId: Long): WordCounts =
        AppScope.gWordDao().getWordStatsByEvent(eventId)

    /**
     * Suspends until the IO job has obtained the LiveData from the DAO and resumed the caller with
     * it.
     */
    suspend fun getWordsByEventId(eventId: Long): LiveData<List<GWord>> = suspendCoroutine { cont ->
        AppScope.launchIo { cont.resume(AppScope.gWordDao().observeWordsByEvent(eventId)) }
    }


    private fun updateWord(word: GWord) {
        AppScope.launchIo { AppScope.gWordDao().updateWord(word) }
    }

    fun updateWordText(id: Long, text: String) {
        AppScope.launchIo { AppScope.gWordDao().updateText(id, text) }
    }

    @SuppressLint("CheckResult")
    private suspend fun queryLocalWord(word: GWord): GWord = suspendCoroutine { cont ->
            word.text?.let {
                WordDetailApi.query(it).subscribeOn(Schedulers.io()).doOnNext { res ->
                    Logger.d(TAG, res.toString())
                    word.ukPhonetic = res.basic!!.ukPhonetic
                    word.usPhonetic = res.basic!!.usPhonetic
                    val list = arrayListOf<GWord.ExplainWrapper>()
                    // Basic explanations are keyed by the word's own text; each web explanation
                    // value is keyed by its entry's key, so one key with three values adds three
                    // wrappers.
                    res.basic!!.explains.forEach { list.add(GWord.ExplainWrapper(word.text ?: "", it)) }
                    res.webExplains.forEach { outItem -> outItem.values.forEach { innerItem -> list.add(GWord.ExplainWrapper(outItem.key, innerItem)) } }
                    word.explanations = list
                    // The pinyin field stores the explains list as JSON.
                    word.pinyin = JsonUtil.toJson(word.explanations)
                    // An empty translation falls back to the query text that was sent.
                    word.meaning = res.translation.ifEmpty { res.query }
                    word.ukPhoneticUrl = res.basic!!.ukSpeech
                    word.usPhoneticUrl = res.basic!!.usSpeech
                    cont.resume(word)
                }.subscribe(
                    { },
                    {
                        Logger.exception(TAG, it)
                        cont.resume(word)
                    }
                )
            } ?: cont.resume(word)
        }


    // Words longer than one character go to the cloud service first and fall back to the word lookup on failure;
    // single characters use the character lookup.
    @SuppressLint("CheckResult")
    private suspend fun queryCloudWord(word: GWord): GWord = suspendCoroutine { cont ->
            word.text?.let { text ->
                if (text.length > 1) {
                    WordApi.service().queryWord(text).subscribe(
                        {
                            Logger.d(TAG, "success")
                            word.pinyin = it.pinyin
                            word.meaning = it.meaning
                            word.example = it.example
                            cont.resume(word)
                        },
                        {
                            Logger.e(TAG, "fail => ${it.message}")
                            // Only reached when the cloud service fails; a successful fallback
                            // also posts the result back through saveRemoteWord.
                            WordFallbackApi.apiServiceCiDian.queryCiDian(text).subscribeOn(Schedulers.io()).doOnNext { res ->
                                cont.resume(word.apply {
                                    pinyin = res.data!!.pinyin
                                    meaning = res.data!!.meaning
                                    example = res.data!!.example
                                    saveRemoteWord(res.data!!)
                                })
                            }.subscribe(
                                { Logger.d(TAG, "result = ${it.data}") },
                                {
                                    Logger.e(TAG, "t = ${it.message}")
                                    cont.resume(word)
                                }
                            )
                        }
                    )
                } else {
                    WordFallbackApi.apiServiceZiDian.queryZiDian(text).subscribeOn(Schedulers.io()).doOnNext { res ->
                        cont.resume(word.apply {
                            pinyin = res.data!!.pinyin
                        })
                    }.subscribe(
                        { Logger.d(TAG, "result = ${it.data}") },
                        {
                            Logger.e(TAG, "t = ${it.message}")
                            cont.resume(word)
                        }
                    )
                }
            } ?: cont.resume(word)
        }

    /**
     * Fire-and-forget: returns at once, and the lookup later saves the changed word with
     * updateWord. Chinese words use the cloud lookup and the rest use WordDetailApi.
     */
    private fun loadWordDetailInfo(word: GWord, zhCN: Boolean) {
        GlobalScope.launch {
            if (zhCN) {
                val loadInfoJob = async { queryCloudWord(word) }
                loadInfoJob.await()
                updateWord(word)
            } else {
                val loadInfoJob = async { queryLocalWord(word) }
                loadInfoJob.await()
                updateWord(word)
            }
        }
    }

    private fun saveRemoteWord(wordItem: CloudWordResponse.CloudWordItem) {
        // Copies a fallback dictionary result into a DictEntry and posts it through WordApi.
        val cWord = DictEntry()
        cWord.text = wordItem.word ?: ""
        // Null fields are stored as empty strings.
        cWord.pinyin = wordItem.pinyin ?: ""
        cWord.explain = wordItem.meaning ?: ""
        cWord.extra = wordItem.extra ?: ""
        cWord.example = wordItem.example ?: ""
        cWord.wordClass = wordItem.wordClass ?: ""
        cWord.phrase = wordItem.phrase ?: ""
        WordApi.postWord(cWord)
    }

    /**
     * Resumes once the insert has run. The detail lookup is started but not awaited, so the
     * returned word may not have its pinyin or meaning yet.
     */
    suspend fun addTextWord(word: GWord, zhCN: Boolean = true): GWord = suspendCoroutine { cont ->
        AppScope.execute {
            Logger.d(TAG, "addTextWorld word = ${word.text}")
            val id = AppScope.gWordDao().insertWord(word)
            // The rowId must be set before the lookup starts, because updateWord uses this object
            // to find the row it overwrites.
            word.rowId = id
            loadWordDetailInfo(word, zhCN)
            cont.resume(word)
        }
    }

    fun addAudioWord(word: GWord) {
        AppScope.launchTask { AppScope.gWordDao().insertWord(word) }
    }

    /**
     * Looks a word up only when the field its lookup fills is empty: meaning for Chinese, pinyin
     * for others. For example, zhCN true with an empty meaning starts the cloud query, while zhCN
     * false with a non-empty pinyin does nothing. The result is saved only when a query ran.
     */
    fun checkWordDetailInfo(word: GWord, zhCN: Boolean) {
        GlobalScope.launch {
            val deferredQuery: Deferred<GWord>? = kotlin.run {
                if (zhCN) {
                    if (word.meaning.isNullOrEmpty()) {
                        return@run async { queryCloudWord(word) }
                    }
                }
                if (!zhCN) {
                    if (word.pinyin.isNullOrEmpty()) {
                        return@run async { queryLocalWord(word) }
                    }
                }
                return@run null
            }
            if (null != deferredQuery) {
                deferredQuery.await()
                updateWord(word)
            }
        }
    }

    fun removeWord(word: GWord) {
        // The synthesized audio and voice files are deleted before the row, when their paths are
        // set.
        AppScope.launchIo {
            word.synthesizeFile?.also(FileUtil::deletePath)
            word.voice?.also(FileUtil::deletePath)
            AppScope.gWordDao().deleteWord(word)
        }
    }

    fun deleteWordsByEventId(eventId: Long) {
        AppScope.execute { AppScope.gWordDao().deleteByEventId(eventId) }
    }

    fun updateWordFlag(id: Long, flag: Int) {
        AppScope.launchIo { AppScope.gWordDao().updateFlag(id, flag) }
    }

    /**
     * Builds a fresh GWord that keeps only rowId, eventId, createTime and the new text, so the old
     * pinyin, meaning and other looked-up fields are dropped. The bare record is written at once,
     * and the lookup started just before it writes the new details when it finishes.
     */
    fun updateWordContent(word: GWord, text: String, zhCN: Boolean = true) {
        AppScope.execute {
            val newWord = GWord().apply {
                rowId = word.rowId
                eventId = word.eventId
                this.text = text
                createTime = word.createTime
            }
            loadWordDetailInfo(newWord, zhCN)
            AppScope.gWordDao().updateWord(newWord)
        }
    }

    /**
     * Reads and converts every remote row before touching local data. It then clears the local
     * table and inserts the remote words, so local words that are not on the remote are lost. The
     * write is handed to AppScope.execute and is not awaited here.
     */
    suspend fun downloadAllWords(): Unit {
        val remoteWords = ArrayList<GWord>()
        TSGWordDao.queryAll().forEach { row ->
            remoteWords.add(TSGWordDao.rowToWord(row))
        }
        AppScope.execute {
            AppScope.gWordDao().deleteAll()
            AppScope.gWordDao().insertWords(remoteWords)
        }
    }

    // Returns 1 when there are no local words to upload, otherwise 0 after the batch write.
    suspend fun uploadAllWords(): Int {
        val localWords = AppScope.gWordDao().getAllWords()
        if (localWords.isEmpty()) return 1
        val pendingInsertWords = localWords.toMutableList()
        val putList = ArrayList<RowUpdateChange>()
        val updateList = ArrayList<RowPutChange>()
        val deleteList = ArrayList<RowDeleteChange>()
        TSGWordDao.queryAll().forEach { row ->
            val remoteWord = TSGWordDao.rowToWord(row)
            // Each remote row scans the whole local list, so the cost grows with local count times
            // remote count.
            val matched = localWords.firstOrNull { it.rowId == remoteWord.rowId }
            if (matched != null) {
                pendingInsertWords.remove(matched)
                if (matched != remoteWord) updateList.add(TSGWordDao.buildUpdate(matched))
            } else {
                deleteList.add(TSGWordDao.buildDelete(remoteWord))
            }
        }
        // Whatever is left in the list matched no remote row.
        pendingInsertWords.forEach { putList.add(TSGWordDao.buildUpsert(it)) }
        Logger.d(TAG, "uploadAllEvents, putList = $putList, updateList = $updateList, deleteList = $deleteList")
        // All three lists go to the remote in a single batch write.
        TSGWordDao.writeBatch(updateRows = updateList, upsertRows = putList, deleteRows = deleteList)
        return 0
    }
}
