/*
 * Plays a stream of PCM chunks through a VitsPlayer as an RxJava Flowable operator, emitting no
 * items downstream, only completion or error. apply wraps each downstream subscriber in
 * AudioTrackOperator, whose onSubscribe creates the player and gives downstream a Subscription
 * that forwards requests and cancellation upstream. Each onNext writes one chunk to the player,
 * and onComplete, onError and cancel each stop the player with onPlayerStop and release it. The
 * player and the upstream subscription are fields of the outer operator, so all subscribers
 * created from one instance share them.
 */
package com.solravio.lib.vits.tts

import android.media.AudioFormat
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import io.reactivex.FlowableOperator

class RxAudioTrackOperator(
    private val rateInHz: Int,
    private val format: Int = AudioFormat.ENCODING_PCM_16BIT,
    private val onPlayerStop: (() -> Unit)? = null
) : FlowableOperator<Void, ShortArray> {

    companion object {
        private const val TAG = "RxAudioTrackOperator"

    }

    /**
     * A second subscription through the same operator instance overwrites this player and the
     * upstream subscription below.
     */
    private var audioTrackPlayer: VitsPlayer? = null
    private var upStream: Subscription? = null

    override fun apply(subscriber: Subscriber<in Void>): Subscriber<in ShortArray> {
        return AudioTrackOperator(subscriber)
    }

    inner class AudioTrackOperator(private val downStream: Subscriber<in Void>) : Subscriber<ShortArray> {

        override fun onComplete() {
            audioTrackPlayer?.stop(onPlayerStop)
            audioTrackPlayer?.release()
            downStream.onComplete()
        }


        override fun onError(t: Throwable) {
            audioTrackPlayer?.stop(onPlayerStop)
            audioTrackPlayer?.release()
            downStream.onError(t)
        }

        override fun onSubscribe(s: Subscription) {
            upStream = s
            // The player's callback completes downstream by itself, separately from the upstream
            // onComplete path.
            audioTrackPlayer = VitsPlayer(rateInHz, format = format, callback = { downStream.onComplete() })
            // 下游的请求和取消转发给上游
            downStream.onSubscribe(object : Subscription {
                // Demand passes through unchanged, so downstream alone paces how many chunks
                // upstream sends.
                override fun request(n: Long) {
                    upStream?.request(n)
                }

                // A cancelled stream reaches neither onComplete nor onError, so the player is
                // stopped and released here.
                override fun cancel() {
                    upStream?.cancel()
                    audioTrackPlayer?.stop(onPlayerStop)
                    audioTrackPlayer?.release()
                }
            })
        }

        override fun onNext(t: ShortArray) {
            // The safe call drops any chunk that arrives before onSubscribe has created a player.
            audioTrackPlayer?.writeShortArray(t)
        }
    }
}
