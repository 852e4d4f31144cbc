/*
 * Turns a stream of synthesis chunks into one audio file and emits that file downstream. On
 * subscribe, the inner subscriber deletes any existing file and opens a fresh one. Each chunk is
 * then appended as 16-bit samples in the chosen byte order. On completion the file is closed,
 * emitted once and the stream completed; on error it is closed and the error forwarded.
 */
package app.vits

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import logging.Logger;

import model.Vits2Messages;

import io.reactivex.FlowableOperator;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

class Vits2FileOperator(
    private val file: File,
    private val littleEndian: Boolean = true
) : FlowableOperator<File, Vits2Messages.SynthesisChunk> {

    override fun apply(subscriber: Subscriber<in File>): Subscriber<in Vits2Messages.SynthesisChunk> {
        return Vits2FileSubscriber(file, subscriber)
    }

    private inner class Vits2FileSubscriber(
        private val file: File,
        private val downstream: Subscriber<in File>
    ) : Subscriber<Vits2Messages.SynthesisChunk> {

        private var upstream: Subscription? = null

        private var output: RandomAccessFile? = null

        // Recreates the target file once and keeps it open for writing.
        private fun openOutput() {
            if (output != null) return
            if (file.exists()) {
                file.delete()
            }
            file.parentFile?.mkdirs()
            output = RandomAccessFile(file, "rw")
        }

        // Appends the first `count` samples as 16-bit values in the configured byte order.
        override fun onNext(t: Vits2Messages.SynthesisChunk) {
            // Each value is narrowed to Short; sampleCount must not exceed the list size, or
            // ints[it] throws.
            val ints = t.outStreamList.map { it.toShort() }.toShortArray()
            val count = t.sampleCount
            val zeroCount = ints.take(count).count { it == 0.toShort() }
            Logger.log(TAG, "zeroCount = $zeroCount, count = $count")
            // Two bytes per sample: a count of 3 gives a 6-byte buffer, and sample 0x0102 is
            // written as 02 01 when littleEndian is true.
            val bytes = ByteBuffer.allocate(count * 2).order(
                if (littleEndian) ByteOrder.LITTLE_ENDIAN else ByteOrder.BIG_ENDIAN
            ).apply {
                repeat(count) {
                    putShort(ints[it])
                }
            }.array()
            // Writes start at the file's current position, so each chunk lands after the previous
            // one.
            output?.write(bytes)
        }

        override fun onError(t: Throwable) {
            Logger.log(TAG, "upstream onError")
            output?.close()
            downstream.onError(t)
        }

        override fun onComplete() {
            Logger.log(TAG, "upstream onComplete")
            output?.close()
            // The file is emitted even when no chunk arrived, as the empty file created in
            // onSubscribe.
            downstream.onNext(file)
            downstream.onComplete()
        }

        override fun onSubscribe(s: Subscription) {
            upstream = s
            // Opened before downstream gets the subscription, so chunks emitted at once on its
            // first request are written too.
            openOutput()
            // Because upstream's subscription is handed on unchanged, downstream requests for
            // files are counted as requests for chunks.
            downstream.onSubscribe(s)
        }
    }

    private companion object {

        private const val TAG = "RxVits2FileOperator"
    }
}
