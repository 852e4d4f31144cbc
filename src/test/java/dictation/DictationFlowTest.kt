/*
 * Runs the dictation screens under Robolectric with real time passing: runUntil idles the main
 * looper in 20 ms steps while real time goes by, so speech playback and the one-second gap between
 * words can advance. Each test resets the app scope and the stub server and stores one kind 0
 * list; addWords stores the words, openWords opens the word list, startDictation taps its menu and
 * builds the dictation activity from the started intent, and dictateAndCheck plays everything and
 * opens the check screen. Marks made on the check screen are read back from the database through
 * flags().
 */
package dictation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.AppScope
import com.google.android.material.card.MaterialCardView
import com.solravio.module.dictation.common.view.stackcard.CardStackView
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.dictation.DictationActivity
import com.solravio.module.dictation.module.dictation.DictationCheckActivity
import com.solravio.module.dictation.module.main.MainActivity
import com.solravio.module.dictation.module.misc.WebViewActivity
import com.solravio.module.dictation.module.word.WordsActivity
import com.suke.widget.SwitchButton
import dictation.ui.DictationCheckFragment
import dictation.ui.DictationSettingsFragment
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings.AppSettings
import speech.ExoSpeaker
import support.StubServer
import support.offMain
import support.resetAppScope

/**
 * Dictation and checking through the screens: the word list starts the dictation, the dictation
 * reads every word through the speaker and opens the check screen, and the marks reach the list.
 */
@RunWith(RobolectricTestRunner::class)
class DictationFlowTest {
    // The speaker's cache outlives a test and a cached word is not asked for again, so the test that
    // looks at the speech requests has words of its own.
    private var texts = listOf("苹果", "香蕉", "西瓜")
    /**
     * Set up with the id insert returned, then passed as the "args_event" extra to the word list
     * and as "args_words_note" to the check screen.
     */
    private lateinit var event: GEvent

    @Before
    fun setUp() {
        resetAppScope()
        StubServer.use()
        StubServer.reset()
        AppSettings.intervalSeconds = 1 // seconds between two words
        event = GEvent().apply { kind = 0; title = "语文"; time = 1_700_000_000_000 }
        event.eventId = offMain { AppScope.eventDao().insert(event) }
    }

    /** Stores [texts] with [flags], the first one newest, so the list shows them in this order. */
    private fun addWords(flags: List<Int> = listOf(0, 0, 0)) = texts.forEachIndexed { i, text ->
        val word = GWord().apply { eventId = event.eventId; this.text = text; createTime = 10L - i; flag = flags[i] }
        offMain { AppScope.gWordDao().insertWord(word) }
    }

    /**
     * Runs the main looper and moves the simulated clock on with the real one: ExoPlayer's playback
     * thread schedules its work by SystemClock, which Robolectric holds still otherwise.
     */
    private fun runUntil(timeoutMs: Long = 60_000, done: () -> Boolean) {
        // The deadline is on the real clock, since the simulated one only moves as far as idleFor
        // pushes it.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // On timeout check() throws an IllegalStateException with "timed out", ending the
            // test.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Waits until [actual] gives [expected], and fails with what it gave last. */
    private fun <T> awaitEquals(expected: T, actual: () -> T) {
        // The timeout is swallowed so that the assertion reports the last value seen instead of
        // "timed out".
        runCatching { runUntil(20_000) { actual() == expected } }
        assertEquals(expected, actual())
    }

    private fun openWords(): Activity {
        val words = Robolectric.buildActivity(WordsActivity::class.java, Intent().putExtra("args_event", event)).setup().get()
        // The word list counts as ready once three rows are bound.
        runUntil { rows(words, R.id.recyclerView).size == 3 }
        return words
    }

    /** The word list's menu item [filter], if any, then its dictation item, which starts the dictation screen. */
    private fun startDictation(words: Activity, filter: Int? = null): DictationActivity {
        // A filter item is clicked before the dictation item so the dictation starts with that
        // filter applied.
        filter?.let { shadowOf(words).clickMenuItem(it) }
        shadowOf(words).clickMenuItem(R.id.menuDictation)
        val intent = shadowOf(words).nextStartedActivity
        return Robolectric.buildActivity(DictationActivity::class.java, intent).setup().get()
    }

    private fun cards(dictation: Activity): List<String> {
        val stack = dictation.findViewById<CardStackView>(R.id.C1)
        // Each child of the card stack is read for its word text, in child order.
        return (0 until stack.childCount).map { stack.getChildAt(it).findViewById<TextView>(R.id.tvWord).text.toString() }
    }

    private fun rows(activity: Activity, listId: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(listId)
        // Only positions with a bound view holder are kept, so the result can be shorter than the
        // adapter's item count.
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun rowTexts(activity: Activity, listId: Int) =
        rows(activity, listId).map { it.findViewById<TextView>(R.id.tvWord).text.toString() }

    private fun flags() = offMain { AppScope.gWordDao().getAllWords() }.associate { it.text to it.flag }

    /** Plays the whole dictation, then opens the check screen from the bottom button. */
    private fun dictateAndCheck(dictation: Activity): Activity {
        // The first tap on n3 starts the dictation and the test treats f9 turning GONE as its end;
        // the second tap on the same button must start the check activity.
        runUntil { cards(dictation).size == 3 }
        dictation.findViewById<ImageView>(R.id.n3).performClick()
        runUntil { dictation.findViewById<TextView>(R.id.f9).visibility == View.GONE }
        dictation.findViewById<ImageView>(R.id.n3).performClick()
        val intent = shadowOf(dictation).nextStartedActivity
        assertEquals(DictationCheckActivity::class.java.name, intent.component?.className)
        val check = Robolectric.buildActivity(DictationCheckActivity::class.java, intent).setup().get()
        // The check screen counts as ready once its three rows are bound.
        runUntil { rows(check, R.id.rv_words).size == 3 }
        return check
    }

    @Test
    fun wordsAreReadInOrderAndTheMarksReachTheErrorsOnlyFilter() {
        texts = listOf("太阳", "月亮", "星星")
        AppSettings.randomOrder = false // in order
        addWords()
        val words = openWords()
        val dictation = startDictation(words)
        val check = dictateAndCheck(dictation)

        assertEquals(texts, cards(dictation))
        // Each speech request carries the word in query.text; comparing sets ignores order and
        // repeats.
        assertEquals(texts.toSet(), StubServer.requests("/stream/v1/tts").map { it.getAsJsonObject("query").get("text").asString }.toSet())
        awaitEquals(texts) { rowTexts(check, R.id.rv_words) }

        val rows = rows(check, R.id.rv_words)
        // The first word is marked incorrect and the others correct, which the database stores as
        // flags 2, 1 and 1.
        rows[0].findViewById<ImageView>(R.id.ivIncorrect).performClick()
        rows[1].findViewById<ImageView>(R.id.ivCorrect).performClick()
        rows[2].findViewById<ImageView>(R.id.ivCorrect).performClick()
        runUntil { flags() == mapOf("太阳" to 2, "月亮" to 1, "星星" to 1) }

        // The errors-only filter must leave only the word flagged 2.
        shadowOf(words).clickMenuItem(R.id.menuErrorOnly)
        awaitEquals(listOf("太阳")) { rowTexts(words, R.id.recyclerView) }
    }

    @Test
    fun shuffledDictationKeepsItsOrderOnTheCheckScreen() {
        AppSettings.randomOrder = true // shuffled
        addWords()
        val dictation = startDictation(openWords())
        val check = dictateAndCheck(dictation)

        // Shuffled cards hold the same words, and the check screen must list them in the cards'
        // order, not the stored one.
        assertEquals(texts.toSet(), cards(dictation).toSet())
        awaitEquals(cards(dictation)) { rowTexts(check, R.id.rv_words) }
    }

    @Test
    fun aPauseWhileAWordIsReadHoldsUntilResumed() {
        addWords()
        val dictation = startDictation(openWords())
        runUntil { cards(dictation).size == 3 }
        val starts = AtomicInteger()
        val ends = AtomicInteger()
        // The listener counts speech starts and completions across all words played from here on.
        ExoSpeaker.setStateListener { state, _ ->
            if (state == ExoSpeaker.STATE_STARTED) starts.incrementAndGet()
            if (state == ExoSpeaker.STATE_COMPLETED) ends.incrementAndGet()
        }
        try {
            val button = dictation.findViewById<ImageView>(R.id.n3)
            button.performClick()
            runUntil { starts.get() == 1 }
            // Pausing during the first word still lets it be read to its end twice; three further
            // real seconds with no new start show that the dictation holds.
            button.performClick() // pause while the first word is read
            runUntil { ends.get() >= 2 } // the word is still read to its end, twice
            val until = System.currentTimeMillis() + 3_000
            runUntil { System.currentTimeMillis() > until }
            assertEquals(2, starts.get())

            // Resuming reads the two other words twice each, so starts go from 2 to 6.
            button.performClick() // resume: the other two words, twice each
            runUntil { dictation.findViewById<TextView>(R.id.f9).visibility == View.GONE }
            assertEquals(6, starts.get())
        } finally {
            // The listener is set on ExoSpeaker itself, so it is removed even when an assertion
            // fails.
            ExoSpeaker.setStateListener(null)
        }
    }

    @Test
    fun recreatedScreensKeepTheirFragmentAndTheSettingsSheet() {
        addWords()
        val words = openWords()
        shadowOf(words).clickMenuItem(R.id.menuDictation)
        val dictation = Robolectric.buildActivity(DictationActivity::class.java, shadowOf(words).nextStartedActivity).setup()
        runUntil { cards(dictation.get()).size == 3 }
        // The j7 menu item opens the settings sheet, which must come back as a
        // DictationSettingsFragment after recreation.
        shadowOf(dictation.get()).clickMenuItem(R.id.j7)
        runUntil { dictation.get().supportFragmentManager.findFragmentByTag("DictationSettingsFragment")?.view != null }
        dictation.recreate()
        runUntil { cards(dictation.get()).size == 3 }
        assertTrue(dictation.get().supportFragmentManager.findFragmentByTag("DictationSettingsFragment") is DictationSettingsFragment)

        // The check screen is opened straight from the list, and after recreation it must hold
        // exactly one DictationCheckFragment, not a second one added on top.
        val check = Robolectric.buildActivity(DictationCheckActivity::class.java, Intent().putExtra("args_words_note", event)).setup()
        runUntil { rows(check.get(), R.id.rv_words).size == 3 }
        check.recreate()
        runUntil { rows(check.get(), R.id.rv_words).size == 3 }
        assertEquals(1, check.get().supportFragmentManager.fragments.count { it is DictationCheckFragment })
    }

    @Test
    fun dictationTakesTheListFilterAlong() {
        // With flags 1, 2 and 0 and the non-correct filter, only the second and third words go
        // into the dictation.
        addWords(flags = listOf(1, 2, 0))
        val dictation = startDictation(openWords(), filter = R.id.menuNonCorrect)
        runUntil { cards(dictation).size == 2 }
        assertEquals(setOf("香蕉", "西瓜"), cards(dictation).toSet())
    }

    @Test
    fun backAsksFirstWhileDictationRuns() {
        addWords()
        val dictation = startDictation(openWords())
        runUntil { cards(dictation).size == 3 }

        // Back during the dictation shows a confirmation instead of finishing; only its positive
        // button finishes the activity.
        dictation.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(dictation.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dictation.isFinishing)
    }

    /** Taps the toolbar's back arrow, found by its description. */
    private fun tapBackArrow(activity: Activity) {
        val found = ArrayList<View>()
        // The up button is found by its content description "Navigate up"; single() fails if none
        // or several match.
        activity.window.decorView.findViewsWithText(found, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theToolbarArrowGoesBackByEachScreensRules() {
        addWords()
        val words = openWords()
        val dictation = startDictation(words)
        runUntil { cards(dictation).size == 3 }
        // On the dictation screen the arrow asks first just as back does, while the word list and
        // the web page finish at once.
        tapBackArrow(dictation)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(dictation.isFinishing)

        tapBackArrow(words)
        assertTrue(words.isFinishing)
        val privacy = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent().putExtra("args_url", "https://tx.app.example/privacy.html")).setup().get()
        tapBackArrow(privacy)
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun settingsSheetTurnsShuffleOffAndItsConfirmOpensTheCheck() {
        AppSettings.randomOrder = true
        addWords()
        val dictation = startDictation(openWords())
        runUntil { cards(dictation).size == 3 }

        shadowOf(dictation).clickMenuItem(R.id.j7)
        runUntil { dictation.supportFragmentManager.findFragmentByTag("DictationSettingsFragment")?.view != null }
        val sheet = dictation.supportFragmentManager.findFragmentByTag("DictationSettingsFragment") as DialogFragment
        // Turning off the sheet's switch_sound switch clears randomOrder, and the cards go back to
        // the stored order.
        sheet.requireView().findViewById<SwitchButton>(R.id.switch_sound).toggle(false)
        awaitEquals(texts) { cards(dictation) }
        assertFalse(AppSettings.randomOrder)

        sheet.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        val intent = shadowOf(dictation).nextStartedActivity
        assertEquals(DictationCheckActivity::class.java.name, intent.component?.className)
        // The extra is read with true as default, so it must be present and false.
        assertFalse(intent.getBooleanExtra("args_words_is_random", true))
    }

    @Test
    fun checkMarkClearsOnSecondTapAndHomeReturnsToMain() {
        addWords()
        val intent = Intent().putExtra("args_words_note", event)
        val check = Robolectric.buildActivity(DictationCheckActivity::class.java, intent).setup().get()
        runUntil { rows(check, R.id.rv_words).size == 3 }

        // The first tap on the correct mark gives the first row the correct stroke color, a second
        // tap brings back the default color and stores flag 0 again.
        val correct = check.getColor(R.color.word_check_stroke_correct)
        val stroke = { (rows(check, R.id.rv_words)[0] as MaterialCardView).strokeColor }
        rows(check, R.id.rv_words)[0].findViewById<ImageView>(R.id.ivCorrect).performClick()
        awaitEquals(correct, stroke)
        rows(check, R.id.rv_words)[0].findViewById<ImageView>(R.id.ivCorrect).performClick()
        awaitEquals(check.getColor(R.color.word_check_stroke_default), stroke)
        assertEquals(0, flags()["苹果"])
        // the list's updates run on the main thread, with no thread of their own left behind
        assertEquals(0, Thread.getAllStackTraces().keys.count { it.name == "WordsCheckAdapter" })

        check.findViewById<View>(R.id.tv_home).performClick()
        // The home button must start MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(check).nextStartedActivity.component?.className)
    }
}
