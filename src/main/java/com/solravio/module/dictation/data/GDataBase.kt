/*
 * Declares the Room database over the event and word tables at schema version 1; Room generates
 * the subclass that implements both DAO accessors.
 */
package com.solravio.module.dictation.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import dao.GEventDao
import dao.GWordDao

@Database(version = 1, entities = [GEvent::class, GWord::class])
abstract class GDataBase : RoomDatabase() {
    abstract fun wordDao(): GWordDao
    abstract fun eventDao(): GEventDao
}
