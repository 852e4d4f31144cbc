/*
 * Data access for the gwords table of dictation words, each tied to a list by eventId and marked
 * by flag. Writes go through the insert, update and delete members, one list's words are watched
 * as LiveData, and words of one list type and flag are paged through a join with gevents. One
 * query counts a list's words into WordCounts.
 */
package dao

import androidx.lifecycle.LiveData
import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solravio.module.dictation.data.model.GWord
import stats.WordCounts

/**
 * Words of the gwords table; GWordDaoImpl is its generated implementation.
 */
@Dao
interface GWordDao {
    /**
     * REPLACE makes a word with an existing primary key overwrite the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWords(words: List<GWord>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWord(word: GWord): Long

    @Update
    fun updateWord(word: GWord)

    @Delete
    fun deleteWord(word: GWord)

    @Query("UPDATE gwords SET flag = ? WHERE id = ?")
    fun updateFlag(id: Long, flag: Int)

    @Query("UPDATE gwords SET text = ? WHERE id = ?")
    fun updateText(id: Long, text: String?)

    @Query("delete from gwords where eventId = ?")
    fun deleteByEventId(eventId: Long)

    @Query("delete from gwords")
    fun deleteAll()

    @Query("select * from gwords where eventId = ? order by createTime desc")
    fun observeWordsByEvent(eventId: Long): LiveData<List<GWord>>

    /**
     * Only words whose list has the given type are kept, newest first, as a PagingSource that
     * pages lazily.
     */
    @Query("""
        select w.* from gwords as w inner join gevents as e on w.eventId = e.id
        where e.type = ? and w.flag = ?
        order by w.createTime desc
        """)
    fun getPagedWordsByTypeAndFlag(eventType: Int, flag: Int): PagingSource<Int, GWord>

    /**
     * count() skips nulls, so each CASE counts only its flag; flags 1, 2 and 0 give totals 3, 1
     * and 1. The aliases must match WordCounts' fields.
     */
    @Query("""
        select count(*) as totalCount,
        count(case when flag = 1 then 1 else null end) as correctCount,
        count(case when flag = 2 then 1 else null end) as incorrectCount
        from gwords
        where eventId = ?
        """)
    fun getWordStatsByEvent(eventId: Long): WordCounts

    @Query("select * from gwords")
    fun getAllWords(): List<GWord>
}
