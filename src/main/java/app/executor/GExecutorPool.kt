package app.executor

import app.util.Logger
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object GExecutorPool {

    const val TAG = "GExecutorPool"

    /**
     * After [KEEP_ALIVE_SECONDS] idle seconds, idle threads will be collected, excluding Core Thread
     */
    private const val CORE_POOL_SIZE = 1
    /**
     * With a SynchronousQueue nothing is buffered: each task needs an idle or new thread, up to 20
     * at once.
     */
    private const val MAX_POOL_SIZE = 20
    /**
     * Thread count of the overflow pool, built on the first rejection.
     */
    private const val OVERFLOW_POOL_SIZE = 5
    private const val KEEP_ALIVE_SECONDS = 3L

    /**
     * Both pools share this factory, so thread numbers keep rising across them.
     */
    private val threadFactory = object : ThreadFactory {
        private val counter = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "GExecutorPool #${counter.getAndIncrement()}")
        }
    }

    private var overflowPool: ThreadPoolExecutor? = null
    private var overflowQueue: LinkedBlockingQueue<Runnable>? = null
    /**
     * Runs when all 20 threads are busy, and hands the task to the overflow pool instead of
     * dropping it.
     */
    private val rejectedHandler = object : RejectedExecutionHandler {
        override fun rejectedExecution(r: Runnable, executor: ThreadPoolExecutor) {
            Logger.log(TAG, "Exceeded ThreadPoolExecutor pool size")
            synchronized(this) {

                // Built once under the lock. Its unbounded queue makes overflow tasks wait rather
                // than be rejected again.
                if (overflowPool == null) {
                    overflowQueue = LinkedBlockingQueue()
                    overflowPool =
                        ThreadPoolExecutor(
                            OVERFLOW_POOL_SIZE, OVERFLOW_POOL_SIZE,
                            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, overflowQueue!!,
                            threadFactory
                        )
                    // Lets even the five core threads exit after 3 idle seconds.
                    overflowPool?.run { allowCoreThreadTimeOut(true) }
                }
            }

            overflowPool?.run {
                execute(r)
            }
        }
    }

    private var primaryExecutor: Executor? = null

    /**
     * The work queue handed the task, if the number of threads currently ranked less than the Core Thread, create a new thread to perform tasks
     * If larger than the Core Thread, then the task is submitted to the SynchronousQueue
     * If the task is obtained from the queue submitted by a Reject, then a new thread is created to perform
     * If the task is successfully executed, then by keepAliveTime condition, terminating non Core thread
     */
    init {
        // Starts with one core thread. The rest are created on demand and end after
        // KEEP_ALIVE_SECONDS idle.
        primaryExecutor = ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS, SynchronousQueue<Runnable>(),
            threadFactory
        ).apply {
            rejectedExecutionHandler = rejectedHandler
        }
    }


}
