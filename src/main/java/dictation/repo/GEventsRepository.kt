/*
 * Keeps GEvent records in a local DAO from AppScope and syncs them with a cloud table through
 * TSGEventDao. Single-row reads and inserts run as Runnables on AppScope.execute, and their
 * suspend wrappers use suspendCoroutine so the caller resumes when the task calls
 * continuation.resume. Upload compares local and cloud rows by eventId to build put, update and
 * delete batches. Download reads every cloud row and then replaces the local table with them.
 */
package dictation.repo

import androidx.lifecycle.LiveData
import app.AppScope
import app.util.Logger
import com.alicloud.openservices.tablestore.model.RowDeleteChange
import com.alicloud.openservices.tablestore.model.RowPutChange
import com.alicloud.openservices.tablestore.model.RowUpdateChange
import com.solravio.module.dictation.data.model.GEvent
import dictation.tablestore.TSGEventDao
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object GEventsRepository {
    const val LOG_TAG = "GEventsRepository"

    /**
     * Runs the first time the object is accessed, so AppScope is initialized before any method
     * below calls eventDao.
     */
    init {
        AppScope.initialize()
    }

    fun getAllEvents(): LiveData<List<GEvent>> {
        return AppScope.eventDao().observeAll()
    }

    // 在 AppScope 中按 id 查询本地数据
    private class GetEventByIdTask(private val id: Long, private val continuation: Continuation<GEvent?>): Runnable {
        override fun run() {
            val event = AppScope.eventDao().getById(id)
            Logger.log(LOG_TAG, "getEventById: $event")
            // Resuming here hands the result back to the suspended getEventById caller, which then
            // continues on its own dispatcher.
            continuation.resume(event)
        }
    }
    suspend fun getEventById(id: Long): GEvent? {
        return suspendCoroutine { continuation ->
            AppScope.execute(GetEventByIdTask(id, continuation))
        }
    }

    // 在 AppScope 中插入本地数据，并写回生成的 id
    private class InsertEventTask(private val event: GEvent, private val continuation: Continuation<GEvent?>): Runnable {
        override fun run() {
            val id = AppScope.eventDao().insert(event)
            // The generated id is written into the caller's own instance, and that same object is
            // returned.
            event.eventId = id
            continuation.resume(event)
        }
    }
    suspend fun insertEvent(event: GEvent): GEvent? {
        return suspendCoroutine { continuation ->
            AppScope.execute(InsertEventTask(event, continuation))
        }
    }

    /**
     * Returns immediately without suspending, so the row may still exist when the caller
     * continues.
     */
    fun deleteEvent(id: Long) {
        AppScope.execute { AppScope.eventDao().deleteById(id) }
    }

    // 把本地数据同步到云端：本地有远程没有的新增，两边不同的更新，远程有本地没有的删除
    suspend fun uploadAllEvents(): Int {
        // statementPuts 新增到云端，statementUpdates 更新云端，statementDeletes 删除云端
        // 本地没有数据时返回 1
        val localEvents = AppScope.eventDao().getAll()
        // Because of this early return, an empty local table never removes rows from the cloud.
        if (localEvents.isEmpty()) {
            // 本地没有数据，不做上传
            return 1
        }

        // Unlike the two task-based methods, this one calls the DAO and TSGEventDao on whatever
        // dispatcher the caller is using.
        val statementPuts = ArrayList<RowPutChange?>()
        val statementDeletes = ArrayList<RowDeleteChange?>()
        val statementUpdates = ArrayList<RowUpdateChange?>()

        // Every local event matched to a cloud row is removed from this copy, so what remains has
        // no cloud counterpart. For example, with local ids 1, 2, 3 and cloud ids 2, 4: id 2 may
        // be updated, id 4 is deleted, and ids 1 and 3 become puts.
        val eventsToInsert = localEvents.toMutableList() // 指那些本地有，远程没有的

        // 查找远程表中，本地已经有的。还要查找本地没有的，添加到远程表
        val cloudRows = TSGEventDao.queryRows()
        for (row in cloudRows) {
            val event = TSGEventDao.rowToEvent(row)

            // 看本地是否容纳这个远程数据
            var localMatch: GEvent? = null
            for (localEvent in localEvents) {
                if (event.eventId == localEvent.eventId) {
                    localMatch = localEvent
                    break
                }
            }

            if (localMatch != null) {
                // 同时存在本地和远程表中，看看是否有变化
                eventsToInsert.remove(localMatch)
                // Equality is checked with equals, and the update is built from the local copy, so
                // local values overwrite the cloud row.
                if (localMatch != event) {
                    // 数据有变化
                    statementUpdates.add(TSGEventDao.buildUpdateRequest(localMatch))
                }
            } else {
                // 本地没有这条数据，需要从远程表删除
                statementDeletes.add(TSGEventDao.buildDeleteRequest(event))
            }
        }

        // 添加本地比远程多余的，在云端创建
        for (localEvent in eventsToInsert) {
            statementPuts.add(TSGEventDao.buildInsertRequest(localEvent))
        }


        Logger.log(LOG_TAG, "uploadAllEvents, putList = $statementPuts, updateList = $statementUpdates, deleteList = $statementDeletes")
        // All three lists go out in one call, even when some of them are empty.
        TSGEventDao.writeBatch(statementPuts, statementUpdates, statementDeletes)

        // 0 means a batch was sent, as opposed to 1 for an empty local table.
        return 0
    }


    // 从云端下载全部数据，替换本地表中的数据
    suspend fun downloadAllEvents() {
        // 先读完云端数据，再清空本地表并插入，云端读取失败时本地数据保持不变
        val downloadedEvents: MutableList<GEvent> = ArrayList()
        val cloudRows = TSGEventDao.queryRows()
        for (row in cloudRows) {
            downloadedEvents.add(TSGEventDao.rowToEvent(row))
        }

        AppScope.eventDao().deleteAll()
        AppScope.eventDao().insertAll(downloadedEvents)

    }
}
