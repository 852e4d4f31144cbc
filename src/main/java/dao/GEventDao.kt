/*
 * Declares the Room queries over the gevents table: one row by id, all rows, a live list newest
 * first by timeInMillis, replacing inserts, and deletes.
 */
package dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solravio.module.dictation.data.model.GEvent

/**
 * Word lists of the gevents table; GEventDaoImpl is its generated implementation.
 */
@Dao
interface GEventDao {
    /**
     * The LiveData runs this query again whenever the tables it watches change.
     */
    @Query("select * from gevents order by timeInMillis desc")
    fun observeAll(): LiveData<List<GEvent>>

    /**
     * Returns null when no row has the id.
     */
    @Query("select * from gevents where id = ?")
    fun getById(id: Long): GEvent?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(event: GEvent): Long

    /**
     * REPLACE means a row whose key is already present is overwritten rather than failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(events: List<GEvent>)

    @Query("select * from gevents")
    fun getAll(): List<GEvent>

    @Query("delete from gevents where id = ?")
    fun deleteById(id: Long)

    @Query("delete from gevents")
    fun deleteAll()
}
