/*
 * Runs work on one HandlerThread per executor, as Runnables posted to its Handler or as coroutines
 * whose dispatcher posts each resumed block to that Handler. Instances come from a lazily built
 * shared executor, a name-keyed cache, or create, which makes a new numbered thread on every call.
 * shutdown cancels the job, drops queued messages and quits the looper.
 */
package app.executor

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class GExecutor private constructor(name: String) {

    companion object {
        const val TAG: String = "GExecutor"

        private val instanceCounter = AtomicInteger(0)
        private val lazyInstance by lazy { GExecutor("GExecutor-public") }
        fun getInstance(): GExecutor {
            return lazyInstance
        }

        private val named = HashMap<String, GExecutor>()

        /**
         * One shared executor per name.
         */
        fun getInstance(name: String): GExecutor = synchronized(named) {
            // The map key is the bare name, but the thread name gets the shared counter, e.g. "io"
            // on the first create ever becomes "GExecutor-io-0".
            named.getOrPut(name) { create(name) }
        }

        fun create(name: String): GExecutor {
            return GExecutor("GExecutor-$name-${instanceCounter.getAndIncrement()}")
        }
    }

    private val job = Job()
    private val mutex by lazy(MutexProvider)

    private val thread: HandlerThread = HandlerThread(name)

    init {
        thread.start()

        // 等待子线程启动，确保thread.looper的初始化
        while (!thread.isAlive) {

        }
    }

    /**
     * Must come after init, because getLooper returns null for a thread that was never started.
     */
    val handler: Handler = Handler(thread.looper)

    // Runs every dispatched coroutine block on the handler thread
    private val dispatcher = object : CoroutineDispatcher() {
        // Every coroutine resume is queued here, so all of this executor's coroutines run one at a
        // time on its thread.
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            handler.post(block)
        }
    }
    private val scope = CoroutineScope(job + dispatcher)

    fun clearPendingCallbacks() {
        // This also drops continuations that the dispatcher has already posted, because they share
        // this queue.
        handler.removeCallbacksAndMessages(null)
    }

    fun shutdown() {
        // coroutine
        job.cancel()
        // handler
        handler.removeCallbacksAndMessages(null)
        thread.quit()
    }

    fun launch(block: suspend (() -> Unit)): Job {
        return scope.launch { block() }
    }

    fun launchSerial(block: suspend (() -> Unit)): Job {
        return scope.launch {
            // Serial blocks wait for each other even across suspensions; plain launch blocks do
            // not take this lock.
            mutex.withLock {
                block()
            }
        }
    }

    fun post(task: Runnable) {
        handler.post(task)
    }


    fun postAction(action: (() -> Unit)?) {
        handler.post {
            action?.invoke()
        }
    }

}
