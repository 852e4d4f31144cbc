/*
 * Backs the abstract dictation database with Room's schema handling for two tables, gevents and
 * gwords. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates those
 * tables and forwards create, open and destructive-migration events to the registered callbacks.
 * It then passes that configuration to the configured SQLite open-helper factory. The DAO getters
 * build their implementations lazily on first use and keep them in volatile fields. clearAllTables
 * empties both tables in one transaction, and getRequiredTypeConverters reports the converters
 * each DAO needs.
 */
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

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class GDictationDataBase_Impl extends GDictationDataBase {
    /**
     * volatile makes a DAO that is assigned inside the synchronized block visible to the
     * unsynchronized first check in the getter. The field stays null until the first call.
     */
    public volatile GEventDao _gEventDao;

    public volatile GWordDao _gWordDao;

    /**
     * Room calls this while setting up the database. The returned helper opens the database named
     * by config.name, and the delegate below runs its steps at that point.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first hash string passed below must stay identical to the identity_hash inserted
        // into room_master_table in createAllTables().
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Delegate(1) carries schema version 1. This method runs when the database is first
            // created, and after dropAllTables during a destructive migration.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `gevents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `timeInMillis` INTEGER NOT NULL, `name` TEXT NOT NULL)");
                // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a new word
                // never gets a deleted word's id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `gwords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER NOT NULL, `wordType` INTEGER NOT NULL, `text` TEXT, `voice` TEXT, `flag` INTEGER NOT NULL, `pinyin` TEXT, `meaning` TEXT, `source` TEXT, `fanYi` TEXT, `jinYi` TEXT, `ukPhonetic` TEXT, `usPhonetic` TEXT, `ukPhoneticUrl` TEXT, `usPhoneticUrl` TEXT, `speakUrl` TEXT, `createTime` INTEGER NOT NULL, `synthesizeUrl` TEXT, `synthesizeFile` TEXT)");
                // Rejects a second row with the same eventId and text, such as two rows (3,
                // 'apple'), but allows (4, 'apple'). SQLite treats NULLs as distinct, so several
                // rows with null text in one event still pass.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_gwords_eventId_text` ON `gwords` (`eventId`, `text`)");
                // voice must be unique across the whole table, not per event. Several rows with
                // null voice are still allowed.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_gwords_voice` ON `gwords` (`voice`)");
                // Room later reads this table to compare the stored identity hash with the one
                // passed to RoomOpenHelper.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e9cf109f3714af80c029ca9bf8dd9993')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped before each callback's onDestructiveMigration(_db) runs. The
                // null check allows mCallbacks to be absent.
                _db.execSQL("DROP TABLE IF EXISTS `gevents`");
                _db.execSQL("DROP TABLE IF EXISTS `gwords`");
                if (GDictationDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GDictationDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        GDictationDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a new database and forwards to the callbacks in list
            // order.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (GDictationDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GDictationDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        GDictationDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before internalInitInvalidationTracker(_db) and before the
                // callbacks run, so all of them find it set.
                GDictationDataBase_Impl.this.mDatabase = _db;
                GDictationDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (GDictationDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GDictationDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        GDictationDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Runs before migrations are applied. Its counterpart onPostMigrate does nothing here.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity of 4 equals the column count. This expected layout must mirror the
                // gevents CREATE TABLE in createAllTables(); any difference fails equals and returns a failing
                // result that prints both layouts.
                final HashMap<String, TableInfo.Column> _columnsGEvents = new HashMap<String, TableInfo.Column>(4);
                _columnsGEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsGEvents.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsGEvents.put("timeInMillis", new TableInfo.Column("timeInMillis", "INTEGER", true, 0, null, 1));
                _columnsGEvents.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGEvents = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGEvents = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGEvents = new TableInfo("gevents", _columnsGEvents, _foreignKeysGEvents, _indicesGEvents);
                final TableInfo _existingGEvents = TableInfo.read(_db, "gevents");
                if (!_infoGEvents.equals(_existingGEvents)) {
                    return new RoomOpenHelper.ValidationResult(false, "gevents(com.solravio.module.dictation.data.model.GEvent).\n"
                            + " Expected:\n" + _infoGEvents + "\n"
                            + " Found:\n" + _existingGEvents);
                }
                // Capacity 19 equals the gwords column count. The notNull flags must match the NOT
                // NULL columns in the CREATE TABLE, and only id has primary-key position 1.
                final HashMap<String, TableInfo.Column> _columnsGWords = new HashMap<String, TableInfo.Column>(19);
                _columnsGWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsGWords.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("wordType", new TableInfo.Column("wordType", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                _columnsGWords.put("voice", new TableInfo.Column("voice", "TEXT", false, 0, null, 1));
                _columnsGWords.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("pinyin", new TableInfo.Column("pinyin", "TEXT", false, 0, null, 1));
                _columnsGWords.put("meaning", new TableInfo.Column("meaning", "TEXT", false, 0, null, 1));
                _columnsGWords.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                _columnsGWords.put("fanYi", new TableInfo.Column("fanYi", "TEXT", false, 0, null, 1));
                _columnsGWords.put("jinYi", new TableInfo.Column("jinYi", "TEXT", false, 0, null, 1));
                _columnsGWords.put("ukPhonetic", new TableInfo.Column("ukPhonetic", "TEXT", false, 0, null, 1));
                _columnsGWords.put("usPhonetic", new TableInfo.Column("usPhonetic", "TEXT", false, 0, null, 1));
                _columnsGWords.put("ukPhoneticUrl", new TableInfo.Column("ukPhoneticUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("usPhoneticUrl", new TableInfo.Column("usPhoneticUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("speakUrl", new TableInfo.Column("speakUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsGWords.put("synthesizeUrl", new TableInfo.Column("synthesizeUrl", "TEXT", false, 0, null, 1));
                _columnsGWords.put("synthesizeFile", new TableInfo.Column("synthesizeFile", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGWords = new HashSet<TableInfo.ForeignKey>(0);
                // Both unique indexes must be listed here by name and with their column order,
                // eventId then text. A missing index, or one with its columns in another order,
                // fails validation.
                final HashSet<TableInfo.Index> _indicesGWords = new HashSet<TableInfo.Index>(2);
                _indicesGWords.add(new TableInfo.Index("index_gwords_eventId_text", true, Arrays.asList("eventId", "text")));
                _indicesGWords.add(new TableInfo.Index("index_gwords_voice", true, Arrays.asList("voice")));
                final TableInfo _infoGWords = new TableInfo("gwords", _columnsGWords, _foreignKeysGWords, _indicesGWords);
                final TableInfo _existingGWords = TableInfo.read(_db, "gwords");
                // gwords is checked only after gevents passes, so a failing result describes one
                // table at a time.
                if (!_infoGWords.equals(_existingGWords)) {
                    return new RoomOpenHelper.ValidationResult(false, "gwords(com.solravio.module.dictation.data.model.GWord).\n"
                            + " Expected:\n" + _infoGWords + "\n"
                            + " Found:\n" + _existingGWords);
                }
                // Reached only when both tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e9cf109f3714af80c029ca9bf8dd9993", "9e8544c998a91cb5fe464d941332efc5");
        // Passing _openCallback here is what makes the opened database run the delegate's create,
        // migrate, validate and open steps.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists the two tables created in createAllTables(). There are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "gevents","gwords");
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
     * Uses the same locking as getEventDao and shares the monitor of this database object.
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

    /**
     * Room's assertNotMainThread rejects calls from the main thread unless main-thread queries
     * were allowed when the database was built.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Both deletes run in one transaction. If the second throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the first, so neither table is emptied on its own.
        try {
            super.beginTransaction();
            // A DELETE with no WHERE clause leaves the AUTOINCREMENT counters in sqlite_sequence
            // unchanged. New rows continue after the highest id used before; for example, after
            // deleting rows 1 to 100, the next id is 101.
            _db.execSQL("DELETE FROM `gevents`");
            _db.execSQL("DELETE FROM `gwords`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports. Room checks
     * these against the converters supplied when the database is built.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typesMap = new HashMap<Class<?>, List<Class<?>>>();
        _typesMap.put(GEventDao.class, GEventDaoImpl.getRequiredConverters());
        _typesMap.put(GWordDao.class, GWordDaoImpl.getRequiredConverters());
        return _typesMap;
    }
}
