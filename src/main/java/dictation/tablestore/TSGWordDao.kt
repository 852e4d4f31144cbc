package dictation.tablestore

import aliyun.AliTableApiWrapper
import b5.d2_2
import b5.e2_2
import b5.g2_2
import b5.i_2
import b5.q2_2
import b5.s2_2
import b5.s_2
import b5.u2_2
import b5.x2_2
import b5.y1_2
import com.solravio.module.dictation.data.model.GWord
import app.util.Logger2
import login.LoginManager

/**
 * Data access for the GWords table. Every key is built as uid then id, with uid taken from the
 * logged-in account.
 */
object TSGWordDao {

    const val DAO_NAME = "TSGWordDao"

    const val TABLE_NAME = "GWords"
    const val COLUMN_UID = "uid"           // 用户ID

    const val COLUMN_ID = "id"
    const val COLUMN_EVENT_ID = "eventId"  // eventId
    const val COLUMN_WORD_TYPE = "wordType"
    const val COLUMN_TEXT = "text"         // text
    const val COLUMN_VOICE = "voice"       // voice
    const val COLUMN_FLAG = "flag"
    const val COLUMN_PINYIN = "pinyin"
    const val COLUMN_MEANING = "meaning"
    const val COLUMN_SOURCE = "source"
    const val COLUMN_FAN_YI = "fanYi"
    const val COLUMN_JIN_YI = "jinYi"
    const val COLUMN_UK_PHONETIC = "ukPhonetic"
    const val COLUMN_US_PHONETIC = "usPhonetic"
    const val COLUMN_UK_PHONETIC_URL = "ukPhoneticUrl"
    const val COLUMN_US_PHONETIC_URL = "usPhoneticUrl"
    const val COLUMN_SPEAK_URL = "speakUrl"
    const val COLUMN_CREATE_TIME = "createTime"
    const val COLUMN_SYNTHESIZE_FILE = "synthesizeFile"
    const val COLUMN_SYNTHESIZE_URL = "synthesizeUrl"

    /**
     * Reads all of the current account's rows and returns them as an iterator.
     */
    suspend fun queryAll(): Iterator<q2_2> {
        //创建获取范围的参数对象
        val rangeIteratorParameter = g2_2(TABLE_NAME)
        //设置起始主键
        val startPKBuilder = y1_2.d()
        // Both bounds carry the same uid, so only id varies and the range stays within this
        // account's rows.
        startPKBuilder.b(COLUMN_UID, d2_2.n(LoginManager.accountState?.uid))
        startPKBuilder.b(COLUMN_ID, d2_2.f)
        rangeIteratorParameter.n0(startPKBuilder.c())
        //设置结束主键
        val endPKBuilder = y1_2.d()
        endPKBuilder.b(COLUMN_UID, d2_2.n(LoginManager.accountState?.uid))
        endPKBuilder.b(COLUMN_ID, d2_2.e)
        rangeIteratorParameter.l0(endPKBuilder.c())
        //设置每行返回的最大版本数
        rangeIteratorParameter.S(1)
        return AliTableApiWrapper.syncClient.h(rangeIteratorParameter)
    }

    /**
     * Maps a row back to a GWord. The column-to-field pairing here must mirror buildUpdate and
     * buildUpsert exactly. Several fields are stored under columns of other names, e.g. meaning
     * under pinyin and pronunciation under meaning, so changing only one side would move data
     * between fields on the next read. Columns not listed are ignored, and their fields keep GWord
     * defaults.
     */
    fun rowToWord(row: q2_2): GWord {
        val word = GWord()
        // rowId comes from the id key column, not from an attribute column.
        word.rowId = row.f0().g(COLUMN_ID).g().d()
        row.e().forEach { column ->
            when (column.d()) {
                COLUMN_EVENT_ID -> word.eventId = column.g().g()
                // The builders write this from an Int via toLong, so toInt gives back the same
                // value for rows written here.
                COLUMN_WORD_TYPE -> word.position = column.g().g().toInt()
                COLUMN_TEXT -> word.text = column.g().h()
                COLUMN_VOICE -> word.voice = column.g().h()
                COLUMN_FLAG -> word.frequency = column.g().g().toInt()
                COLUMN_PINYIN -> word.meaning = column.g().h()
                COLUMN_MEANING -> word.pronunciation = column.g().h()
                COLUMN_SOURCE -> word.source = column.g().h()
                COLUMN_FAN_YI -> word.exampleTranslation = column.g().h()
                COLUMN_JIN_YI -> word.note = column.g().h()
                COLUMN_UK_PHONETIC -> word.tag = column.g().h()
                COLUMN_US_PHONETIC -> word.category = column.g().h()
                COLUMN_UK_PHONETIC_URL -> word.sentence = column.g().h()
                COLUMN_US_PHONETIC_URL -> word.image = column.g().h()
                COLUMN_SPEAK_URL -> word.audio = column.g().h()
                COLUMN_CREATE_TIME -> word.updatedAt = column.g().g()

                COLUMN_SYNTHESIZE_FILE -> word.usage = column.g().h()
                COLUMN_SYNTHESIZE_URL -> word.example = column.g().h()
            }
        }
        return word
    }

    fun buildDelete(word: GWord): s2_2 {
        val primaryKeyBuilder = y1_2.d()
        primaryKeyBuilder.b(COLUMN_UID, d2_2.n(LoginManager.accountState?.uid))
        primaryKeyBuilder.b(COLUMN_ID, d2_2.m(word.rowId))
        val primaryKey = primaryKeyBuilder.c()
        return s2_2(TABLE_NAME, primaryKey)
    }

    /**
     * Builds an update keyed by uid and rowId. String fields that are null or empty are left out
     * of the request. eventId, position, frequency and updatedAt are always sent.
     */
    fun buildUpdate(word: GWord): u2_2 {
        val primaryKeyBuilder = y1_2.d()
        primaryKeyBuilder.b(COLUMN_UID, d2_2.n(LoginManager.accountState?.uid))
        primaryKeyBuilder.b(COLUMN_ID, d2_2.m(word.rowId))
        val primaryKey = primaryKeyBuilder.c()
        val updateRowRequest = u2_2(TABLE_NAME, primaryKey)

        updateRowRequest.t(COLUMN_EVENT_ID, s_2.x(word.eventId))
        updateRowRequest.t(COLUMN_WORD_TYPE, s_2.x(word.position.toLong()))
        if (!word.text.isNullOrEmpty()) updateRowRequest.t(COLUMN_TEXT, s_2.y(word.text))
        if (!word.voice.isNullOrEmpty()) updateRowRequest.t(COLUMN_VOICE, s_2.y(word.voice))
        updateRowRequest.t(COLUMN_FLAG, s_2.x(word.frequency.toLong()))
        if (!word.meaning.isNullOrEmpty()) updateRowRequest.t(COLUMN_PINYIN, s_2.y(word.meaning))
        if (!word.pronunciation.isNullOrEmpty()) updateRowRequest.t(COLUMN_MEANING, s_2.y(word.pronunciation))
        if (!word.source.isNullOrEmpty()) updateRowRequest.t(COLUMN_SOURCE, s_2.y(word.source))
        if (!word.exampleTranslation.isNullOrEmpty()) updateRowRequest.t(COLUMN_FAN_YI, s_2.y(word.exampleTranslation))
        if (!word.note.isNullOrEmpty()) updateRowRequest.t(COLUMN_JIN_YI, s_2.y(word.note))
        if (!word.tag.isNullOrEmpty()) updateRowRequest.t(COLUMN_UK_PHONETIC, s_2.y(word.tag))
        if (!word.category.isNullOrEmpty()) updateRowRequest.t(COLUMN_US_PHONETIC, s_2.y(word.category))
        if (!word.sentence.isNullOrEmpty()) updateRowRequest.t(COLUMN_UK_PHONETIC_URL, s_2.y(word.sentence))
        if (!word.image.isNullOrEmpty()) updateRowRequest.t(COLUMN_US_PHONETIC_URL, s_2.y(word.image))
        if (!word.audio.isNullOrEmpty()) updateRowRequest.t(COLUMN_SPEAK_URL, s_2.y(word.audio))
        updateRowRequest.t(COLUMN_CREATE_TIME, s_2.x(word.updatedAt))

        if (!word.usage.isNullOrEmpty()) updateRowRequest.t(COLUMN_SYNTHESIZE_FILE, s_2.y(word.usage))
        if (!word.example.isNullOrEmpty()) updateRowRequest.t(COLUMN_SYNTHESIZE_URL, s_2.y(word.example))

        return updateRowRequest
    }

    /**
     * Uses the same column set and skip rules as buildUpdate, so keep the two in step.
     */
    fun buildUpsert(word: GWord): x2_2 {
        val primaryKeyBuilder = y1_2.d()
        primaryKeyBuilder.b(COLUMN_UID, d2_2.n(LoginManager.accountState?.uid))
        primaryKeyBuilder.b(COLUMN_ID, d2_2.m(word.rowId))
        val primaryKey = primaryKeyBuilder.c()
        val putRowRequest = x2_2(TABLE_NAME, primaryKey)

        putRowRequest.D(COLUMN_EVENT_ID, s_2.x(word.eventId))
        putRowRequest.D(COLUMN_WORD_TYPE, s_2.x(word.position.toLong()))
        if (!word.text.isNullOrEmpty()) putRowRequest.D(COLUMN_TEXT, s_2.y(word.text))
        if (!word.voice.isNullOrEmpty()) putRowRequest.D(COLUMN_VOICE, s_2.y(word.voice))
        putRowRequest.D(COLUMN_FLAG, s_2.x(word.frequency.toLong()))
        if (!word.meaning.isNullOrEmpty()) putRowRequest.D(COLUMN_PINYIN, s_2.y(word.meaning))
        if (!word.pronunciation.isNullOrEmpty()) putRowRequest.D(COLUMN_MEANING, s_2.y(word.pronunciation))
        if (!word.source.isNullOrEmpty()) putRowRequest.D(COLUMN_SOURCE, s_2.y(word.source))
        if (!word.exampleTranslation.isNullOrEmpty()) putRowRequest.D(COLUMN_FAN_YI, s_2.y(word.exampleTranslation))
        if (!word.note.isNullOrEmpty()) putRowRequest.D(COLUMN_JIN_YI, s_2.y(word.note))
        if (!word.tag.isNullOrEmpty()) putRowRequest.D(COLUMN_UK_PHONETIC, s_2.y(word.tag))
        if (!word.category.isNullOrEmpty()) putRowRequest.D(COLUMN_US_PHONETIC, s_2.y(word.category))
        if (!word.sentence.isNullOrEmpty()) putRowRequest.D(COLUMN_UK_PHONETIC_URL, s_2.y(word.sentence))
        if (!word.image.isNullOrEmpty()) putRowRequest.D(COLUMN_US_PHONETIC_URL, s_2.y(word.image))
        if (!word.audio.isNullOrEmpty()) putRowRequest.D(COLUMN_SPEAK_URL, s_2.y(word.audio))
        putRowRequest.D(COLUMN_CREATE_TIME, s_2.x(word.updatedAt))

        if (!word.usage.isNullOrEmpty()) putRowRequest.D(COLUMN_SYNTHESIZE_FILE, s_2.y(word.usage))
        if (!word.example.isNullOrEmpty()) putRowRequest.D(COLUMN_SYNTHESIZE_URL, s_2.y(word.example))

        return putRowRequest
    }

    /**
     * Sends the request from buildUpdate, not buildUpsert. The response is only logged, and only
     * when it is non-null.
     */
    fun insert(word: GWord) {
        AliTableApiWrapper.tableStoreClient.execute {
            val updateRowRequest = buildUpdate(word)
            val response = AliTableApiWrapper.syncClient.q(e2_2(updateRowRequest))
            if (response != null) Logger2.log(DAO_NAME, response.h()?.h().toString())
        }
    }

    /**
     * Sends all three lists together in a single batch request. A null list counts the same as an
     * empty one.
     */
    fun writeBatch(
        updateRows: List<u2_2>? = null,
        upsertRows: List<x2_2>? = null,
        deleteRows: List<s2_2>? = null,
    ) {
        AliTableApiWrapper.tableStoreClient.execute {
            // When all three lists are null or empty, no request is sent at all.
            if (updateRows.isNullOrEmpty() &&
                upsertRows.isNullOrEmpty() &&
                deleteRows.isNullOrEmpty()
            ) return@execute

            val request = i_2()
            // Rows are added in this order: updates, then upserts, then deletes.
            updateRows?.forEach { updateRow -> request.e(updateRow) }
            upsertRows?.forEach { upsertRow -> request.e(upsertRow) }
            deleteRows?.forEach { deleteRow -> request.e(deleteRow) }
            // The log line is written only for a non-null response.
            AliTableApiWrapper.syncClient.R(request)?.let {
                Logger2.log(DAO_NAME, "writeBatch")
            }
        }
    }
}
