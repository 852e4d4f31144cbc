/*
 * Drives the word list screen end to end under Robolectric against the stub server, with the
 * database holder cleared before each test. openAddRow reaches the screen the way a user does,
 * from the Home tab's add rows, and checks that it opens on an unsaved list with event id 0. Other
 * tests insert a list and its words through the DAOs off the main thread and open the screen on it
 * directly. type enters text and presses send, while rows lays the list out so its view holders
 * exist. The tests cover typed English and Chinese words, the row and filter menus, surviving
 * recreation and a rebuilt view, and dictation on an empty list.
 */
package ui.wordmeaning

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.AppScope
import app.dictation.check.WordsAdapter
import app.dictation.vm.WordsViewModel
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.main.MainActivity
import com.solravio.module.dictation.module.word.WordsActivity
import dictation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import settings.AppSettings
import support.StubServer
import support.offMain
import support.resetAppScope
import support.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WordsActivityTest {
    @Before
    fun setUp() {
        resetAppScope()
        StubServer.use()
        AppSettings.setPrivacyAgreed(true)
    }

    /** The Home tab's add row of [kind] (0 Chinese, 1 English), tapped: the word list it opens. */
    private fun openAddRow(kind: Int): WordsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = main.findViewById<RecyclerView>(app.R.id.G6)
        // The rows appear only once their data arrives, so each poll lays the list out again until
        // both add rows are bound. kind then indexes them directly.
        waitUntil { rows.layout(0, 0, 1080, 1920); rows.childCount == 2 }
        rows.getChildAt(kind).performClick()
        // The click only records the intent it would start; the test builds the WordsActivity from
        // that intent itself.
        val intent: Intent = shadowOf(main).nextStartedActivity
        assertEquals(0L, intent.getParcelableExtra<GEvent>("args_event")!!.eventId)
        return Robolectric.buildActivity(WordsActivity::class.java, intent).setup().get()
    }

    private fun WordsActivity.adapter() = findViewById<RecyclerView>(R.id.recyclerView).adapter as WordsAdapter

    private fun WordsActivity.type(text: String) {
        // setText replaces whatever is in the input, so earlier contents or an edit in progress do
        // not leak into the new word.
        findViewById<AppCompatEditText>(R.id.etInputText).setText(text)
        findViewById<View>(R.id.tvSend).performClick()
    }

    private fun WordsActivity.rows(): RecyclerView =
        findViewById<RecyclerView>(R.id.recyclerView).also { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }

    @Test
    fun typedEnglishWordsGetTheirDetailsAndAMeaningSheet() {
        val activity = openAddRow(1)
        activity.type("apple")
        activity.type("banana")
        // Waiting until both words have ukPhonetic set means the details from the stub server have
        // reached each row, not just the inserts.
        waitUntil { activity.adapter().getWords().let { w -> w.size == 2 && w.all { it.ukPhonetic != null } } }
        // Newest comes first: banana, typed second, sits at position 0.
        assertEquals(listOf("banana", "apple"), activity.adapter().getWords().map { it.text })
        val apple = activity.adapter().getWords()[1]
        assertTrue(apple.explanations.any { it.value.contains("苹果") })
        assertTrue(apple.ukPhoneticUrl!!.contains("speech?text=apple"))
        // the list was stored with its first word
        assertEquals(1, offMain { AppScope.eventDao().getAll() }.size)

        // Position 1 is apple, whose tap opens the meaning sheet.
        activity.rows().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet belongs to the child manager of the first fragment the activity hosts.
        val sheet = activity.supportFragmentManager.fragments[0].childFragmentManager
            .findFragmentByTag("WordMeaningSheetFragment") as WordMeaningSheetFragment
        assertEquals("apple", sheet.requireView().findViewById<TextView>(R.id.enWordText).text.toString())
    }

    @Test
    fun typedChineseWordGetsPinyinAndAnUnknownWordTakesTheErrorPath() {
        val activity = openAddRow(0)
        activity.type("春天")
        waitUntil { activity.adapter().getWords().firstOrNull()?.pinyin != null }
        assertEquals("chūn tiān", activity.adapter().getWords()[0].pinyin)

        // Clearing the server's request log makes the request check below count only the lookup of
        // the unknown word.
        StubServer.reset()
        activity.type("喵喵喵")
        // The unknown word is still added to the list even though its lookup fails.
        waitUntil { StubServer.requests("/cidian/word").isNotEmpty() && activity.adapter().getWords().size == 2 }
        // The sleep gives the failed lookup time to post its result, and idle() runs it. The new
        // word sits at position 0 and still has no pinyin.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.adapter().getWords()[0].pinyin)
        // an empty input adds nothing
        activity.type("")
        shadowOf(Looper.getMainLooper()).idle()
        // The toast text may be set either as plain text or inside a custom view with toast_text,
        // so either form is accepted.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.solravio.lib.base.R.id.toast_text).text)
    }

    @Test
    fun aWordIsEditedDeletedAndFilteredThroughItsMenus() {
        val list = GEvent().apply { kind = 1; title = "Unit 1"; time = System.currentTimeMillis() }
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        // The words get flags 0, 1 and 2 and createTime 0, 1 and 2, so they show as three, two,
        // one. menuErrorOnly then keeps only "three" (flag 2), and menuNonCorrect keeps "three"
        // and "one", dropping flag 1, as the waits below expect.
        listOf("one" to 0, "two" to 1, "three" to 2).forEachIndexed { i, (text, flag) ->
            offMain { AppScope.gWordDao().insertWord(GWord().apply { eventId = list.eventId; this.text = text; this.flag = flag; createTime = i.toLong() }) }
        }
        val activity = Robolectric.buildActivity(WordsActivity::class.java,
            Intent().putExtra("args_event", list)).setup().get()
        waitUntil { activity.adapter().itemCount == 3 }

        shadowOf(activity).clickMenuItem(R.id.menuErrorOnly)
        waitUntil { activity.adapter().getWords().map { it.text } == listOf("three") }
        shadowOf(activity).clickMenuItem(R.id.menuNonCorrect)
        waitUntil { activity.adapter().getWords().map { it.text } == listOf("three", "one") }
        shadowOf(activity).clickMenuItem(R.id.menuAll)
        waitUntil { activity.adapter().itemCount == 3 }

        // popup opens a row's menu with a long click and fires the chosen item through the popup's
        // listener.
        fun popup(position: Int, item: Int) {
            activity.rows().findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
            val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        }
        // Row 0 is "three". Edit copies its text into the input, and 600 ms of looper time lets
        // posted work finish.
        popup(0, R.id.menuEdit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("three", activity.findViewById<AppCompatEditText>(R.id.etInputText).text.toString())
        activity.type("tree")
        // Sending after an edit replaces the word in place, keeping its position: tree, two, one.
        waitUntil { activity.adapter().getWords().map { it.text } == listOf("tree", "two", "one") }

        // Row 2 is "one". Delete asks for confirmation first, and the positive button confirms.
        popup(2, R.id.menuDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.adapter().getWords().map { it.text } == listOf("tree", "two") }

        // Row 1 is "two", and its search opens an activity whose args_url carries the word.
        popup(1, R.id.menuSearch)
        val search = shadowOf(activity).nextStartedActivity
        // The URL becomes null unless it contains "wd=two", so the assertion passes only for a
        // search on this word.
        assertNotEquals(null, search.getStringExtra("args_url")!!.takeIf { it.contains("wd=two") })
    }

    @Test
    fun theWordListOutlivesARecreationAndARebuiltView() {
        val list = GEvent().apply { kind = 1; title = "Unit 2"; time = System.currentTimeMillis() }
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        offMain { AppScope.gWordDao().insertWord(GWord().apply { eventId = list.eventId; text = "sun" }) }
        val controller = Robolectric.buildActivity(WordsActivity::class.java, Intent().putExtra("args_event", list)).setup()
        waitUntil { controller.get().adapter().itemCount == 1 }
        // recreate() destroys the activity and builds a new one from the same intent, and the word
        // must load again.
        controller.recreate()
        val activity = controller.get()
        waitUntil { activity.adapter().itemCount == 1 }

        // the view goes and comes back while the fragment stays: its observers go with the view
        val fragment = activity.supportFragmentManager.findFragmentByTag("WordsFragment")!!
        // The ViewModel is scoped to the fragment, so the same LiveData is checked across the
        // detach and the attach.
        val words = ViewModelProvider(fragment)[WordsViewModel::class.java].words
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        // Detaching destroys the fragment's view while keeping the fragment. No observers remain,
        // which shows they are bound to the view's lifecycle.
        assertFalse(words.hasObservers())
        // Attaching builds a new view, whose observers must show the word again.
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil { activity.adapter().itemCount == 1 }
    }

    @Test
    fun dictationWithNoWordsShowsItsToast() {
        val activity = openAddRow(1)
        // The list from openAddRow has no words, so dictation shows its toast instead of starting
        // anything.
        shadowOf(activity).clickMenuItem(R.id.menuDictation)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("还没有词语，请先添加", ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.solravio.lib.base.R.id.toast_text).text.toString())
        // nextStartedActivity returns null when no activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
