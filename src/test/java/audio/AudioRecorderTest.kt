package audio

import android.media.MediaCodecInfo
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec

/**
 * Records a fed tone through ShadowAudioRecord, then converts it with a fake AAC encoder
 * (ShadowMediaCodec) into a file that ShadowMediaMuxer writes.
 */
@RunWith(RobolectricTestRunner::class)
class AudioRecorderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        ShadowMediaCodec.clearCodecs()
    }

    @Test
    fun recordsFedPcmThenEncodesItIntoTheOutputFile() {
        // Half a second of a 440 Hz tone, 16-bit little-endian mono: 16000 bytes.
        val pcm = ByteArray(AudioRecorder.sampleRate) { i ->
            val sample = (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / AudioRecorder.sampleRate)).toInt()
            (if (i % 2 == 0) sample else sample shr 8).toByte()
        }
        val drained = CountDownLatch(1)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var fed = 0

            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                val count = minOf(size, pcm.size - fed)
                if (count == 0) {
                    drained.countDown()
                    Thread.sleep(5)
                }
                System.arraycopy(pcm, fed, data, offset, count)
                fed += count
                return count
            }
        })
        val pcmFile = File(tmp.root, "word.pcm")
        val recorder = AudioRecorder(pcmFile.path)
        assertTrue(recorder.prepare())
        assertTrue(recorder.start())
        assertTrue(drained.await(5, TimeUnit.SECONDS))
        recorder.stop()
        recorder.release()
        assertArrayEquals(pcm, pcmFile.readBytes())

        // The fake encoder keeps its input and puts out 4 bytes per frame of input.
        var configured: MediaFormat? = null
        val received = ByteArrayOutputStream()
        val frame = byteArrayOf(0x21, 0x10, 0x05, 0x00)
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(4096, 64,
            object : ShadowMediaCodec.CodecConfig.Codec {
                override fun process(input: ByteBuffer, output: ByteBuffer) {
                    if (!input.hasRemaining()) return // the end-of-stream buffer
                    received.write(ByteArray(input.remaining()).also { input.get(it) })
                    output.put(frame)
                }

                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                    configured = format
                }
            }))
        val m4a = File(tmp.root, "word.m4a")
        AudioConverter.convert(pcmFile.path, m4a.path, AudioRecorder.sampleRate, AudioRecorder.channels,
            AudioRecorder.bitRate)

        configured!!.let {
            assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC, it.getInteger(MediaFormat.KEY_AAC_PROFILE))
            assertEquals(AudioRecorder.sampleRate, it.getInteger(MediaFormat.KEY_SAMPLE_RATE))
            assertEquals(AudioRecorder.bitRate, it.getInteger(MediaFormat.KEY_BIT_RATE))
        }
        assertArrayEquals(pcm, received.toByteArray())
        // ShadowMediaMuxer writes the samples' bytes only, without MP4 boxes: one 4-byte frame
        // for each 2048 bytes of PCM, 8 frames here.
        assertTrue(m4a.exists())
        assertEquals(8L * frame.size, m4a.length())
    }
}
