/*
 * Checks the error book's two tabs, one per list kind, against lists and words stored before the
 * activity opens. list() spaces lists a day apart from a fixed time and word() defaults to flag 2,
 * the wrong mark. page() finds a tab's sub fragment by its ARG_ZH_CN argument and waits until its
 * paged list holds the expected row count with views bound; rows() turns the adapter's snapshot
 * into header and word strings so tests compare whole pages, and shown() reads a bound row's text
 * view.
 */
package errorbook

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.AppScope
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.misc.WebViewActivity
import com.solravio.module.dictation.module.misc.errorbook.ErrorBookActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import support.offMain
import support.resetAppScope
import support.waitUntil
import ui.wordmeaning.WordMeaningSheetFragment

/** The error book, started as the Profile tab starts it: ErrorBookActivity with no extras. */
@RunWith(RobolectricTestRunner::class)
class ErrorBookScreenTest {
    @Before
    fun setUp() = resetAppScope()

    private fun list(kind: Int, day: Int) = GEvent().apply {
        this.kind = kind
        // The day count is multiplied as a Long: as an Int, 25 days (2,160,000,000 ms) would
        // already overflow.
        time = 1_700_000_000_000 + day * 86_400_000L
    }.also { it.eventId = offMain { AppScope.eventDao().insert(it) } }

    /**
     * The default flag 2 makes each word wrong, so it shows in the book unless a test passes
     * another flag.
     */
    private fun word(list: GEvent, text: String, time: Long, flag: Int = 2) = GWord().apply {
        eventId = list.eventId
        this.text = text
        createTime = time
        this.flag = flag
    }.also { it.rowId = offMain { AppScope.gWordDao().insertWord(it) } }

    private fun open() = Robolectric.buildActivity(ErrorBookActivity::class.java).setup().get()

    /** The list of one tab, once it shows [rows] rows. */
    private fun page(activity: ErrorBookActivity, zhCN: Boolean, rows: Int): RecyclerView {
        val tabs = activity.supportFragmentManager.findFragmentByTag(ErrorBookActivity.TAG)!!
        val page = tabs.childFragmentManager.fragments.filterIsInstance<ErrorBookSubFragment>()
            .first { it.requireArguments().getBoolean(ErrorBookSubFragment.ARG_ZH_CN) == zhCN }
        val list = page.requireView().findViewById<RecyclerView>(R.id.H6)
        // Waiting also for child views and no pending updates makes the rows' view holders
        // available to shown() and clicks.
        waitUntil { list.adapter!!.itemCount == rows && list.childCount > 0 && !list.hasPendingAdapterUpdates() }
        return list
    }

    /** Each row as the screen shows it: "header:<list id>" or the word's text. */
    private fun rows(list: RecyclerView) = (list.adapter as ErrorBookPageAdapter).snapshot().items.map {
        // A row of wordType 100 is a header whose cachedValue holds its list; any other row is
        // shown by its word text.
        if (it.wordType == 100) "header:" + (it.cachedValue as GEvent).eventId else it.text
    }

    private fun shown(list: RecyclerView, row: Int, id: Int) =
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun eachTabShowsAHeaderBeforeEachListsWrongWords() {
        val older = list(0, 1)
        val newer = list(0, 2)
        val english = list(1, 3)
        word(older, "春天", 1)
        word(older, "夏天", 2)
        word(older, "秋天", 3, flag = 1)
        word(newer, "冬天", 4)
        word(english, "apple", 5)
        word(english, "pear", 6, flag = 0)
        val activity = open()

        val chinese = page(activity, true, 5)
        // Five rows: the newer list comes first, each under its header, with words newest first;
        // the flag 1 word is left out, and the English list's flag 0 word is left out of its tab.
        assertEquals(listOf("header:${newer.eventId}", "冬天", "header:${older.eventId}", "夏天", "春天"), rows(chinese))
        assertEquals(newer.timeText, shown(chinese, 0, R.id.tvDate))
        assertEquals(older.timeText, shown(chinese, 2, R.id.tvDate))
        assertEquals("冬天", shown(chinese, 1, R.id.tvWord))

        val englishPage = page(activity, false, 2)
        assertEquals(listOf("header:${english.eventId}", "apple"), rows(englishPage))
        assertEquals("apple", shown(englishPage, 1, R.id.tvWord))

        // a recreated book shows the same rows
        val book = Robolectric.buildActivity(ErrorBookActivity::class.java).setup().apply { recreate() }
        assertEquals(rows(chinese), rows(page(book.get(), true, 5)))
    }

    @Test
    fun aTabWithoutWrongWordsShowsTheEmptyRow() {
        word(list(1, 1), "pear", 1, flag = 1)
        val english = page(open(), false, 1)
        // A tab holding only a correct word shows one row of wordType 101 with the empty text.
        assertEquals(101, (english.adapter as ErrorBookPageAdapter).snapshot().items.single().wordType)
        assertEquals("这里还没有错题", shown(english, 0, R.id.tvEmpty))
    }

    @Test
    fun aHeaderOpensThatListWithOnlyItsErrors() {
        val older = list(0, 1)
        word(older, "春天", 1)
        word(list(0, 2), "冬天", 2)
        val activity = open()
        val chinese = page(activity, true, 4)
        // Rows are header, word, header, word; position 2 is the older list's header, which must
        // open WordsActivity for that list with args_error_only set.
        chinese.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WordsActivity::class.java.name, started.component!!.className)
        assertEquals(older.eventId, started.getParcelableExtra<GEvent>("args_event")!!.eventId)
        assertTrue(started.getBooleanExtra("args_error_only", false))
    }

    @Test
    fun aWordOpensItsMeaningSheet() {
        word(list(0, 1), "春天", 1)
        val activity = open()
        val chinese = page(activity, true, 2)
        chinese.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The meaning sheet sits two levels of child fragments down, and sheetOf returns it only
        // once its view exists.
        waitUntil { sheetOf(activity) != null }
        assertEquals("春天", sheetOf(activity)!!.requireView().findViewById<TextView>(R.id.wordText).text.toString())
    }

    private fun sheetOf(activity: ErrorBookActivity) = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        .flatMap { it.childFragmentManager.fragments }.filterIsInstance<WordMeaningSheetFragment>().firstOrNull()?.takeIf { it.view != null }

    /** Long-presses row [row] and picks [item] from its menu. */
    private fun pick(list: RecyclerView, row: Int, item: Int) {
        list.findViewHolderForAdapterPosition(row)!!.itemView.performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The picked item is handed straight to the latest popup menu's click listener.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    @Test
    fun searchLooksTheWordUpOnTheWeb() {
        word(list(0, 1), "春天", 1)
        val activity = open()
        pick(page(activity, true, 2), 1, R.id.S6)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals("春天", started.getStringExtra("args_title"))
        // The search URL carries the word, percent-encoded, in its wd parameter, and the word is
        // also the page title.
        assertEquals("https://www.baidu.com/s?cl=3&wd=%E6%98%A5%E5%A4%A9", started.getStringExtra("args_url"))
    }

    @Test
    fun deleteRemovesTheWordFromTheBook() {
        val chineseList = list(0, 1)
        val wrong = word(chineseList, "春天", 1)
        val activity = open()
        val chinese = page(activity, true, 2)
        // Picking l6 asks first; after confirming, the tab must drop to the single empty row and
        // the word must be gone from the database.
        pick(chinese, 1, R.id.l6)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        page(activity, true, 1)
        assertEquals(101, (chinese.adapter as ErrorBookPageAdapter).snapshot().items.single().wordType)
        assertTrue(offMain { AppScope.gWordDao().getAllWords() }.none { it.rowId == wrong.rowId })
    }

    /** The first load holds 60 words (3 pages of 20); the rest are placeholders until scrolled to. */
    @Test
    fun laterPagesFollowNewestFirstWithoutAnotherHeader() {
        val chineseList = list(0, 1)
        // Seventy wrong words with times 1 to 70 in one list make 71 rows with the header.
        offMain { for (i in 1..70) AppScope.gWordDao().insertWord(GWord().apply { eventId = chineseList.eventId; text = "字$i"; createTime = i.toLong(); flag = 2 }) }
        val activity = open()
        val chinese = page(activity, true, 71)
        val adapter = chinese.adapter as ErrorBookPageAdapter
        // Scrolling to the last position loads the pages that were still placeholders; the
        // snapshot holds 71 items once every page has loaded.
        chinese.scrollToPosition(70)
        waitUntil { adapter.snapshot().items.size == 71 }
        // One header at the top, then times 70 down to 1, with no second header at page borders.
        assertEquals(listOf("header:${chineseList.eventId}") + (70 downTo 1).map { "字$it" }, rows(chinese))
    }
}
