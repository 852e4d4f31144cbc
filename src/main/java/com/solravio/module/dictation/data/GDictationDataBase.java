package com.solravio.module.dictation.data;

import dao.GEventDao;
import dao.GWordDao;

import y0.k0_2;

/**
 * Declares the two DAO accessors. GDictationDataBase_Impl creates each one lazily and caches it.
 */
public abstract class GDictationDataBase extends k0_2 {
    public abstract GEventDao getEventDao();

    public abstract GWordDao getWordDao();
}
