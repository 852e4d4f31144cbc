/*
 * Reads and writes one account's word rows in a table whose primary key is the current account's
 * uid followed by a numeric id. queryAll scans every id under that uid, and rowToWord turns each
 * returned row into a GWord. buildDelete, buildUpdate and buildUpsert turn a GWord back into row
 * changes keyed the same way. insert and writeBatch hand those changes to a shared executor and
 * send them with the synchronous client, giving the caller no result or error. Each key reads the
 * uid from LoginManager when it is built, so it always targets whichever account is logged in at
 * that moment.
 */
package dictation.tablestore

import aliyun.AliTableApiWrapper
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue
import com.alicloud.openservices.tablestore.model.PutRowRequest
import com.alicloud.openservices.tablestore.model.RangeIteratorParameter
import com.alicloud.openservices.tablestore.model.BatchWriteRowRequest
import com.alicloud.openservices.tablestore.model.Row
import com.alicloud.openservices.tablestore.model.RowDeleteChange
import com.alicloud.openservices.tablestore.model.ColumnValue
import com.alicloud.openservices.tablestore.model.RowPutChange
import com.alicloud.openservices.tablestore.model.RowUpdateChange
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder
import com.solravio.module.dictation.data.model.GWord
import app.util.Logger
import account.LoginManager

/**
 * Keeps no state of its own; the column constants below are shared by the reader and all three
 * writers, so renaming one changes the stored column name for both reading and writing.
 */
object TSGWordDao {

    /**
     * Used as the log tag by insert and writeBatch.
     */
    const val DAO_NAME = "TSGWordDao"

    const val TABLE_NAME = "GWords"
    /**
     * First primary-key column; every row of one account shares it, which is what lets queryAll
     * fetch that account's rows as one contiguous range.
     */
    const val COLUMN_UID = "uid"           // 用户ID

    /**
     * Second primary-key column, a long taken from GWord.rowId; it is not an attribute column, so
     * rowToWord reads it from the primary key rather than from row.columns.
     */
    const val COLUMN_ID = "id"
    const val COLUMN_EVENT_ID = "eventId"  // eventId
    const val COLUMN_WORD_TYPE = "wordType"
    const val COLUMN_TEXT = "text"         // text
    const val COLUMN_VOICE = "voice"       // voice
    const val COLUMN_FLAG = "flag"
    const val COLUMN_PINYIN = "pinyin"
    const val COLUMN_MEANING = "meaning"
    const val COLUMN_SOURCE = "source"
    /**
     * Holds exampleTranslation in rowToWord, buildUpdate and buildUpsert alike.
     */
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
     * Range scan over the current account's rows, returning the iterator unread; the rows are
     * turned into words only when a caller passes each one to rowToWord.
     */
    suspend fun queryAll(): Iterator<Row> {
        //创建获取范围的参数对象
        val rangeIteratorParameter = RangeIteratorParameter(TABLE_NAME)
        //设置起始主键
        val startPKBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder()
        // The same uid on both the start and end keys pins the scan to one account, so only the id
        // column varies across the range.
        startPKBuilder.addPrimaryKeyColumn(COLUMN_UID, PrimaryKeyValue.fromString(LoginManager.accountState?.uid))
        // INF_MIN sorts below every real id, so the inclusive start loses no row.
        startPKBuilder.addPrimaryKeyColumn(COLUMN_ID, PrimaryKeyValue.INF_MIN)
        rangeIteratorParameter.setInclusiveStartPrimaryKey(startPKBuilder.build())
        //设置结束主键
        val endPKBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder()
        endPKBuilder.addPrimaryKeyColumn(COLUMN_UID, PrimaryKeyValue.fromString(LoginManager.accountState?.uid))
        // INF_MAX sorts above every real id, so an exclusive end still drops no row.
        endPKBuilder.addPrimaryKeyColumn(COLUMN_ID, PrimaryKeyValue.INF_MAX)
        rangeIteratorParameter.setExclusiveEndPrimaryKey(endPKBuilder.build())
        //设置每行返回的最大版本数
        rangeIteratorParameter.setMaxVersions(1)
        return AliTableApiWrapper.syncClient.createRangeIterator(rangeIteratorParameter)
    }

    /**
     * Maps a row back to a GWord. The column-to-field pairing here must mirror buildUpdate and
     * buildUpsert exactly. Some fields are stored under columns of other names, e.g. example
     * under synthesizeUrl and note under jinYi, so changing only one side would move data
     * between fields on the next read. Columns not listed are ignored, and their fields keep GWord
     * defaults.
     */
    fun rowToWord(row: Row): GWord {
        val word = GWord()
        // rowId must be set here because the attribute loop below never sees primary-key columns.
        word.rowId = row.getPrimaryKey().getPrimaryKeyColumn(COLUMN_ID).value.asLong()
        // Columns are matched by name, so their order in the row does not matter, and a column
        // written by a newer schema simply falls through the when.
        row.columns.forEach { column ->
            when (column.name) {
                COLUMN_EVENT_ID -> word.eventId = column.value.asLong()
                // Stored as a long because buildUpdate and buildUpsert widen the Int with toLong;
                // for example, wordType 3 is stored as 3L and read back as 3, so the round trip is
                // exact for every Int.
                COLUMN_WORD_TYPE -> word.wordType = column.value.asLong().toInt()
                COLUMN_TEXT -> word.text = column.value.asString()
                COLUMN_VOICE -> word.voice = column.value.asString()
                COLUMN_FLAG -> word.flag = column.value.asLong().toInt()
                COLUMN_PINYIN -> word.pinyin = column.value.asString()
                COLUMN_MEANING -> word.meaning = column.value.asString()
                COLUMN_SOURCE -> word.source = column.value.asString()
                COLUMN_FAN_YI -> word.exampleTranslation = column.value.asString()
                COLUMN_JIN_YI -> word.note = column.value.asString()
                COLUMN_UK_PHONETIC -> word.ukPhonetic = column.value.asString()
                COLUMN_US_PHONETIC -> word.usPhonetic = column.value.asString()
                COLUMN_UK_PHONETIC_URL -> word.ukPhoneticUrl = column.value.asString()
                COLUMN_US_PHONETIC_URL -> word.usPhoneticUrl = column.value.asString()
                COLUMN_SPEAK_URL -> word.speakUrl = column.value.asString()
                COLUMN_CREATE_TIME -> word.createTime = column.value.asLong()

                COLUMN_SYNTHESIZE_FILE -> word.synthesizeFile = column.value.asString()
                COLUMN_SYNTHESIZE_URL -> word.example = column.value.asString()
            }
        }
        return word
    }

    /**
     * A delete needs only the key, so word.rowId must equal the stored id; the uid comes from the
     * account logged in now, not from the account the word was read under.
     */
    fun buildDelete(word: GWord): RowDeleteChange {
        val primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder()
        primaryKeyBuilder.addPrimaryKeyColumn(COLUMN_UID, PrimaryKeyValue.fromString(LoginManager.accountState?.uid))
        primaryKeyBuilder.addPrimaryKeyColumn(COLUMN_ID, PrimaryKeyValue.fromLong(word.rowId))
        val primaryKey = primaryKeyBuilder.build()
        return RowDeleteChange(TABLE_NAME, primaryKey)
    }

    /**
     * Builds an update keyed by uid and rowId. String fields that are null or empty are left out
     * of the request. eventId, wordType, flag and createTime are always sent.
     */
    fun buildUpdate(word: GWord): RowPutChange {
        val primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder()
        primaryKeyBuilder.addPrimaryKeyColumn(COLUMN_UID, PrimaryKeyValue.fromString(LoginManager.accountState?.uid))
        primaryKeyBuilder.addPrimaryKeyColumn(COLUMN_ID, PrimaryKeyValue.fromLong(word.rowId))
        val primaryKey = primaryKeyBuilder.build()
        // A put replaces the whole row, so any string field left out because it is null or empty
        // disappears from the stored row and reads back as the GWord default; for example, text
        // set to "" erases a stored "cat".
        val rowChange = RowPutChange(TABLE_NAME, primaryKey)

        // eventId, wordType, flag and createTime carry no emptiness check, so a value of 0 is
        // stored as 0 rather than being skipped.
        rowChange.addColumn(COLUMN_EVENT_ID, ColumnValue.fromLong(word.eventId))
        rowChange.addColumn(COLUMN_WORD_TYPE, ColumnValue.fromLong(word.wordType.toLong()))
        if (!word.text.isNullOrEmpty()) rowChange.addColumn(COLUMN_TEXT, ColumnValue.fromString(word.text))
        if (!word.voice.isNullOrEmpty()) rowChange.addColumn(COLUMN_VOICE, ColumnValue.fromString(word.voice))
        rowChange.addColumn(COLUMN_FLAG, ColumnValue.fromLong(word.flag.toLong()))
        if (!word.pinyin.isNullOrEmpty()) rowChange.addColumn(COLUMN_PINYIN, ColumnValue.fromString(word.pinyin))
        if (!word.meaning.isNullOrEmpty()) rowChange.addColumn(COLUMN_MEANING, ColumnValue.fromString(word.meaning))
        if (!word.source.isNullOrEmpty()) rowChange.addColumn(COLUMN_SOURCE, ColumnValue.fromString(word.source))
        if (!word.exampleTranslation.isNullOrEmpty()) rowChange.addColumn(COLUMN_FAN_YI, ColumnValue.fromString(word.exampleTranslation))
        if (!word.note.isNullOrEmpty()) rowChange.addColumn(COLUMN_JIN_YI, ColumnValue.fromString(word.note))
        if (!word.ukPhonetic.isNullOrEmpty()) rowChange.addColumn(COLUMN_UK_PHONETIC, ColumnValue.fromString(word.ukPhonetic))
        if (!word.usPhonetic.isNullOrEmpty()) rowChange.addColumn(COLUMN_US_PHONETIC, ColumnValue.fromString(word.usPhonetic))
        if (!word.ukPhoneticUrl.isNullOrEmpty()) rowChange.addColumn(COLUMN_UK_PHONETIC_URL, ColumnValue.fromString(word.ukPhoneticUrl))
        if (!word.usPhoneticUrl.isNullOrEmpty()) rowChange.addColumn(COLUMN_US_PHONETIC_URL, ColumnValue.fromString(word.usPhoneticUrl))
        if (!word.speakUrl.isNullOrEmpty()) rowChange.addColumn(COLUMN_SPEAK_URL, ColumnValue.fromString(word.speakUrl))
        rowChange.addColumn(COLUMN_CREATE_TIME, ColumnValue.fromLong(word.createTime))

        if (!word.synthesizeFile.isNullOrEmpty()) rowChange.addColumn(COLUMN_SYNTHESIZE_FILE, ColumnValue.fromString(word.synthesizeFile))
        if (!word.example.isNullOrEmpty()) rowChange.addColumn(COLUMN_SYNTHESIZE_URL, ColumnValue.fromString(word.example))

        return rowChange
    }

    /**
     * Keyed the same way as buildUpdate, but an update with put changes only the columns it names
     * and keeps all others, creating the row if it is missing.
     */
    fun buildUpsert(word: GWord): RowUpdateChange {
        val primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder()
        primaryKeyBuilder.addPrimaryKeyColumn(COLUMN_UID, PrimaryKeyValue.fromString(LoginManager.accountState?.uid))
        primaryKeyBuilder.addPrimaryKeyColumn(COLUMN_ID, PrimaryKeyValue.fromLong(word.rowId))
        val primaryKey = primaryKeyBuilder.build()
        val rowChange = RowUpdateChange(TABLE_NAME, primaryKey)

        rowChange.put(COLUMN_EVENT_ID, ColumnValue.fromLong(word.eventId))
        rowChange.put(COLUMN_WORD_TYPE, ColumnValue.fromLong(word.wordType.toLong()))
        // Unlike buildUpdate, skipping a null or empty string here leaves the stored column
        // untouched; for example, with "cat" stored and word.text set to "", the row still holds
        // "cat" afterwards, so this path cannot clear a field.
        if (!word.text.isNullOrEmpty()) rowChange.put(COLUMN_TEXT, ColumnValue.fromString(word.text))
        if (!word.voice.isNullOrEmpty()) rowChange.put(COLUMN_VOICE, ColumnValue.fromString(word.voice))
        rowChange.put(COLUMN_FLAG, ColumnValue.fromLong(word.flag.toLong()))
        if (!word.pinyin.isNullOrEmpty()) rowChange.put(COLUMN_PINYIN, ColumnValue.fromString(word.pinyin))
        if (!word.meaning.isNullOrEmpty()) rowChange.put(COLUMN_MEANING, ColumnValue.fromString(word.meaning))
        if (!word.source.isNullOrEmpty()) rowChange.put(COLUMN_SOURCE, ColumnValue.fromString(word.source))
        if (!word.exampleTranslation.isNullOrEmpty()) rowChange.put(COLUMN_FAN_YI, ColumnValue.fromString(word.exampleTranslation))
        if (!word.note.isNullOrEmpty()) rowChange.put(COLUMN_JIN_YI, ColumnValue.fromString(word.note))
        if (!word.ukPhonetic.isNullOrEmpty()) rowChange.put(COLUMN_UK_PHONETIC, ColumnValue.fromString(word.ukPhonetic))
        if (!word.usPhonetic.isNullOrEmpty()) rowChange.put(COLUMN_US_PHONETIC, ColumnValue.fromString(word.usPhonetic))
        if (!word.ukPhoneticUrl.isNullOrEmpty()) rowChange.put(COLUMN_UK_PHONETIC_URL, ColumnValue.fromString(word.ukPhoneticUrl))
        if (!word.usPhoneticUrl.isNullOrEmpty()) rowChange.put(COLUMN_US_PHONETIC_URL, ColumnValue.fromString(word.usPhoneticUrl))
        if (!word.speakUrl.isNullOrEmpty()) rowChange.put(COLUMN_SPEAK_URL, ColumnValue.fromString(word.speakUrl))
        // Always sent, so an upsert overwrites the stored createTime even when the caller meant to
        // change only other fields.
        rowChange.put(COLUMN_CREATE_TIME, ColumnValue.fromLong(word.createTime))

        if (!word.synthesizeFile.isNullOrEmpty()) rowChange.put(COLUMN_SYNTHESIZE_FILE, ColumnValue.fromString(word.synthesizeFile))
        if (!word.example.isNullOrEmpty()) rowChange.put(COLUMN_SYNTHESIZE_URL, ColumnValue.fromString(word.example))

        return rowChange
    }

    fun insert(word: GWord) {
        AliTableApiWrapper.tableStoreExecutor.execute {
            // Built inside the task, so the uid is read when the task runs, not when insert is
            // called.
            val rowChange = buildUpdate(word)
            // Any exception from putRow is raised on the executor thread, so insert itself never
            // sees it.
            val response = AliTableApiWrapper.syncClient.putRow(PutRowRequest(rowChange))
            // The safe call means a response with no consumedCapacity logs the text "null" instead
            // of throwing.
            if (response != null) Logger.log(DAO_NAME, response.consumedCapacity?.capacityUnit.toString())
        }
    }

    /**
     * Collects already-built changes, normally made by buildUpdate, buildUpsert and buildDelete,
     * and sends them together in a single batch request; each parameter may be null or empty.
     */
    fun writeBatch(
        updateRows: List<RowPutChange>? = null,
        upsertRows: List<RowUpdateChange>? = null,
        deleteRows: List<RowDeleteChange>? = null,
    ) {
        AliTableApiWrapper.tableStoreExecutor.execute {
            // The check returns before any request is built when all three lists are null or
            // empty, so no empty batch is ever sent.
            if (updateRows.isNullOrEmpty() &&
                upsertRows.isNullOrEmpty() &&
                deleteRows.isNullOrEmpty()
            ) return@execute

            // All three kinds of change go into one request, in the order puts, then updates, then
            // deletes.
            val request = BatchWriteRowRequest()
            updateRows?.forEach { updateRow -> request.addRowChange(updateRow) }
            upsertRows?.forEach { upsertRow -> request.addRowChange(upsertRow) }
            deleteRows?.forEach { deleteRow -> request.addRowChange(deleteRow) }
            // The response is only logged; no per-row result is read from it, and an exception
            // here stays on the executor thread.
            AliTableApiWrapper.syncClient.batchWriteRow(request)?.let {
                Logger.log(DAO_NAME, "writeBatch")
            }
        }
    }
}
