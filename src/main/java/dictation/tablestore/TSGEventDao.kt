/*
 * Maps GEvent objects to and from rows of the Tablestore table GEvent, whose primary key is the
 * current account's uid followed by the event id, so each read and write here is scoped to the
 * logged-in user. Reads either return a range iterator or page through getRange into a list,
 * converting each row with rowToEvent. Writes go three ways: insert sends one PutRowRequest,
 * update sends one UpdateRowRequest through tableStoreExecutor, and the build*Request helpers
 * produce row changes that callers can pass to writeBatch as one batch request. The uid is read
 * from LoginManager each time a key is built, so the account at call time decides which rows are
 * touched.
 */
package dictation.tablestore

import account.LoginManager
import aliyun.AliTableApiWrapper
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue
import com.alicloud.openservices.tablestore.model.PutRowRequest
import com.alicloud.openservices.tablestore.model.RangeIteratorParameter
import com.alicloud.openservices.tablestore.model.RangeRowQueryCriteria
import com.alicloud.openservices.tablestore.model.BatchWriteRowRequest
import com.alicloud.openservices.tablestore.model.Row
import com.alicloud.openservices.tablestore.model.RowDeleteChange
import com.alicloud.openservices.tablestore.model.ColumnValue
import com.alicloud.openservices.tablestore.model.RowPutChange
import com.alicloud.openservices.tablestore.model.RowUpdateChange
import com.alicloud.openservices.tablestore.model.UpdateRowRequest
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder
import com.alicloud.openservices.tablestore.model.GetRangeRequest
import com.solravio.module.dictation.data.model.GEvent
import app.util.Logger

/**
 * Holds no state of its own; the column-name constants must match the names stored in the table,
 * because rowToEvent matches columns by these exact strings.
 */
object TSGEventDao {
    const val TAG = "TSGEventDao"
    //表格名
    const val TABLE_NAME = "GEvent"
    // 主键-uid主键列
    const val UID_COLUMN = "uid"
    // 主键-id主键列
    const val ID_COLUMN = "id"
    // 属性-类型
    const val TYPE_COLUMN = "type"
    // 属性-时间戳
    const val TIME_IN_MILLIS_COLUMN = "timeInMillis"
    // 属性-事件名
    const val NAME_COLUMN = "name"

    /**
     * 遍历表
     */
    suspend fun queryRows(): Iterator<Row>{
        val rangeIteratorParameter = RangeIteratorParameter(TABLE_NAME);
        //给定开始主键，范围是包含此行。
        val startBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        // The start key pairs the uid with INF_MIN and the end key pairs it with INF_MAX, so the
        // range covers every id under that uid and no rows of any other uid; for uid u1 it spans
        // (u1, any id).
        startBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
        startBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.INF_MIN);
        rangeIteratorParameter.setInclusiveStartPrimaryKey(startBuilder.build());
        //给定结束主键，范围是不包含此行。
        val endBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        endBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
        endBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.INF_MAX);
        rangeIteratorParameter.setExclusiveEndPrimaryKey(endBuilder.build());

        // Only the newest version of each column is returned, so rowToEvent sees one value per
        // column.
        rangeIteratorParameter.setMaxVersions(1);
        // The iterator fetches further pages as it is advanced, whereas queryAll loads every row
        // before returning.
        return AliTableApiWrapper.syncClient.createRangeIterator(rangeIteratorParameter);
    }

    /**
     * 将行数据转为实体
     */
    fun rowToEvent(row: Row):GEvent{
        val event = GEvent();
        // The id comes from the primary key rather than an attribute column; the loop then copies
        // attribute columns by name and ignores unknown ones, so a column missing from the row
        // leaves that GEvent field at its default.
        event.eventId = row.getPrimaryKey().getPrimaryKeyColumn(ID_COLUMN).value.asLong();
        for(column in row.columns){
            when(column.name){
                NAME_COLUMN-> {
                    // Whitespace is trimmed on read, so a stored name "  Exam " becomes "Exam".
                    event.title = column.value.asString().trim()
                }
                TIME_IN_MILLIS_COLUMN -> {
                    event.time = column.value.asLong();
                }
                TYPE_COLUMN -> {
                    // The type is stored as a long and narrowed to Int; a stored 3 gives kind 3.
                    event.kind = column.value.asLong().toInt()
                }
            }
        }
        return event;
    }
    /***
     * 创建删除请求
     */
    fun buildDeleteRequest(event: GEvent): RowDeleteChange {
        val deleteBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        deleteBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
        deleteBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.fromLong(event.eventId));
        // A delete needs only the key, so the event's other fields play no part.
        return RowDeleteChange(TABLE_NAME, deleteBuilder.build())
    }

    /***
     * 创建插入请求
     */
    fun buildInsertRequest(event: GEvent): RowPutChange {
        // 构造主键
        val insertPrimaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        insertPrimaryKeyBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
        insertPrimaryKeyBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.fromLong(event.eventId));
        val primaryKey = insertPrimaryKeyBuilder.build();

        // A put replaces the whole row at this key, writing all three attribute columns that
        // rowToEvent reads back.
        val rowChange = RowPutChange(TABLE_NAME, primaryKey);
        rowChange.addColumn(TYPE_COLUMN, ColumnValue.fromLong(event.kind.toLong()));
        rowChange.addColumn(TIME_IN_MILLIS_COLUMN, ColumnValue.fromLong(event.time));
        rowChange.addColumn(NAME_COLUMN, ColumnValue.fromString(event.title))
        return rowChange;
    }
    /***
     * 创建更新请求
     */
    fun buildUpdateRequest(event: GEvent): RowUpdateChange {
        //构造主键
        val updatePrimaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        updatePrimaryKeyBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
        updatePrimaryKeyBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.fromLong(event.eventId));
        val primaryKey = updatePrimaryKeyBuilder.build();
        // An update change writes only the listed columns and keeps any other columns already in
        // the row; the column set matches buildInsertRequest.
        val rowChange = RowUpdateChange(TABLE_NAME, primaryKey);
        rowChange.put(TYPE_COLUMN, ColumnValue.fromLong(event.kind.toLong()));
        rowChange.put(TIME_IN_MILLIS_COLUMN, ColumnValue.fromLong(event.time));
        rowChange.put(NAME_COLUMN, ColumnValue.fromString(event.title));
        return rowChange;
    }


    /**
     * 插入事件
     */
    suspend fun insert(event: GEvent){
        // 构造请求
        val insertRequest = PutRowRequest(buildInsertRequest(event));
        // 执行操作
        AliTableApiWrapper.syncClient.putRow(insertRequest)?.apply {
            // Only the consumed capacity units are logged; nothing is returned to the caller.
            Logger.debug(TAG,this.consumedCapacity?.capacityUnit.toString())
        }
    }

    /**
     * 检索所有事件
     */
    suspend fun queryAll(): List<GEvent> {
        //设置RangeRowQueryCriteria。
        val criteria = RangeRowQueryCriteria(TABLE_NAME);
        //给定开始主键，范围是包含此行。
        val startBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder()
        startBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
        startBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.INF_MIN)
        criteria.setInclusiveStartPrimaryKey(startBuilder.build())
        //给定结束主键，范围是不包含此行。
        val endBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder()
        endBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
        endBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.INF_MAX)
        criteria.setExclusiveEndPrimaryKey(endBuilder.build())

        criteria.setMaxVersions(1)
        val list = mutableListOf<GEvent>()
        // Each getRange call returns at most one page; the loop repeats until the response carries
        // no nextStartPrimaryKey, collecting every row of the uid into one list.
        while (true) {
            val response = AliTableApiWrapper.syncClient.getRange(GetRangeRequest(criteria));

            for (row in response.rows) {
                Logger.debug(TAG,row.toString())
                list.add(rowToEvent(row))
            }
            // 没有下一页时结束分页读取
            if (response.nextStartPrimaryKey == null) {
                break;
            }
            // Moving the inclusive start to the key the server reports resumes exactly where the
            // previous page stopped; a page that stopped before id 42 makes the next request start
            // at (uid, 42).
            criteria.setInclusiveStartPrimaryKey(response.nextStartPrimaryKey)
        }
        return list
    }
    /**
     * 更新事件
     */
    fun update(event: GEvent) {
        // The write runs inside tableStoreExecutor.launch, so this function returns without
        // waiting and callers get neither the response nor any error from it.
        AliTableApiWrapper.tableStoreExecutor.launch{
            // 构造主键
            val updatePrimaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
            updatePrimaryKeyBuilder.addPrimaryKeyColumn(UID_COLUMN, PrimaryKeyValue.fromString(LoginManager.getAccount()?.uid));
            updatePrimaryKeyBuilder.addPrimaryKeyColumn(ID_COLUMN, PrimaryKeyValue.fromLong(event.eventId));
            val primaryKey = updatePrimaryKeyBuilder.build();
            val rowChange = RowUpdateChange(TABLE_NAME, primaryKey);
            rowChange.put(TYPE_COLUMN, ColumnValue.fromLong(event.kind.toLong()));
            rowChange.put(TIME_IN_MILLIS_COLUMN, ColumnValue.fromLong(event.time));
            rowChange.put(NAME_COLUMN, ColumnValue.fromString(event.title));
            val updateRowResponse = AliTableApiWrapper.syncClient
                .updateRow(UpdateRowRequest(rowChange));
            updateRowResponse?.apply {
                Logger.debug(TAG,this.consumedCapacity?.capacityUnit.toString())
            }
        }
    }

    /**
     * 批量请求
     */
    fun writeBatch(
        insertRows: List<RowPutChange?>?=null,
        updateRows: List<RowUpdateChange?>?=null,
        deleteRows: List<RowDeleteChange?>?=null
    ){
        AliTableApiWrapper.tableStoreExecutor.launch {
            // When all three lists are null or empty, no request is sent.
            if(insertRows.isNullOrEmpty() && updateRows.isNullOrEmpty() && deleteRows.isNullOrEmpty()){
                return@launch
            }
            // Inserts, updates and deletes are added in that order into one BatchWriteRowRequest;
            // the response is only checked for null and logged.
            val batchWriteRequest = BatchWriteRowRequest();
            insertRows?.forEach {
                batchWriteRequest.addRowChange(it)
            }
            updateRows?.forEach {
                batchWriteRequest.addRowChange(it)
            }
            deleteRows?.forEach {
                batchWriteRequest.addRowChange(it)
            }
            val response = AliTableApiWrapper.syncClient.batchWriteRow(batchWriteRequest);
            if(response!=null){
                Logger.debug(TAG,"writeBatch")
            }
        }
    }

}
