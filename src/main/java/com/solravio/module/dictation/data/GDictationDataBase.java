/*
 * Declares a Room database that hands out one DAO for events and one for words.
 */
package com.solravio.module.dictation.data;

import dao.GEventDao;
import dao.GWordDao;

import androidx.room.RoomDatabase;

public abstract class GDictationDataBase extends RoomDatabase {
    public abstract GEventDao getEventDao();

    public abstract GWordDao getWordDao();
}
