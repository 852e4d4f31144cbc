package dictation.tablestore

import account.LoginManager
import aliyun.AliTableApiWrapper
import b5.d2_2
import b5.e2_2
import b5.g2_2
import b5.h2_2
import b5.i_2
import b5.q2_2
import b5.s2_2
import b5.s_2
import b5.u2_2
import b5.x2_2
import b5.x3_2
import b5.y1_2
import b5.z0_2
import com.solravio.module.dictation.data.model.GEvent
import app.util.Logger2

/**
 * Every row key is the logged-in account's uid followed by the event id, so each method here reads
 * and writes only that account's rows.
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
    suspend fun queryRows(): Iterator<q2_2>{
        val rangeIteratorParameter = g2_2(TABLE_NAME);
        //给定开始主键，范围是包含此行。
        val startBuilder = y1_2.d();
        // Both bounds use the same uid, so the range never reaches another account's rows.
        startBuilder.b(UID_COLUMN,d2_2.n(LoginManager.getAccount()?.uid));
        startBuilder.b(ID_COLUMN, d2_2.f);
        rangeIteratorParameter.n0(startBuilder.c());
        //给定结束主键，范围是不包含此行。
        val endBuilder = y1_2.d();
        endBuilder.b(UID_COLUMN,d2_2.n(LoginManager.getAccount()?.uid));
        endBuilder.b(ID_COLUMN, d2_2.e);
        rangeIteratorParameter.l0(endBuilder.c());

        rangeIteratorParameter.S(1);
        return AliTableApiWrapper.syncClient.h(rangeIteratorParameter);
    }

    /**
     * 将行数据转为实体
     */
    fun rowToEvent(row: q2_2):GEvent{
        val event = GEvent();
        // The id is taken from the primary key, not from the attribute loop below.
        val id = row.f0().g(ID_COLUMN).g().d();
        event.eventId = id;
        // Columns with any other name are ignored; fields whose column is absent keep their GEvent
        // defaults.
        for(column in row.e()){
            when(column.d()){
                NAME_COLUMN-> {
                    event.title.trim()
                }
                TIME_IN_MILLIS_COLUMN -> {
                    event.time = column.g().g();
                }
                TYPE_COLUMN -> {
                    // The type is stored as a long (see buildInsertRequest), so it is narrowed
                    // back to Int here; values outside the Int range would wrap.
                    event.kind = column.g().g().toInt()
                }
            }
        }
        return event;
    }
    /***
     * 创建删除请求
     */
    fun buildDeleteRequest(event: GEvent): s2_2 {
        val deleteBuilder = y1_2.d();
        deleteBuilder.b(UID_COLUMN, d2_2.n(LoginManager.getAccount()?.uid));
        // This uses the same key layout as the insert and update builders, so a delete built from
        // the same event targets the same row.
        deleteBuilder.b(ID_COLUMN, d2_2.m(event.eventId));
        return s2_2(TABLE_NAME, deleteBuilder.c())
    }

    /***
     * 创建插入请求
     */
    fun buildInsertRequest(event: GEvent): u2_2 {
        // 构造主键
        val insertPrimaryKeyBuilder = y1_2.d();
        insertPrimaryKeyBuilder.b(UID_COLUMN, d2_2.n(LoginManager.getAccount()?.uid));
        insertPrimaryKeyBuilder.b(ID_COLUMN, d2_2.m(event.eventId));
        val primaryKey = insertPrimaryKeyBuilder.c();

        val rowChange = u2_2(TABLE_NAME, primaryKey);
        // The kind is widened to a long here and narrowed back with toInt in rowToEvent.
        rowChange.t(TYPE_COLUMN, s_2.x(event.kind.toLong()));
        rowChange.t(TIME_IN_MILLIS_COLUMN, s_2.x(event.time));
        rowChange.t(NAME_COLUMN,s_2.y(event.title))
        return rowChange;
    }
    /***
     * 创建更新请求
     */
    fun buildUpdateRequest(event: GEvent): x2_2 {
        //构造主键
        val updatePrimaryKeyBuilder = y1_2.d();
        updatePrimaryKeyBuilder.b(UID_COLUMN, d2_2.n(LoginManager.getAccount()?.uid));
        updatePrimaryKeyBuilder.b(ID_COLUMN, d2_2.m(event.eventId));
        val primaryKey = updatePrimaryKeyBuilder.c();
        val rowChange = x2_2(TABLE_NAME, primaryKey);
        rowChange.D(TYPE_COLUMN, s_2.x(event.kind.toLong()));
        rowChange.D(TIME_IN_MILLIS_COLUMN, s_2.x(event.time));
        rowChange.D(NAME_COLUMN,s_2.y(event.title));
        return rowChange;
    }


    /**
     * 插入事件
     */
    suspend fun insert(event: GEvent){
        // 构造请求
        val insertRequest = e2_2(buildInsertRequest(event));
        // 执行操作
        AliTableApiWrapper.syncClient.q(insertRequest)?.apply {
            Logger2.debug(TAG,this.h()?.h().toString())
        }
    }

    /**
     * 检索所有事件
     */
    suspend fun queryAll(): List<GEvent> {
        //设置RangeRowQueryCriteria。
        val c = h2_2(TABLE_NAME);
        //给定开始主键，范围是包含此行。
        val startBuilder = y1_2.d()
        startBuilder.b(UID_COLUMN,d2_2.n(LoginManager.getAccount()?.uid));
        startBuilder.b(ID_COLUMN, d2_2.f)
        c.n0(startBuilder.c())
        //给定结束主键，范围是不包含此行。
        val endBuilder = y1_2.d()
        endBuilder.b(UID_COLUMN,d2_2.n(LoginManager.getAccount()?.uid));
        endBuilder.b(ID_COLUMN, d2_2.e)
        c.l0(endBuilder.c())

        c.S(1)
        val list = mutableListOf<GEvent>()
        // Rows from every page are collected into one list before returning.
        while (true) {
            val response = AliTableApiWrapper.syncClient.M(z0_2(c));

            for (row in response.k()) {
                val s = row.toString()
                Logger2.debug(TAG,s)
                list.add(rowToEvent(row))
            }
            // 没有下一页时结束分页读取
            if (response.i() == null) {
                break;
            }
            // The next page starts where this one stopped; the end key stays unchanged.
            c.n0(response.i())
        }
        return list
    }
    /**
     * 更新事件
     */
    fun update(event: GEvent) {
        // This runs in a launched coroutine, so it returns before the write finishes and the
        // caller sees no result or error.
        AliTableApiWrapper.getTableStoreClient().launch{
            // 构造主键
            val updatePrimaryKeyBuilder = y1_2.d();
            updatePrimaryKeyBuilder.b(UID_COLUMN, d2_2.n(LoginManager.getAccount()?.uid));
            updatePrimaryKeyBuilder.b(ID_COLUMN, d2_2.m(event.eventId));
            val primaryKey = updatePrimaryKeyBuilder.c();
            val rowChange = x2_2(TABLE_NAME, primaryKey);
            rowChange.D(TYPE_COLUMN, s_2.x(event.kind.toLong()));
            rowChange.D(TIME_IN_MILLIS_COLUMN, s_2.x(event.time));
            rowChange.D(NAME_COLUMN,s_2.y(event.title));
            val updateRowResponse = AliTableApiWrapper.syncClient
                .z(x3_2(rowChange));
            updateRowResponse?.apply {
                Logger2.debug(TAG,this.h()?.h().toString())
            }
        }
    }

    /**
     * 批量请求
     */
    fun writeBatch(
        insertRows: List<u2_2?>?=null,
        updateRows: List<x2_2?>?=null,
        deleteRows: List<s2_2?>?=null
    ){
        // This is also launched without waiting, so callers cannot tell when the batch has been
        // written.
        AliTableApiWrapper.getTableStoreClient().launch {
            // Null lists count as empty, and when there is nothing to write no request is sent.
            if(insertRows.isNullOrEmpty() && updateRows.isNullOrEmpty() && deleteRows.isNullOrEmpty()){
                return@launch
            }
            // Inserts, updates and deletes all go into one batch request.
            val batchWriteRequest = i_2();
            insertRows?.forEach {
                batchWriteRequest.e(it)
            }
            updateRows?.forEach {
                batchWriteRequest.e(it)
            }
            deleteRows?.forEach {
                batchWriteRequest.e(it)
            }
            val response = AliTableApiWrapper.syncClient.R(batchWriteRequest);
            if(response!=null){
                Logger2.debug(TAG,"writeBatch")
            }
        }
    }

}
