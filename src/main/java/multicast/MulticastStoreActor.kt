/*
 * Runs an actor that takes messages from a rendezvous channel and handles them one at a time in a
 * coroutine launched in the given scope. send suspends until the loop takes the message. close
 * sends the shared sentinel and waits on closeSignal. shutdown runs its body at most once, guarded
 * by closed, whether the sentinel arrives or the flow completes.
 */
package multicast

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Handles the messages sent to it one at a time in the given scope; [close] sends [sentinel] to shut it down.
 */
abstract class MulticastStoreActor<T : Any>(scope: CoroutineScope) {

    companion object Sentinels {
        val sentinel = Any()
    }

    val channel = Channel<Any>()
    val closeSignal = CompletableDeferred<Unit>()
    val closed = AtomicBoolean(false)

    init {
        channel
            .receiveAsFlow()
            .onEach {
                // An identity check against the shared object, so no message of type T can be
                // mistaken for it.
                if (it === sentinel) {
                    shutdown()
                } else handleMessage(it as T)
            }
            .onCompletion { shutdown() }
            .launchIn(scope)
    }

    abstract suspend fun handleMessage(msg: T)

    /**
     * Optional shutdown operations.
     */
    open fun onShutdown() {}

    fun shutdown() {
        // Only the first caller to flip closed runs onShutdown, and the channel is closed and
        // closeSignal completed even if onShutdown throws.
        if (closed.compareAndSet(false, true)) {
            try {
                onShutdown()
            } finally {
                channel.close()
                closeSignal.complete(Unit)
            }
        }
    }

    suspend fun close() {
        channel.send(sentinel)
        closeSignal.await()
    }

    suspend fun send(msg: T) {
        channel.send(msg)
    }
}
