package audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import app.util.Logger
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Records raw 16-bit PCM from the microphone into the file at [path], at [sampleRate] Hz with
 * [channels] channel(s), on a writer thread of its own.
 *
 * Call prepare, start, stop and release in that order. Each step that cannot go on is logged and
 * leaves the recorder idle instead of throwing; the file is complete once stop returns. The
 * RECORD_AUDIO permission must be granted beforehand.
 */
class AudioRecorder(private val path: String) {
    private var record: AudioRecord? = null
    private var writer: Thread? = null
    private var bufferSize = 0

    /** Cleared by stop; the writer thread checks it between reads. */
    @Volatile
    private var recording = false

    /**
     * Creates the AudioRecord. Returns false, with nothing held, when the device cannot record in
     * this format or the permission is missing.
     */
    fun prepare(): Boolean {
        release()
        val minSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL_MASK, ENCODING)
        if (minSize <= 0) {
            Logger.error(TAG, "prepare() getMinBufferSize = $minSize")
            return false
        }
        // At least 100 ms per read, e.g. 3200 bytes at 16000 Hz mono.
        bufferSize = maxOf(minSize, sampleRate * channels * BYTES_PER_SAMPLE / 10)
        val created = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL_MASK, ENCODING, bufferSize * 2)
        } catch (e: Exception) { // IllegalArgumentException, or SecurityException without permission
            Logger.error(TAG, e)
            return false
        }
        if (created.state != AudioRecord.STATE_INITIALIZED) {
            Logger.error(TAG, "prepare() AudioRecord not initialized, state = ${created.state}")
            created.release()
            return false
        }
        record = created
        return true
    }

    /**
     * Starts recording and the writer thread, truncating the file. Returns false, writing nothing,
     * when prepare did not succeed or the microphone does not start (e.g. another app holds it).
     */
    fun start(): Boolean {
        val rec = record ?: return false.also { Logger.error(TAG, "start() without prepare()") }
        if (writer != null) return true
        val out = try {
            FileOutputStream(path)
        } catch (e: IOException) {
            Logger.error(TAG, e)
            return false
        }
        try {
            rec.startRecording()
        } catch (e: IllegalStateException) {
            Logger.error(TAG, e)
        }
        if (rec.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            Logger.error(TAG, "start() recordingState = ${rec.recordingState}")
            out.close()
            return false
        }
        recording = true
        writer = Thread({ writeLoop(rec, out) }, "AudioRecorder").apply { start() }
        return true
    }

    /** Stops recording; returns once the writer has written its last read and closed the file. */
    fun stop() {
        val thread = writer ?: return
        recording = false
        // A blocking read returns within one buffer (about 100 ms), then the loop sees the flag.
        thread.join()
        writer = null
        try {
            record?.stop()
        } catch (e: IllegalStateException) {
            Logger.error(TAG, e)
        }
    }

    /** Stops first if still recording, then frees the AudioRecord. The file is kept. */
    fun release() {
        stop()
        record?.release()
        record = null
    }

    private fun writeLoop(rec: AudioRecord, out: OutputStream) {
        val buffer = ByteArray(bufferSize)
        try {
            out.use {
                while (recording) {
                    val read = rec.read(buffer, 0, buffer.size)
                    if (read > 0) {
                        it.write(buffer, 0, read)
                    } else if (read < 0) { // ERROR_INVALID_OPERATION, ERROR_DEAD_OBJECT, ...
                        Logger.error(TAG, "read() = $read, recording ends")
                        break
                    }
                }
            }
        } catch (e: IOException) {
            Logger.error(TAG, e)
        }
    }

    companion object {
        private const val TAG = "AudioRecorder"

        /** Sample rate of the recorded PCM, in Hz. */
        const val sampleRate = 16000

        /** Channel count of the recorded PCM (mono). */
        const val channels = 1

        /** AAC bitrate, in bits per second, that the converter is given for these recordings. */
        const val bitRate = 64000

        private const val CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val BYTES_PER_SAMPLE = 2
    }
}
