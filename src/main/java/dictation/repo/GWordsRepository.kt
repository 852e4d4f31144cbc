package dictation.repo

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import api.WordDetailApi
import api.WordFallbackApi
import b5.q2_2
import ocr.DictEntry
import com.solravio.module.dictation.data.model.GWord
import db.DbManager
import entity.EventInfo
import il.b_2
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
import app.util.Logger2
import w2.p1_2

object GWordsRepository {
    const val TAG = "GWordsRepository"

    init {
        // The database must be ready before any dao call made through this object.
        DbManager.init()
    }

    fun getWordPager(zhCN: Boolean): p1_2<Int, GWord> =
        DbManager.gWordDao().queryWords(if (zhCN) 0 else 1, 2)

    fun getEventInfo(eventId: Long): EventInfo =
        DbManager.gWordDao().getEventInfo(eventId)

    suspend fun getWordsByEventId(eventId: Long): LiveData<List<GWord>> = suspendCoroutine { cont ->
        DbManager.launchIo { cont.resume(DbManager.gWordDao().getWordsByEventId(eventId)) }
    }


    private fun updateWord(word: GWord) {
        DbManager.launchIo { DbManager.gWordDao().update(word) }
    }

    fun updateWordText(id: Long, text: String) {
        DbManager.launchIo { DbManager.gWordDao().updateText(id, text) }
    }

    @SuppressLint("CheckResult")
    private suspend fun queryLocalWord(word: GWord): GWord = suspendCoroutine { cont ->
            var resWord = word
            word.getText()?.let {
                WordDetailApi.queryWord(it).o6(b_2.d()).g2 { res ->
                    Logger2.d(TAG, res.toString())
                    resWord.setUkPhonetic(res.getBasic().getUkPhonetic())
                    resWord.setUsPhonetic(res.getBasic().getUsPhonetic())
                    val list = arrayListOf<GWord.ExplainWrapper>()
                    // Basic explains are keyed by the word text, or by an empty string if it is
                    // null; web explains keep their own keys.
                    res.getBasic().getExplains().forEach { list.add(GWord.ExplainWrapper(resWord.getText() ?: "", it)) }
                    res.getWebExplains().forEach { outItem -> outItem.getValues().forEach { innerItem -> list.add(GWord.ExplainWrapper(outItem.getKey(), innerItem)) } }
                    resWord.setExplains(list)
                    // The meaning column stores the explains list as JSON.
                    resWord.setMeaning(JsonUtil.toJson(resWord.getExplains()))
                    // An empty translation is replaced by the queried text.
                    resWord.setTranslation(res.getTranslation().ifEmpty { res.getQuery() })
                    resWord.setUkSpeech(res.getBasic().getUkSpeech())
                    resWord.setUsSpeech(res.getBasic().getUsSpeech())
                    cont.resume(resWord)
                }.j6(
                    { },
                    {
                        Logger2.exception(TAG, it)
                        cont.resume(resWord)
                    }
                )
            }
        }


    // Words longer than one character go to the cloud service first and fall back to the word lookup on failure;
    // single characters use the character lookup.
    @SuppressLint("CheckResult")
    private suspend fun queryCloudWord(word: GWord): GWord = suspendCoroutine { cont ->
            var resWord = word
            word.getText()?.let { text ->
                if (text.length > 1) {
                    WordApi.service().queryWord(text).j6(
                        {
                            Logger2.d(TAG, "success")
                            resWord.setPinyin(it.getPinyin())
                            resWord.setMeaning(it.getMeaning())
                            resWord.setExample(it.getExample())
                            resWord.setWordClass(it.getWordClass())
                            resWord.setPhrase(it.getPhrase())
                            cont.resume(resWord)
                        },
                        {
                            Logger2.e(TAG, "fail => ${it.message}")
                            // If the cloud lookup fails, the word service is tried next. A
                            // successful fallback result is also posted back to the cloud through
                            // saveRemoteWord.
                            WordFallbackApi.wordService().queryWord(text).o6(b_2.d()).g2 { res ->
                                cont.resume(resWord.apply {
                                    setPinyin(res.getData().getPinyin())
                                    setMeaning(res.getData().getMeaning())
                                    setExample(res.getData().getExample())
                                    setWordClass(res.getData().getWordClass())
                                    setPhrase(res.getData().getPhrase())
                                    saveRemoteWord(res.getData())
                                })
                            }.j6(
                                { Logger2.d(TAG, "result = ${it.getData()}") },
                                {
                                    Logger2.e(TAG, "t = ${it.message}")
                                    // With both lookups failed, the word is returned unchanged so
                                    // the caller still resumes.
                                    cont.resume(resWord)
                                }
                            )
                        }
                    )
                } else {
                    WordFallbackApi.charService().queryChar(text).o6(b_2.d()).g2 { res ->
                        cont.resume(resWord.apply {
                            setPinyin(res.getData().getPinyin())
                        })
                    }.j6(
                        { Logger2.d(TAG, "result = ${it.getData()}") },
                        {
                            Logger2.e(TAG, "t = ${it.message}")
                            cont.resume(resWord)
                        }
                    )
                }
            }
        }

    private fun loadWordDetailInfo(word: GWord, zhCN: Boolean) {
        GlobalScope.launch {
            // Both query functions fill fields on the same word object, so the awaited result is
            // not needed and updateWord persists those changes.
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
        val cWord = DictEntry()
        cWord.setWord(wordItem.getWord())
        // Null fields are stored as empty strings; the word itself is passed through as it is.
        cWord.setPinyin(wordItem.getPinyin() ?: "")
        cWord.setMeaning(wordItem.getMeaning() ?: "")
        cWord.setExtra(wordItem.getExtra() ?: "")
        cWord.setExample(wordItem.getExample() ?: "")
        cWord.setWordClass(wordItem.getWordClass() ?: "")
        cWord.setPhrase(wordItem.getPhrase() ?: "")
        WordApi.postWord(cWord)
    }

    suspend fun addTextWord(word: GWord, zhCN: Boolean = true): GWord = suspendCoroutine { cont ->
        DbManager.execute {
            Logger2.d(TAG, "addTextWorld word = ${word.getText()}")
            // Inserting first gives the word its id, so the later detail update writes to this
            // row.
            val id = DbManager.gWordDao().insert(word)
            word.setId(id)
            loadWordDetailInfo(word, zhCN)
            cont.resume(word)
        }
    }

    fun addAudioWord(word: GWord) {
        DbManager.launchTask { DbManager.gWordDao().insert(word) }
    }

    fun checkWordDetailInfo(word: GWord, zhCN: Boolean) {
        GlobalScope.launch {
            // A lookup starts only when the detail for the requested language is empty; null means
            // nothing to fetch and no write follows.
            val deferredQuery: Deferred<GWord>? = kotlin.run {
                if (zhCN) {
                    if (word.getZhDetail().isNullOrEmpty()) {
                        return@run async { queryCloudWord(word) }
                    }
                }
                if (!zhCN) {
                    if (word.getEnDetail().isNullOrEmpty()) {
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
        DbManager.launchIo {
            // Audio and recording files are removed before the row, while their paths are still
            // available.
            word.getAudioPath()?.also(FileUtil::deleteFile)
            word.getRecordPath()?.also(FileUtil::deleteFile)
            DbManager.gWordDao().delete(word)
        }
    }

    fun deleteWordById(wordId: Long) {
        DbManager.execute { DbManager.gWordDao().deleteById(wordId) }
    }

    fun updateWordFlagById(_id: Long, flag: Int) {
        DbManager.launchIo { DbManager.gWordDao().updateFlag(_id, flag) }
    }

    fun updateWordContent(word: GWord, text: String, zhCN: Boolean = true) {
        DbManager.execute {
            // Only id, event, creation time and the new text are carried over, so details from the
            // old text are dropped. This row is written at once, and the detail lookup writes it
            // again when it finishes.
            val newWord = GWord().apply {
                setId(word.getId())
                setEventId(word.getEventId())
                setText(text)
                setCreateTime(word.getCreateTime())
            }
            loadWordDetailInfo(newWord, zhCN)
            DbManager.gWordDao().update(newWord)
        }
    }

    suspend fun downloadAllWords(): Unit {
        val remoteWords = ArrayList<GWord>()
        // All remote rows are read before the local table is touched, so a failing remote query
        // leaves local words in place.
        TSGWordDao.queryAll().forEach { row ->
            remoteWords.add(TSGWordDao.rowToWord(row))
        }
        DbManager.execute {
            // Local words are replaced wholesale by the remote set, and local-only words are lost.
            DbManager.gWordDao().deleteAll()
            DbManager.gWordDao().insertAll(remoteWords)
        }
    }

    // Returns 1 when there are no local words to upload, otherwise 0 after the batch write.
    suspend fun uploadAllWords(): Int {
        val localWords = DbManager.gWordDao().getAll()
        if (localWords.isEmpty()) return 1
        val pendingInsertWords = localWords.toMutableList()
        val putList = ArrayList<q2_2>()
        val updateList = ArrayList<q2_2>()
        val deleteList = ArrayList<q2_2>()
        TSGWordDao.queryAll().forEach { row ->
            val remoteWord = TSGWordDao.rowToWord(row)
            // Matching is by id only; a word whose id changed counts as one delete plus one
            // insert.
            val matched = localWords.firstOrNull { it.getId() == remoteWord.getId() }
            if (matched != null) {
                // Whatever remains in pendingInsertWords after the scan exists only locally.
                pendingInsertWords.remove(matched)
                if (matched != remoteWord) updateList.add(TSGWordDao.buildUpdate(matched))
            } else {
                deleteList.add(TSGWordDao.buildDelete(remoteWord))
            }
        }
        pendingInsertWords.forEach { putList.add(TSGWordDao.buildUpsert(it)) }
        Logger2.d(TAG, "uploadAllEvents, putList = $putList, updateList = $updateList, deleteList = $deleteList")
        TSGWordDao.writeBatch(putList, updateList, deleteList)
        return 0
    }
}
