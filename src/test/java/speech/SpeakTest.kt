/*
 * Robolectric tests for speaking a word from a word list through its long-press menu, checked
 * against the stub server's request log and the audio track's written bytes. wordList stores a
 * list and its words and opens it; speak lays out the rows, long-presses one and fires the menu's
 * speak item; ttsRequest finds the speech service query for a text. The tests check the voice and
 * speech_rate for each list kind, the settings-chosen speaker and the speed. They also check that
 * a word with a pronunciation URL plays that recording at the chosen speed instead of calling the
 * speech service, and that speech goes on after a word fails. VoiceOwnerMgr.speed and the
 * ExoSpeaker state listener are global, and the tests set them directly.
 */
package speech

import android.content.Intent
import android.os.Looper
import android.widget.PopupMenu
import android.widget.RadioButton
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.AppScope
import app.dictation.check.WordsAdapter
import app.settings.ui.SettingsFragment
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.main.MainActivity
import com.solravio.module.dictation.module.word.WordsActivity
import dictation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowPopupMenu
import settings.AppSettings
import support.StubServer
import support.offMain
import support.resetAppScope
import support.waitUntil

@RunWith(RobolectricTestRunner::class)
class SpeakTest {
    @Before
    fun setUp() {
        resetAppScope()
        StubServer.use()
        StubServer.reset()
        AppSettings.setPrivacyAgreed(true)
    }

    private fun wordList(kind: Int, vararg texts: String): WordsActivity {
        val list = GEvent().apply { this.kind = kind; title = "list"; time = System.currentTimeMillis() }
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        // Each word's createTime is its vararg index, which keeps the words in the given order.
        texts.forEachIndexed { i, text ->
            offMain { AppScope.gWordDao().insertWord(GWord().apply { eventId = list.eventId; this.text = text; createTime = i.toLong() }) }
        }
        return Robolectric.buildActivity(WordsActivity::class.java, Intent().putExtra("args_event", list)).setup().get()
    }

    private fun WordsActivity.speak(text: String) {
        val rows = findViewById<RecyclerView>(R.id.recyclerView).also { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
        // An unknown text gives -1, which finds no holder and fails at the !!.
        val position = (rows.adapter as WordsAdapter).getWords().indexOfFirst { it.text == text }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The shadow popup is never shown, so its click listener is called directly with the speak
        // item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menuSpeak))
    }

    private fun ttsRequest(text: String) = StubServer.requests("/stream/v1/tts")
        .map { it.getAsJsonObject("query") }.lastOrNull { it.get("text").asString == text }

    @Test
    fun speakAsksTheSpeechServiceForTheTextInTheChosenVoice() {
        val english = wordList(1, "zzyzx")
        waitUntil { (english.findViewById<RecyclerView>(R.id.recyclerView).adapter as WordsAdapter).itemCount == 1 }
        english.speak("zzyzx")
        waitUntil { ttsRequest("zzyzx") != null }
        // A kind 1 list at the default speed asks for "ava" with speech_rate "0".
        assertEquals("ava", ttsRequest("zzyzx")!!.get("voice").asString)
        assertEquals("0", ttsRequest("zzyzx")!!.get("speech_rate").asString)

        val chinese = wordList(0, "春天")
        waitUntil { (chinese.findViewById<RecyclerView>(R.id.recyclerView).adapter as WordsAdapter).itemCount == 1 }
        chinese.speak("春天")
        waitUntil { ttsRequest("春天") != null }
        assertEquals("sijia", ttsRequest("春天")!!.get("voice").asString)

        // the English speaker chosen through the Profile tab's row, and a faster speed
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab id comes from app.R, unlike the list ids, which come from dictation.R.
        main.findViewById<android.view.View>(app.R.id.tab_profile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The settings fragment sits inside another fragment's child manager, and exactly one must
        // exist.
        val settings = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<SettingsFragment>().single()
        settings.findPreference<Preference>(SettingsFragment.SPEAKER_VOICE_KEY)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = settings.childFragmentManager.findFragmentByTag("SpeakerVoiceDialogFragment")!!.requireView()
        dialog.findViewById<RadioButton>(res.R.id.rbSpeakerEnglish).performClick()
        dialog.findViewById<RadioButton>(res.R.id.zh1Option).performClick()
        // The speed is set directly rather than through the dialog. The assert below shows that 2×
        // is sent as "500".
        VoiceOwnerMgr.speed = 2f

        // Clearing the log matters because the earlier "zzyzx" request would otherwise satisfy the
        // wait at once.
        StubServer.reset()
        english.speak("zzyzx")
        waitUntil { ttsRequest("zzyzx") != null }
        assertEquals("andy", ttsRequest("zzyzx")!!.get("voice").asString)
        assertEquals("500", ttsRequest("zzyzx")!!.get("speech_rate").asString)
    }

    /** Speaks [text] and returns the bytes that reached the audio track once playback ended. */
    private fun WordsActivity.playedBytes(text: String): Int {
        var bytes = 0
        var ended = false
        // Counts every byte written to any AudioTrack while the listener is registered.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> bytes += data.size }
        ShadowAudioTrack.addAudioDataListener(listener)
        // The finally block clears this listener and the audio listener, so neither leaks into the
        // next call.
        ExoSpeaker.setStateListener { state, _ -> if (state == ExoSpeaker.STATE_COMPLETED) ended = true }
        try {
            speak(text)
            waitUntil { ended }
        } finally {
            ExoSpeaker.setStateListener(null)
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
        return bytes
    }

    @Test
    fun aWordWithAPronunciationUrlPlaysThatUrlAtTheChosenSpeed() {
        val english = wordList(1, "apple")
        // the list's first load looks the word's details up, its pronunciation URLs among them
        waitUntil { (english.findViewById<RecyclerView>(R.id.recyclerView).adapter as WordsAdapter).getWords().firstOrNull()?.usPhoneticUrl != null }
        val normal = english.playedBytes("apple")
        // The recording is fetched with the US accent, and no speech service request is made.
        assertTrue(StubServer.requests("/speech").any { it.getAsJsonObject("query").get("accent").asString == "us" })
        assertEquals(null, ttsRequest("apple"))

        // at half speed the recording lasts twice as long
        VoiceOwnerMgr.speed = 0.5f
        val slow = english.playedBytes("apple")
        // Half speed should roughly double the played bytes, and 1.8× to 2.2× allows for buffering
        // slack. The message shows both counts.
        assertTrue("$normal bytes at 1x, $slow at 0.5x", slow > normal * 1.8 && slow < normal * 2.2)
    }

    @Test
    fun speakingGoesOnAfterAWordThatCouldNotPlay() {
        val english = wordList(1, "quokka")
        val words = { (english.findViewById<RecyclerView>(R.id.recyclerView).adapter as WordsAdapter).getWords() }
        waitUntil { words().size == 1 }
        // a recorded word whose file is gone, as after a restore on another phone
        val listId = words()[0].eventId
        // This word has wordType 1 and a voice path to a file that does not exist.
        offMain { AppScope.gWordDao().insertWord(GWord().apply { eventId = listId; wordType = 1; text = "gone"; voice = "/sdcard/gone.m4a"; createTime = 5 }) }
        waitUntil { words().size == 2 }
        // The missing file is spoken without waiting, so the next word is spoken right after it.
        english.speak("gone")

        // the speech service out of reach for one word, then back
        var failed = false
        // The error listener is set before the service is redirected, so the failure cannot be
        // missed.
        ExoSpeaker.setStateListener { state, _ -> if (state == ExoSpeaker.STATE_ERROR) failed = true }
        AppSettings.serviceUrl = "http://127.0.0.1:9/"
        english.speak("quokka")
        // A longer timeout gives the refused connection time to report STATE_ERROR.
        waitUntil(30_000) { failed }
        ExoSpeaker.setStateListener(null)
        // The stub server is restored, and the same word must now produce a speech service
        // request.
        StubServer.use()
        english.speak("quokka")
        waitUntil { ttsRequest("quokka") != null }
    }
}
