/*
 * Tests the list and word DAOs, the word repository's counts and pager, and the daily recognize
 * counter, all against a fresh app scope per test. The event() and word() helpers build a model,
 * insert it off the main thread and write back the id the insert returned, so later steps and
 * assertions can refer to the stored row.
 */
package dao

import androidx.paging.PagingSource
import app.AppScope
import app.dictation.RecognizeCounter
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import dictation.repo.GWordsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.AppSettings
import support.await
import support.offMain
import support.resetAppScope

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Both DAOs are taken from AppScope after the reset in setUp, so each test works on the new
     * scope's DAOs.
     */
    private lateinit var events: GEventDao
    private lateinit var words: GWordDao

    @Before
    fun setUp() {
        resetAppScope()
        events = AppScope.eventDao()
        words = AppScope.gWordDao()
    }

    private fun event(kind: Int, title: String) = GEvent().apply {
        this.kind = kind
        this.title = title
        // All lists share one time; only kind and title tell them apart here.
        time = 1_700_000_000_000
    }.also { it.eventId = offMain { events.insert(it) } }

    private fun word(eventId: Long, text: String, time: Long, flag: Int = 0) = GWord().apply {
        this.eventId = eventId
        this.text = text
        createTime = time
        // rowId is replaced by the id insertWord returns; the replace test compares these ids.
        this.flag = flag
    }.also { it.rowId = offMain { words.insertWord(it) } }

    @Test
    fun eventsAreStoredWithTheirGeneratedId() {
        val first = event(0, "语文")
        val second = event(1, "English")
        assertNotEquals(0L, first.eventId)
        assertNotEquals(first.eventId, second.eventId)
        val read = offMain { events.getById(second.eventId) }!!
        assertEquals(1, read.kind)
        assertEquals("English", read.title)
        assertEquals(second.time, read.time)
        assertEquals(2, offMain { events.getAll() }.size)
    }

    @Test
    fun wordsOfAnEventComeNewestFirst() {
        val list = event(1, "English")
        val other = event(1, "Other")
        word(list.eventId, "apple", 1)
        word(list.eventId, "cherry", 3)
        word(list.eventId, "banana", 2)
        word(other.eventId, "melon", 4)
        // The observed stream is awaited until it emits all three words; they come ordered by
        // createTime descending, 3, 2, 1, and the other list's word is left out.
        val texts = words.observeWordsByEvent(list.eventId).await { it.size == 3 }.map { it.text }
        assertEquals(listOf("cherry", "banana", "apple"), texts)
    }

    @Test
    fun sameTextInOneEventReplacesTheWord() {
        val list = event(1, "English")
        val first = word(list.eventId, "apple", 1)
        val again = word(list.eventId, "apple", 2)
        // Inserting the same text into the same list yields a new row id but leaves one word, the
        // one with createTime 2 from the second insert.
        assertNotEquals(first.rowId, again.rowId)
        val all = offMain { words.getAllWords() }
        assertEquals(1, all.size)
        assertEquals(2L, all[0].createTime)
        // the same text in another list is another word
        word(event(1, "Other").eventId, "apple", 3)
        assertEquals(2, offMain { words.getAllWords() }.size)
    }

    @Test
    fun flagsAndCountsPerEvent() {
        val list = event(0, "语文")
        val a = word(list.eventId, "春天", 1)
        val b = word(list.eventId, "夏天", 2)
        word(list.eventId, "秋天", 3)
        // This wrong word belongs to another list and must not show up in the counts below.
        word(event(0, "其他").eventId, "冬天", 4, flag = 2)
        offMain { words.updateFlag(a.rowId, 1) }
        offMain { words.updateFlag(b.rowId, 2) }
        assertEquals(2, offMain { words.getAllWords() }.first { it.rowId == b.rowId }.flag)
        // Flags end as 1, 2 and 0 for the three words, so the counts are total 3, correct 1 (flag
        // 1) and incorrect 1 (flag 2); a flag 0 word counts only in the total.
        val counts = offMain { GWordsRepository.getWordCounts(list.eventId) }
        assertEquals(3, counts.totalCount)
        assertEquals(1, counts.correctCount)
        assertEquals(1, counts.incorrectCount)
    }

    @Test
    fun wrongWordsArePagedByEventType() = runBlocking {
        val chinese = event(0, "语文")
        val english = event(1, "English")
        // Twenty-five wrong Chinese words with times 1 to 25, plus one correct Chinese word and
        // one wrong English word that the first page must leave out.
        for (i in 1..25) word(chinese.eventId, "字$i", i.toLong(), flag = 2)
        word(chinese.eventId, "对", 100, flag = 1)
        word(english.eventId, "wrong", 50, flag = 2)
        val page = GWordsRepository.getWordPager(true)
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(20, page.data.size)
        assertEquals("字25", page.data.first().text)
        assertTrue(page.data.all { it.flag == 2 && it.eventId == chinese.eventId })
        // Passing false gives the wrong words of kind 1 lists, here only the English one.
        val english1 = GWordsRepository.getWordPager(false)
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("wrong"), english1.data.map { it.text })
    }

    @Test
    fun recognizeCounterAllowsTwoAdvanceRecognitionsADay() {
        // Starting from the default state, two consume() calls use up what hasRemaining() allows.
        RecognizeCounter.current = RecognizeCounter.CounterState.createDefault()
        assertTrue(RecognizeCounter.hasRemaining())
        RecognizeCounter.consume()
        assertTrue(RecognizeCounter.hasRemaining())
        RecognizeCounter.consume()
        assertFalse(RecognizeCounter.hasRemaining())
        // The state saved in AppSettings is parsed back and must show count 0 and today's date
        // after the two uses.
        val stored = RecognizeCounter.CounterState.parse(AppSettings.getRecognizeCounter())!!
        assertEquals(0, stored.count)
        assertEquals(RecognizeCounter.DateSnapshot.today(), stored.date)
    }
}
