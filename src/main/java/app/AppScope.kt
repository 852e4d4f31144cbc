/*
 * Builds the Room database once, lazily and thread-safely, and hands out its DAOs. Work goes
 * either to the single named GExecutor thread or to a supervised IO coroutine scope.
 */
package app

import androidx.room.Room
import app.executor.GExecutor
import com.solravio.lib.base.BaseApp
import com.solravio.module.dictation.data.GDictationDataBase
import dao.GEventDao
import dao.GWordDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Opens the app's one database and runs its work off the main thread: plain tasks and coroutines
 * on the GExecutor thread "AppScope", IO coroutines on Dispatchers.IO.
 */
object AppScope {
    const val DATABASE_NAME = "dictation.db"

    private val executor by lazy { GExecutor.getInstance("AppScope") }
    /**
     * The SupervisorJob keeps one failing launchIo coroutine from cancelling the others.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var database: GDictationDataBase? = null

    fun initialize() {
        // Double-checked locking: the volatile read skips the lock once the database is built, and
        // the second check stops two threads from building two databases.
        if (database == null) synchronized(this) {
            if (database == null) {
                database = Room.databaseBuilder(BaseApp.get(), GDictationDataBase::class.java, DATABASE_NAME).build()
            }
        }
    }

    fun init() = initialize()

    fun eventDao(): GEventDao {
        // Each DAO getter initializes first, so callers need not call init beforehand.
        initialize()
        return database!!.eventDao
    }

    fun gWordDao(): GWordDao {
        initialize()
        return database!!.wordDao
    }

    fun execute(task: Runnable) = executor.post(task)

    fun launchTask(task: () -> Unit) = executor.postAction(task)

    fun launch(block: suspend () -> Unit): Job = executor.launch(block)

    fun launchIo(block: suspend () -> Unit): Job = ioScope.launch { block() }
}
