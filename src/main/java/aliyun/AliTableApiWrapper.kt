package aliyun

import app.executor.GExecutor
import com.alicloud.openservices.tablestore.SyncClientInterface
import settings.AppSettings
import stubs.tablestore.LocalTableStoreClient

/**
 * The table service's client, and the thread that the writes to it run on.
 */
object AliTableApiWrapper {
    val syncClient: SyncClientInterface by lazy { LocalTableStoreClient.create(AppSettings.tableStorePath) }

    val tableStoreExecutor = TableStoreExecutor()

    class TableStoreExecutor {
        private val executor by lazy { GExecutor.getInstance("TableStore") }

        fun execute(block: () -> Unit) = executor.postAction(block)

        fun launch(block: suspend () -> Unit) = executor.launch(block)
    }
}
