package audio

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.util.Logger
import mediacodec.drainOutput
import mediacodec.queueInputData
import muxer.MediaMuxerWrapper
import muxer.Muxer
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Encodes a raw 16-bit little-endian PCM file as AAC LC in an MP4 container (.m4a), synchronously
 * on the calling thread.
 *
 * The PCM goes into a MediaCodec encoder one AAC frame (1024 samples per channel) at a time through
 * queueInputData, and the encoded frames come out through drainOutput into a MediaMuxerWrapper.
 * Any failure is logged and the output file is deleted, so callers only test that it exists.
 */
object AudioConverter {
    private const val TAG = "AudioConverter"
    private const val SAMPLES_PER_FRAME = 1024
    private const val BYTES_PER_SAMPLE = 2

    /** How long the encoder may go without any output once all input is queued. */
    private const val DRAIN_TIMEOUT_MS = 5000L

    fun convert(input: String, output: String, inputSampleRate: Int, inputChannels: Int, targetBitrate: Int) {
        val done = try {
            encode(File(input), output, inputSampleRate, inputChannels, targetBitrate)
        } catch (e: Exception) { // IOException, IllegalStateException, MediaCodec.CodecException, ...
            Logger.error(TAG, e)
            false
        }
        if (!done) {
            Logger.error(TAG, "convert() failed, $input -> $output")
            File(output).delete()
        }
    }

    private fun encode(input: File, output: String, sampleRate: Int, channels: Int, bitrate: Int): Boolean {
        val frameBytes = SAMPLES_PER_FRAME * channels * BYTES_PER_SAMPLE
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, frameBytes)
        }
        FileInputStream(input).use { stream ->
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            val sink = Sink(codec, MediaMuxerWrapper(output))
            var encoded = false
            try {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                codec.start()
                val frame = ByteArray(frameBytes)
                var queued = 0L
                // Microseconds at byte offset n, e.g. 2048 bytes at 16000 Hz mono give 64000.
                val ptsOf = { n: Long -> n / (channels * BYTES_PER_SAMPLE) * 1_000_000L / sampleRate }
                while (true) {
                    val size = stream.fill(frame)
                    if (size <= 0) break
                    codec.queueInputData(frame, size, ptsOf(queued))
                    queued += size
                    while (sink.drainOnce()) { }
                }
                // A null frame queues the empty buffer that carries BUFFER_FLAG_END_OF_STREAM.
                codec.queueInputData(null, 0, ptsOf(queued))
                var lastOutput = System.currentTimeMillis()
                while (!sink.ended) {
                    if (sink.drainOnce()) {
                        lastOutput = System.currentTimeMillis()
                    } else if (System.currentTimeMillis() - lastOutput > DRAIN_TIMEOUT_MS) {
                        Logger.error(TAG, "encode() no end of stream from the encoder")
                        return false
                    } else {
                        Thread.sleep(1)
                    }
                }
                encoded = sink.samples > 0
            } finally {
                encoded = sink.close() && encoded
            }
            return encoded
        }
    }

    /** Fills [buffer] as far as the stream allows; returns the byte count, 0 at its end. */
    private fun InputStream.fill(buffer: ByteArray): Int {
        var count = 0
        while (count < buffer.size) {
            val read = read(buffer, count, buffer.size - count)
            if (read < 0) break
            count += read
        }
        return count
    }

    /** Takes the encoder's output into the muxer: the track at the format change, then samples. */
    private class Sink(private val codec: MediaCodec, private val muxer: Muxer) {
        private var track = -1
        private var progressed = false
        var ended = false
            private set
        var samples = 0
            private set

        /**
         * Takes at most one output buffer or format change; returns false when there was none.
         * End of stream goes in with the input, so signalEndOfInputStream (for Surface input only)
         * must not be called: signalEndOfStream is passed as false, which also makes drainOutput
         * return at INFO_TRY_AGAIN_LATER instead of waiting there (encode's loop does the waiting).
         */
        fun drainOnce(): Boolean {
            progressed = false
            codec.drainOutput(
                signalEndOfStream = false,
                onOutputFormatChanged = ::onFormat,
                onBufferAvailable = ::onBuffer,
                hasSignaledEndOfStream = true
            )
            return progressed
        }

        private fun onFormat() {
            progressed = true
            check(track < 0) { "output format changed twice" }
            track = muxer.addTrack(codec.outputFormat)
            muxer.start()
        }

        private fun onBuffer(data: ByteBuffer, info: MediaCodec.BufferInfo) {
            progressed = true
            // The codec config (csd-0) already came with the output format.
            if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                check(track >= 0) { "encoded data before the output format" }
                muxer.writeSampleData(track, data, info)
                samples++
            }
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                ended = true
            }
        }

        /** Frees the codec and the muxer; returns false when the muxer did not stop cleanly. */
        fun close(): Boolean {
            try {
                codec.stop()
            } catch (e: IllegalStateException) {
                Logger.error(TAG, e)
            }
            codec.release()
            var stopped = false
            try {
                // MediaMuxer.stop throws when no sample was written; the file is dropped then.
                if (track >= 0) muxer.stop()
                stopped = track >= 0
            } catch (e: IllegalStateException) {
                Logger.error(TAG, e)
            }
            muxer.release()
            return stopped
        }
    }
}
