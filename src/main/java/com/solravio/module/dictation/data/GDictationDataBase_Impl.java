package com.solravio.module.dictation.data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.GEventDao;
import dao.GEventDaoImpl;
import dao.GWordDao;
import dao.GWordDaoImpl;

import y0.k0_2;
import y0.m0_2;
import y0.m_2;

/**
 * Builds the open helper, creates and checks both tables, and hands out one cached DAO of each
 * kind.
 */
public final class GDictationDataBase_Impl extends GDictationDataBase {
    /**
     * volatile, so a DAO assigned inside the lock is visible to threads that take the
     * unsynchronised fast path.
     */
    public volatile GEventDao _gEventDao;

    public volatile GWordDao _gWordDao;

    @Override
    public b1.c_2 i(m_2 config) {
        // The first hash string passed below must stay identical to the identity_hash inserted
        // into room_master_table in a().
        final m0_2 _openCallback = new m0_2(config, new m0_2.a_2(1) {
            @Override
            public void a(b1.b_2 _db) {
                _db.k("CREATE TABLE IF NOT EXISTS `gevents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `timeInMillis` INTEGER NOT NULL, `name` TEXT NOT NULL)");
                _db.k("CREATE TABLE IF NOT EXISTS `gwords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER NOT NULL, `wordType` INTEGER NOT NULL, `text` TEXT, `voice` TEXT, `flag` INTEGER NOT NULL, `pinyin` TEXT, `meaning` TEXT, `source` TEXT, `fanYi` TEXT, `jinYi` TEXT, `ukPhonetic` TEXT, `usPhonetic` TEXT, `ukPhoneticUrl` TEXT, `usPhoneticUrl` TEXT, `speakUrl` TEXT, `createTime` INTEGER NOT NULL, `synthesizeUrl` TEXT, `synthesizeFile` TEXT)");
                // Unique on (eventId, text), so the same text twice within one event is rejected.
                // SQLite treats NULLs as distinct here, so rows with null text do not collide.
                _db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_gwords_eventId_text` ON `gwords` (`eventId`, `text`)");
                // voice is unique across all events, not per event. Several rows may still hold a
                // null voice.
                _db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_gwords_voice` ON `gwords` (`voice`)");
                _db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, so running this
                // again overwrites instead of duplicating.
                _db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e9cf109f3714af80c029ca9bf8dd9993')");
            }

            @Override
            public void b(b1.b_2 _db) {
                // Both tables are dropped before each h_4 entry's b(_db) runs. The null check
                // allows h_4 to be absent.
                _db.k("DROP TABLE IF EXISTS `gevents`");
                _db.k("DROP TABLE IF EXISTS `gwords`");
                if (GDictationDataBase_Impl.this.h_4 != null) {
                    for (int _i = 0, _size = GDictationDataBase_Impl.this.h_4.size(); _i < _size; _i++) {
                        ((k0_2.b_2) GDictationDataBase_Impl.this.h_4.get(_i)).b(_db);
                    }
                }
            }

            @Override
            public void c(b1.b_2 _db) {
                if (GDictationDataBase_Impl.this.h_4 != null) {
                    for (int _i = 0, _size = GDictationDataBase_Impl.this.h_4.size(); _i < _size; _i++) {
                        ((k0_2.b_2) GDictationDataBase_Impl.this.h_4.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(b1.b_2 _db) {
                // a is assigned before u(_db) and before the callbacks run, so all of them find it
                // set.
                GDictationDataBase_Impl.this.a = _db;
                GDictationDataBase_Impl.this.u(_db);
                if (GDictationDataBase_Impl.this.h_4 != null) {
                    for (int _i = 0, _size = GDictationDataBase_Impl.this.h_4.size(); _i < _size; _i++) {
                        ((k0_2.b_2) GDictationDataBase_Impl.this.h_4.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(b1.b_2 _db) {
            }

            @Override
            public void f(b1.b_2 _db) {
                a1.c_2.a(_db);
            }

            @Override
            public m0_2.b_2 g(b1.b_2 _db) {
                // The capacity of 4 equals the column count. This expected layout must mirror the
                // gevents CREATE TABLE in a(); any difference fails equals and returns a failing
                // result that prints both layouts.
                final HashMap<String, a1.f_2.a_2> _columnsGEvents = new HashMap<String, a1.f_2.a_2>(4);
                _columnsGEvents.put("id", new a1.f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsGEvents.put("type", new a1.f_2.a_2("type", "INTEGER", true, 0, null, 1));
                _columnsGEvents.put("timeInMillis", new a1.f_2.a_2("timeInMillis", "INTEGER", true, 0, null, 1));
                _columnsGEvents.put("name", new a1.f_2.a_2("name", "TEXT", true, 0, null, 1));
                final HashSet<a1.f_2.b_2> _foreignKeysGEvents = new HashSet<a1.f_2.b_2>(0);
                final HashSet<a1.f_2.d_2> _indicesGEvents = new HashSet<a1.f_2.d_2>(0);
                final a1.f_2 _infoGEvents = new a1.f_2("gevents", _columnsGEvents, _foreignKeysGEvents, _indicesGEvents);
                final a1.f_2 _existingGEvents = a1.f_2.a(_db, "gevents");
                if (!_infoGEvents.equals(_existingGEvents)) {
                    return new m0_2.b_2(false, "gevents(com.solravio.module.dictation.data.model.GEvent).\n"
                            + " Expected:\n" + _infoGEvents + "\n"
                            + " Found:\n" + _existingGEvents);
                }
                // There are 19 columns, the same count as the gwords CREATE TABLE. Columns
                // declared NOT NULL there carry true here and the rest carry false; keep that
                // pairing when adding a column.
                final HashMap<String, a1.f_2.a_2> _columnsGWords = new HashMap<String, a1.f_2.a_2>(19);
                _columnsGWords.put("id", new a1.f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsGWords.put("eventId", new a1.f_2.a_2("eventId", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("wordType", new a1.f_2.a_2("wordType", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("text", new a1.f_2.a_2("text", "TEXT", false, 0, null, 1));
                _columnsGWords.put("voice", new a1.f_2.a_2("voice", "TEXT", false, 0, null, 1));
                _columnsGWords.put("flag", new a1.f_2.a_2("flag", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("pinyin", new a1.f_2.a_2("pinyin", "TEXT", false, 0, null, 1));
                _columnsGWords.put("meaning", new a1.f_2.a_2("meaning", "TEXT", false, 0, null, 1));
                _columnsGWords.put("source", new a1.f_2.a_2("source", "TEXT", false, 0, null, 1));
                _columnsGWords.put("fanYi", new a1.f_2.a_2("fanYi", "TEXT", false, 0, null, 1));
                _columnsGWords.put("jinYi", new a1.f_2.a_2("jinYi", "TEXT", false, 0, null, 1));
                _columnsGWords.put("ukPhonetic", new a1.f_2.a_2("ukPhonetic", "TEXT", false, 0, null, 1));
                _columnsGWords.put("usPhonetic", new a1.f_2.a_2("usPhonetic", "TEXT", false, 0, null, 1));
                _columnsGWords.put("ukPhoneticUrl", new a1.f_2.a_2("ukPhoneticUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("usPhoneticUrl", new a1.f_2.a_2("usPhoneticUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("speakUrl", new a1.f_2.a_2("speakUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("createTime", new a1.f_2.a_2("createTime", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("synthesizeUrl", new a1.f_2.a_2("synthesizeUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("synthesizeFile", new a1.f_2.a_2("synthesizeFile", "TEXT", false, 0, null, 1));
                final HashSet<a1.f_2.b_2> _foreignKeysGWords = new HashSet<a1.f_2.b_2>(0);
                final HashSet<a1.f_2.d_2> _indicesGWords = new HashSet<a1.f_2.d_2>(2);
                // The names and column lists must match the CREATE UNIQUE INDEX statements
                // exactly, including the column order eventId then text.
                _indicesGWords.add(new a1.f_2.d_2("index_gwords_eventId_text", true, Arrays.asList("eventId", "text")));
                _indicesGWords.add(new a1.f_2.d_2("index_gwords_voice", true, Arrays.asList("voice")));
                final a1.f_2 _infoGWords = new a1.f_2("gwords", _columnsGWords, _foreignKeysGWords, _indicesGWords);
                final a1.f_2 _existingGWords = a1.f_2.a(_db, "gwords");
                if (!_infoGWords.equals(_existingGWords)) {
                    return new m0_2.b_2(false, "gwords(com.solravio.module.dictation.data.model.GWord).\n"
                            + " Expected:\n" + _infoGWords + "\n"
                            + " Found:\n" + _existingGWords);
                }
                // Reached only when both tables match their expected layout.
                return new m0_2.b_2(true, null);
            }
        }, "e9cf109f3714af80c029ca9bf8dd9993", "9e8544c998a91cb5fe464d941332efc5");
        final b1.c_2.b_2 _sqliteConfig = b1.c_2.b_2.a(config.b)
                .c(config.c)
                .b(_openCallback)
                .a();
        final b1.c_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public androidx.room.c_2 h() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists the two tables created in a(). There are no shadow tables or views.
        return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "gevents","gwords");
    }

    // Lazily creates the DAO once, guarded by double-checked locking
    @Override
    public GEventDao getEventDao() {
        if (_gEventDao != null) {
            return _gEventDao;
        } else {
            synchronized(this) {
                if(_gEventDao == null) {
                    _gEventDao = new GEventDaoImpl(this);
                }
                return _gEventDao;
            }
        }
    }

    /**
     * Same pattern as getEventDao, so at most one GWordDaoImpl exists per database instance.
     */
    @Override
    public GWordDao getWordDao() {
        if (_gWordDao != null) {
            return _gWordDao;
        } else {
            synchronized(this) {
                if(_gWordDao == null) {
                    _gWordDao = new GWordDaoImpl(this);
                }
                return _gWordDao;
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> o() {
        // Maps each DAO interface to the converter classes its implementation reports it requires.
        final HashMap<Class<?>, List<Class<?>>> _typesMap = new HashMap<Class<?>, List<Class<?>>>();
        _typesMap.put(GEventDao.class, GEventDaoImpl.getRequiredConverters());
        _typesMap.put(GWordDao.class, GWordDaoImpl.getRequiredConverters());
        return _typesMap;
    }
}
