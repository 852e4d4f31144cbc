/*
 * Forwards each value a flow emits into the wrapped SendChannel.
 */
package flow

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

@InternalCoroutinesApi
class ChannelCollector<T>(private val channel: SendChannel<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Suspends emit while the channel cannot accept the value.
        channel.send(value)
    }
}
