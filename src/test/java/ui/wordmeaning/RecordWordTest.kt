/*
 * Exercises voice input on the word list screen under Robolectric, with a fake microphone and a
 * fake AAC encoder. setUp clears the database holder, points the app at the stub server, accepts
 * the privacy policy, grants the recording and storage permissions and registers the encoder;
 * tearDown clears both fakes so the next test starts without them. englishList stores a list and
 * its words through the DAOs off the main thread before opening WordsActivity on it, and
 * holdToTalk feeds a set number of sound bytes while the voice button is held. The tests check a
 * stored audio word, the too-short path and recognition of a stored recording.
 */
package ui.wordmeaning

import android.Manifest
import android.content.Intent
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppScope
import app.dictation.check.WordsAdapter
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.word.WordsActivity
import dictation.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import settings.AppSettings
import support.StubServer
import support.offMain
import support.resetAppScope
import support.waitUntil
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordWordTest {
    @Before
    fun setUp() {
        resetAppScope()
        StubServer.use()
        AppSettings.setPrivacyAgreed(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Robolectric has no AAC encoder: this one passes each frame of PCM on as four bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(4096, 64,
            object : ShadowMediaCodec.CodecConfig.Codec {
                override fun process(input: ByteBuffer, output: ByteBuffer) {
                    // The encoder consumes the whole input buffer in one go and writes the same
                    // four bytes for it, while an empty input produces no output.
                    if (input.hasRemaining()) output.put(byteArrayOf(0x21, 0x10, 0x05, 0x00)).also { input.position(input.limit()) }
                }

                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {}
            }))
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        ShadowMediaCodec.clearCodecs()
    }

    private fun englishList(vararg words: GWord): WordsActivity {
        // kind 1 is the English list, matching the add rows in WordsActivityTest.
        val list = GEvent().apply { kind = 1; title = "list"; time = System.currentTimeMillis() }
        // The list is inserted first because each word needs its eventId.
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        // Each word's rowId is then taken from its own insert result.
        words.forEach { it.eventId = list.eventId; it.rowId = offMain { AppScope.gWordDao().insertWord(it) } }
        return Robolectric.buildActivity(WordsActivity::class.java, Intent().putExtra("args_event", list)).setup().get()
    }

    private fun WordsActivity.adapter() = findViewById<RecyclerView>(R.id.recyclerView).adapter as WordsAdapter

    /** Holds the voice button while [bytes] of sound come in, then lets go. */
    private fun WordsActivity.holdToTalk(bytes: Int) {
        var fed = 0
        // The source hands out at most `bytes` in total and then 0 on every read. For example, if
        // the recorder asks for 4096 at a time, 16000 arrives as 4096, 4096, 4096 and 3712, then
        // 0. The 5 ms sleep paces the recording thread.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(5)
                val count = minOf(size, bytes - fed)
                fed += count
                return count
            }
        })
        // The toggle swaps the text input for the voice button, which must be visible before a
        // touch reaches it.
        findViewById<View>(R.id.ivInputToggle).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val button = findViewById<TextView>(R.id.tvInputAudio)
        assertEquals(View.VISIBLE, button.visibility)
        val down = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Advancing the looper clock by 200 ms lets delayed work posted by the press run before
        // the wait for the recording dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // A top-level fragment's parent manager is the activity's manager, which holds the
        // recording dialog.
        waitUntil { supportFragmentManager.fragments[0].parentFragmentManager.findFragmentByTag("AudioRecordingDialogFragment") != null }
        // The finger is lifted only after every byte has been handed out, so the recording covers
        // the whole sound.
        waitUntil { fed >= bytes }
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun holdingTheVoiceButtonRecordsAnAudioWord() {
        val activity = englishList()
        activity.holdToTalk(16000)
        waitUntil { activity.adapter().itemCount == 1 }
        val word = activity.adapter().getWords()[0]
        // wordType 1 is the type an audio word carries, the same value the recognition test
        // inserts.
        assertEquals(1, word.wordType)
        assertTrue(word.voice!!.endsWith(".m4a") && File(word.voice!!).length() > 0)
    }

    @Test
    fun anEmptyRecordingIsTooShort() {
        val activity = englishList()
        // With zero bytes the very first read returns 0, so the recording holds no sound.
        activity.holdToTalk(0)
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("录音时间太短", ShadowToast.getLatestToast().view!!
            .findViewById<TextView>(com.solravio.lib.base.R.id.toast_text).text.toString())
        assertEquals(0, activity.adapter().itemCount)

        // a tap let go at once starts no recording afterwards
        val button = activity.findViewById<TextView>(R.id.tvInputAudio)
        val down = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // waitUntil throws on timeout, and runCatching turns "no dialog within one second" into
        // the failure this test expects.
        val recording = runCatching { waitUntil(1_000) {
            activity.supportFragmentManager.fragments[0].parentFragmentManager.findFragmentByTag("AudioRecordingDialogFragment") != null } }
        assertTrue(recording.isFailure)
    }

    @Test
    fun aRecordedWordIsRecognizedToItsText() {
        val wav = File.createTempFile("word", ".wav")
        // espeak-ng must be installed; an exit code of 0 means the wav file was written.
        assertEquals(0, ProcessBuilder("espeak-ng", "-v", "en-us", "-w", wav.path, "apple").start().waitFor())
        val activity = englishList(GWord().apply { wordType = 1; voice = wav.path; createTime = 1 })
        waitUntil { activity.adapter().itemCount == 1 }
        // A fixed measure and layout makes the RecyclerView create its view holders; otherwise the
        // lookup below returns null.
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView).also { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the recognize item instead of tapping the
        // menu.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menuRecognize))
        // 30 seconds leaves room for the recognition round trip through the stub server.
        waitUntil(30_000) { activity.adapter().getWords().firstOrNull()?.text == "apple" }
    }
}
