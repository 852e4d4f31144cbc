/*
 * Stores and reads dictation words in the gwords table through the Room database handed to the
 * constructor. The constructor builds reusable statement holders: insert, update and delete
 * adapters that bind all 19 columns of a GWord by position, plus fixed-SQL statements for
 * single-column updates and bulk deletes. Each write checks for a suspending transaction, wraps
 * its statement in a begin/end transaction pair and, for the shared statements, acquires before
 * binding and releases afterwards. Reads either run once and return a list or a WordCounts, or
 * give a bound query to a LiveData or a paging source that queries again when the tables it names
 * change. Each word query maps the same 19 columns by name onto GWord setters.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.solravio.module.dictation.data.model.GWord;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import stats.WordCounts;
import androidx.paging.DataSource;
import androidx.paging.PagingSource;

/**
 * The suppression covers the whole class, so unchecked or deprecation warnings from any code added
 * here stay silent too.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GWordDaoImpl implements GWordDao {
  // All adapters, statements and queries run against this handle. getDatabase passes it to the
  // paging source built in getPagedWordsByTypeAndFlag.
  public final RoomDatabase __db;

  // Shared by insertWords and insertWord, and each of them runs it inside its own transaction.
  public final EntityInsertionAdapter<GWord> __insertionAdapterOfGWord;

  // Used only by deleteWord, which matches rows on id alone.
  public final EntityDeletionOrUpdateAdapter<GWord> __deletionAdapterOfGWord;

  // Used only by updateWord. It rewrites every column of the row whose id matches the word.
  public final EntityDeletionOrUpdateAdapter<GWord> __updateAdapterOfGWord;

  // Backs updateFlag. Each of the four holders from here down serves exactly one method, which
  // acquires a statement, binds it, runs it and releases it.
  public final SharedSQLiteStatement __preparedStmtOfUpdateFlag;

  public final SharedSQLiteStatement __preparedStmtOfUpdateText;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByEventId;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The database passed in must hold the gwords table, and gevents for the paging join. The
  // adapters and holders built here only carry SQL text and bind rules until a method uses them.
  public GWordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // insert(List) calls bind once per word on one statement, so every word in a batch goes
    // through the same column order and the same OR REPLACE rule.
    this.__insertionAdapterOfGWord = new EntityInsertionAdapter<GWord>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, so a new word stores no key of 0 and an
        // integer primary key can pick its own value. Any other id that already exists has its row
        // replaced, not rejected, because of OR REPLACE.
        return "INSERT OR REPLACE INTO `gwords` (`id`,`eventId`,`wordType`,`text`,`voice`,`flag`,`pinyin`,`meaning`,`source`,`fanYi`,`jinYi`,`ukPhonetic`,`usPhonetic`,`ukPhoneticUrl`,`usPhoneticUrl`,`speakUrl`,`createTime`,`synthesizeUrl`,`synthesizeFile`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GWord value) {
        // Parameter numbers follow the column order in the SQL returned by createQuery(). Adding or moving a
        // column means renumbering every bind after it, here and in the update adapter.
        stmt.bindLong(1, value.getRowId());
        // eventId is stored as given, and nothing here checks that a matching event exists. The
        // paging join returns only words whose eventId equals some gevents id.
        stmt.bindLong(2, value.getEventId());
        stmt.bindLong(3, value.getWordType());
        // A nullable string field binds SQL NULL rather than a string. Numeric fields such as id,
        // eventId, wordType, flag and createTime are bound directly with no null branch.
        if (value.getText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getText());
        }
        if (value.getVoice() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVoice());
        }
        stmt.bindLong(6, value.getFlag());
        if (value.getPinyin() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPinyin());
        }
        if (value.getMeaning() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMeaning());
        }
        if (value.getSource() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSource());
        }
        // Column fanYi, parameter 10, takes getExampleTranslation, and every reader below puts
        // fanYi back through setExampleTranslation. A saved word therefore reads back with the
        // same field filled.
        if (value.getExampleTranslation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExampleTranslation());
        }
        // Column jinYi, parameter 11, takes getNote and is read back through setNote.
        if (value.getNote() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNote());
        }
        if (value.getUkPhonetic() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUkPhonetic());
        }
        if (value.getUsPhonetic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUsPhonetic());
        }
        if (value.getUkPhoneticUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUkPhoneticUrl());
        }
        if (value.getUsPhoneticUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUsPhoneticUrl());
        }
        if (value.getSpeakUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSpeakUrl());
        }
        // createTime is bound as a plain long. observeWordsByEvent and the paging query both sort
        // on this column, so its value sets a word's place in those lists.
        stmt.bindLong(17, value.getCreateTime());
        // Column synthesizeUrl, parameter 18, takes getExample and is read back through
        // setExample.
        if (value.getExample() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getExample());
        }
        if (value.getSynthesizeFile() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSynthesizeFile());
        }
      }
    };
    // Deletion uses the same handle() call as the update adapter. deleteWord does not keep the
    // affected-row count that handle() returns.
    this.__deletionAdapterOfGWord = new EntityDeletionOrUpdateAdapter<GWord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `gwords` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GWord value) {
        // Only the id is bound, so every other field of the passed word is ignored. A word with
        // stale fields still deletes the row that has its id.
        stmt.bindLong(1, value.getRowId());
      }
    };
    // Parameters 1 to 19 follow the insert adapter's order, so any column change has to be made in
    // both bind methods alike.
    this.__updateAdapterOfGWord = new EntityDeletionOrUpdateAdapter<GWord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and undo its own changes. This
        // differs from the insert, which deletes the clashing row and writes the new one.
        return "UPDATE OR ABORT `gwords` SET `id` = ?,`eventId` = ?,`wordType` = ?,`text` = ?,`voice` = ?,`flag` = ?,`pinyin` = ?,`meaning` = ?,`source` = ?,`fanYi` = ?,`jinYi` = ?,`ukPhonetic` = ?,`usPhonetic` = ?,`ukPhoneticUrl` = ?,`usPhoneticUrl` = ?,`speakUrl` = ?,`createTime` = ?,`synthesizeUrl` = ?,`synthesizeFile` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GWord value) {
        stmt.bindLong(1, value.getRowId());
        stmt.bindLong(2, value.getEventId());
        stmt.bindLong(3, value.getWordType());
        if (value.getText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getText());
        }
        if (value.getVoice() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVoice());
        }
        stmt.bindLong(6, value.getFlag());
        if (value.getPinyin() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPinyin());
        }
        if (value.getMeaning() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMeaning());
        }
        if (value.getSource() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSource());
        }
        // Here too the fanYi, jinYi and synthesizeUrl columns take getExampleTranslation, getNote
        // and getExample, the same pairing as the insert. An update and a fresh insert of the same
        // word therefore leave the row in the same state.
        if (value.getExampleTranslation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExampleTranslation());
        }
        if (value.getNote() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNote());
        }
        if (value.getUkPhonetic() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUkPhonetic());
        }
        if (value.getUsPhonetic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUsPhonetic());
        }
        if (value.getUkPhoneticUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUkPhoneticUrl());
        }
        if (value.getUsPhoneticUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUsPhoneticUrl());
        }
        if (value.getSpeakUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSpeakUrl());
        }
        stmt.bindLong(17, value.getCreateTime());
        if (value.getExample() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getExample());
        }
        if (value.getSynthesizeFile() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSynthesizeFile());
        }
        // Parameter 20 is the WHERE key and repeats the id bound at parameter 1, so an update
        // never moves a row to a different id. A word whose id matches no row changes nothing.
        stmt.bindLong(20, value.getRowId());
      }
    };
    // These holders carry fixed SQL. Each call binds its own values to the statement it gets from
    // acquire().
    this.__preparedStmtOfUpdateFlag = new SharedSQLiteStatement(__db) {
      // Writes only flag and leaves the other columns as they were. The stats query counts flag 1
      // as correct and 2 as incorrect, so updateFlag(5, 2) moves word 5 into the incorrect count.
      @Override
      public String createQuery() {
        return "UPDATE gwords SET flag = ? WHERE id = ?";
      }
    };
    // Writes only text and leaves every other column, flag included, as it was.
    this.__preparedStmtOfUpdateText = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE gwords SET text = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteByEventId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This removes every word of the event. An eventId with no words deletes nothing.
        return "delete from gwords where eventId = ?";
      }
    };
    // Backs deleteAll. The SQL has no parameters, so deleteAll binds nothing before running it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this empties the whole table.
        return "delete from gwords";
      }
    };
  }

  // Every word in the list is written within one transaction, so a throw on any word rolls back
  // the earlier ones too. An empty list binds nothing and commits an empty transaction. Generated
  // ids are not returned; insertWord is the path that gives one back.
  @Override
  public void insertWords(final List<GWord> words) {
    __db.assertNotSuspendingTransaction();
    // The write sits between beginTransaction() and endTransaction(). If the adapter throws,
    // setTransactionSuccessful() is skipped while endTransaction() still runs in finally. The same pattern holds in every write method below.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGWord.insert(words);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the rowid of the row just written. For a word whose id is 0, this is the value the
  // database picked. Nothing here stores it back into the word object, so a caller that keeps the
  // object must use the returned number.
  @Override
  public long insertWord(final GWord word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is returned only after setTransactionSuccessful() has run, so a throw from it
      // returns nothing.
      long _result = __insertionAdapterOfGWord.insertAndReturnId(word);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Matches on the word's id. If no row has that id, nothing changes and no error is raised. Under
  // OR ABORT a constraint clash throws out of handle(), so setTransactionSuccessful is skipped and
  // the update is undone.
  @Override
  public void updateWord(final GWord word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGWord.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by id alone, in its own transaction. A word with no stored row deletes nothing.
  @Override
  public void deleteWord(final GWord word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGWord.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // For example, updateFlag(7, 1) binds 1 and then 7, and sets flag to 1 on the row with id 7. An
  // id that matches no row changes nothing and raises no error.
  @Override
  public void updateFlag(final long id, final int flag) {
    // The check comes before acquire(), so if it throws there is no statement to release and no
    // transaction to end.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFlag.acquire();
    int _argIndex = 1;
    // Flag goes to parameter 1 and id to parameter 2, matching the SET-then-WHERE order of the
    // SQL. Swapping them would set flag to the id value on the row whose id equals the flag.
    _stmt.bindLong(_argIndex, flag);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    // All binding happens before beginTransaction(). The finally block runs endTransaction() and
    // then hands the statement back through release(), whether executeUpdateDelete() or
    // setTransactionSuccessful() succeeds or throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFlag.release(_stmt);
    }
  }

  // Only the text column of the row with this id changes. updateText(7, null) leaves row 7 with
  // NULL text, which every reader turns back into a null field.
  @Override
  public void updateText(final long id, final String text) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateText.acquire();
    int _argIndex = 1;
    // A null text clears the column to NULL rather than leaving the old value.
    if (text == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, text);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateText.release(_stmt);
    }
  }

  // Removes every word of one event in a single statement. This query does not touch the matching
  // gevents row.
  @Override
  public void deleteByEventId(final long eventId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEventId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, eventId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByEventId.release(_stmt);
    }
  }

  // Runs the statement with nothing bound, in its own transaction. Afterwards getAllWords returns
  // an empty list and the stats query gives 0, 0, 0 for any event.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Each call builds its own LiveData with its own bound statement. The invalidation tracker
  // reruns the query while the LiveData is active and after gwords changes. The false argument
  // means no rerun opens a transaction.
  @Override
  public LiveData<List<GWord>> observeWordsByEvent(final long eventId) {
    // Newest words come first by createTime. Words with equal createTime have no fixed order among
    // themselves.
    final String _sql = "select * from gwords where eventId = ? order by createTime desc";
    // The 1 is the number of ? slots in _sql. Adding a parameter to the query means raising this
    // count and binding the new slot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // The callable reruns the query each time it is invoked and reuses the same bound statement.
    // That is why the statement is not released inside call().
    return __db.getInvalidationTracker().createLiveData(new String[]{"gwords"}, false, new Callable<List<GWord>>() {
      @Override
      public List<GWord> call() throws Exception {
        // The false and null arguments mean the cursor is read as returned, with no copy and no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        // The cursor is closed on every path, including when reading a row throws.
        try {
          // Indexes are looked up by column name once per run, before any row is read. A column
          // missing from the result throws here, so these name strings must match the table.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "wordType");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
          final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
          final int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
          final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfFanYi = CursorUtil.getColumnIndexOrThrow(_cursor, "fanYi");
          final int _cursorIndexOfJinYi = CursorUtil.getColumnIndexOrThrow(_cursor, "jinYi");
          final int _cursorIndexOfUkPhonetic = CursorUtil.getColumnIndexOrThrow(_cursor, "ukPhonetic");
          final int _cursorIndexOfUsPhonetic = CursorUtil.getColumnIndexOrThrow(_cursor, "usPhonetic");
          final int _cursorIndexOfUkPhoneticUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ukPhoneticUrl");
          final int _cursorIndexOfUsPhoneticUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "usPhoneticUrl");
          final int _cursorIndexOfSpeakUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "speakUrl");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfSynthesizeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "synthesizeUrl");
          final int _cursorIndexOfSynthesizeFile = CursorUtil.getColumnIndexOrThrow(_cursor, "synthesizeFile");
          // The list is sized from the row count. No matching rows gives an empty list, never
          // null.
          final List<GWord> _result = new ArrayList<GWord>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row exactly once, in
          // the order the query sets.
          while(_cursor.moveToNext()) {
            final GWord _item;
            _item = new GWord();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // The id column fills rowId, the same field the adapters bind to id.
            _item.setRowId(_tmpId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            _item.setEventId(_tmpEventId);
            final int _tmpWordType;
            _tmpWordType = _cursor.getInt(_cursorIndexOfWordType);
            _item.setWordType(_tmpWordType);
            final String _tmpText;
            // Only string columns are checked with isNull, so a NULL there becomes a null field.
            // Numeric columns are read directly without that check.
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            _item.setText(_tmpText);
            final String _tmpVoice;
            if (_cursor.isNull(_cursorIndexOfVoice)) {
              _tmpVoice = null;
            } else {
              _tmpVoice = _cursor.getString(_cursorIndexOfVoice);
            }
            _item.setVoice(_tmpVoice);
            final int _tmpFlag;
            _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
            _item.setFlag(_tmpFlag);
            final String _tmpPinyin;
            if (_cursor.isNull(_cursorIndexOfPinyin)) {
              _tmpPinyin = null;
            } else {
              _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
            }
            _item.setPinyin(_tmpPinyin);
            final String _tmpMeaning;
            if (_cursor.isNull(_cursorIndexOfMeaning)) {
              _tmpMeaning = null;
            } else {
              _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
            }
            _item.setMeaning(_tmpMeaning);
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            _item.setSource(_tmpSource);
            final String _tmpFanYi;
            if (_cursor.isNull(_cursorIndexOfFanYi)) {
              _tmpFanYi = null;
            } else {
              _tmpFanYi = _cursor.getString(_cursorIndexOfFanYi);
            }
            // fanYi fills exampleTranslation, matching parameter 10 of the writes.
            _item.setExampleTranslation(_tmpFanYi);
            final String _tmpJinYi;
            if (_cursor.isNull(_cursorIndexOfJinYi)) {
              _tmpJinYi = null;
            } else {
              _tmpJinYi = _cursor.getString(_cursorIndexOfJinYi);
            }
            // jinYi fills note, matching parameter 11 of the writes.
            _item.setNote(_tmpJinYi);
            final String _tmpUkPhonetic;
            if (_cursor.isNull(_cursorIndexOfUkPhonetic)) {
              _tmpUkPhonetic = null;
            } else {
              _tmpUkPhonetic = _cursor.getString(_cursorIndexOfUkPhonetic);
            }
            _item.setUkPhonetic(_tmpUkPhonetic);
            final String _tmpUsPhonetic;
            if (_cursor.isNull(_cursorIndexOfUsPhonetic)) {
              _tmpUsPhonetic = null;
            } else {
              _tmpUsPhonetic = _cursor.getString(_cursorIndexOfUsPhonetic);
            }
            _item.setUsPhonetic(_tmpUsPhonetic);
            final String _tmpUkPhoneticUrl;
            if (_cursor.isNull(_cursorIndexOfUkPhoneticUrl)) {
              _tmpUkPhoneticUrl = null;
            } else {
              _tmpUkPhoneticUrl = _cursor.getString(_cursorIndexOfUkPhoneticUrl);
            }
            _item.setUkPhoneticUrl(_tmpUkPhoneticUrl);
            final String _tmpUsPhoneticUrl;
            if (_cursor.isNull(_cursorIndexOfUsPhoneticUrl)) {
              _tmpUsPhoneticUrl = null;
            } else {
              _tmpUsPhoneticUrl = _cursor.getString(_cursorIndexOfUsPhoneticUrl);
            }
            _item.setUsPhoneticUrl(_tmpUsPhoneticUrl);
            final String _tmpSpeakUrl;
            if (_cursor.isNull(_cursorIndexOfSpeakUrl)) {
              _tmpSpeakUrl = null;
            } else {
              _tmpSpeakUrl = _cursor.getString(_cursorIndexOfSpeakUrl);
            }
            _item.setSpeakUrl(_tmpSpeakUrl);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final String _tmpSynthesizeUrl;
            if (_cursor.isNull(_cursorIndexOfSynthesizeUrl)) {
              _tmpSynthesizeUrl = null;
            } else {
              _tmpSynthesizeUrl = _cursor.getString(_cursorIndexOfSynthesizeUrl);
            }
            // synthesizeUrl fills example, matching parameter 18 of the writes.
            _item.setExample(_tmpSynthesizeUrl);
            final String _tmpSynthesizeFile;
            if (_cursor.isNull(_cursorIndexOfSynthesizeFile)) {
              _tmpSynthesizeFile = null;
            } else {
              _tmpSynthesizeFile = _cursor.getString(_cursorIndexOfSynthesizeFile);
            }
            _item.setSynthesizeFile(_tmpSynthesizeFile);
            // Rows are appended in cursor order, so the list keeps the newest-first order from the
            // SQL.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only once the LiveData callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // This pages the words whose event has the given type and whose own flag matches, newest first.
  // eventType binds to parameter 1 and flag to parameter 2, in the order the SQL uses them.
  @Override
  public PagingSource<Integer, GWord> getPagedWordsByTypeAndFlag(final int eventType, final int flag) {
    // Only w.* is selected. The join shows that gevents has its own id column, and keeping it out
    // of the cursor makes the name lookup for "id" below find the word's id. Widening the select
    // list would put two columns named id in the cursor.
    final String _sql = "\n"
            + "        select w.* from gwords as w inner join gevents as e on w.eventId = e.id\n"
            + "        where e.type = ? and w.flag = ?\n"
            + "        order by w.createTime desc\n"
            + "        ";
    // Two slots, for eventType and flag. The count must match the ? marks in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, flag);
    // asPagingSourceFactory().invoke() turns the factory into one PagingSource, and create()
    // supplies the LimitOffsetDataSource behind it over the same bound _statement. A PagingSource
    // cannot be reused after it is invalidated, so a fresh one comes from calling this method
    // again.
    return new DataSource.Factory<Integer, GWord>() {
      @Override
      public LimitOffsetDataSource<GWord> create() {
        // Both tables the join reads are listed, gevents as well as gwords. Keep this list in step
        // with the tables named in the SQL.
        return new LimitOffsetDataSource<GWord>(GWordDaoImpl.getDatabase(GWordDaoImpl.this), _statement, false, false, new String[]{"gwords","gevents"}) {
          @Override
          public List<GWord> convertRows(Cursor _cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final int _cursorIndexOfWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "wordType");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
            final int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
            final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfFanYi = CursorUtil.getColumnIndexOrThrow(_cursor, "fanYi");
            final int _cursorIndexOfJinYi = CursorUtil.getColumnIndexOrThrow(_cursor, "jinYi");
            final int _cursorIndexOfUkPhonetic = CursorUtil.getColumnIndexOrThrow(_cursor, "ukPhonetic");
            final int _cursorIndexOfUsPhonetic = CursorUtil.getColumnIndexOrThrow(_cursor, "usPhonetic");
            final int _cursorIndexOfUkPhoneticUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ukPhoneticUrl");
            final int _cursorIndexOfUsPhoneticUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "usPhoneticUrl");
            final int _cursorIndexOfSpeakUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "speakUrl");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfSynthesizeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "synthesizeUrl");
            final int _cursorIndexOfSynthesizeFile = CursorUtil.getColumnIndexOrThrow(_cursor, "synthesizeFile");
            // The list is sized to the page's row count, so an empty page gives an empty list.
            final List<GWord> _result = new ArrayList<GWord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final GWord _item;
              _item = new GWord();
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setRowId(_tmpId);
              final long _tmpEventId;
              _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
              _item.setEventId(_tmpEventId);
              final int _tmpWordType;
              _tmpWordType = _cursor.getInt(_cursorIndexOfWordType);
              _item.setWordType(_tmpWordType);
              final String _tmpText;
              if (_cursor.isNull(_cursorIndexOfText)) {
                _tmpText = null;
              } else {
                _tmpText = _cursor.getString(_cursorIndexOfText);
              }
              _item.setText(_tmpText);
              final String _tmpVoice;
              if (_cursor.isNull(_cursorIndexOfVoice)) {
                _tmpVoice = null;
              } else {
                _tmpVoice = _cursor.getString(_cursorIndexOfVoice);
              }
              _item.setVoice(_tmpVoice);
              final int _tmpFlag;
              _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
              _item.setFlag(_tmpFlag);
              final String _tmpPinyin;
              if (_cursor.isNull(_cursorIndexOfPinyin)) {
                _tmpPinyin = null;
              } else {
                _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
              }
              _item.setPinyin(_tmpPinyin);
              final String _tmpMeaning;
              if (_cursor.isNull(_cursorIndexOfMeaning)) {
                _tmpMeaning = null;
              } else {
                _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
              }
              _item.setMeaning(_tmpMeaning);
              final String _tmpSource;
              if (_cursor.isNull(_cursorIndexOfSource)) {
                _tmpSource = null;
              } else {
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
              }
              _item.setSource(_tmpSource);
              final String _tmpFanYi;
              if (_cursor.isNull(_cursorIndexOfFanYi)) {
                _tmpFanYi = null;
              } else {
                _tmpFanYi = _cursor.getString(_cursorIndexOfFanYi);
              }
              // Same column-to-field pairing as the LiveData reader: fanYi goes to
              // exampleTranslation, jinYi to note and synthesizeUrl to example.
              _item.setExampleTranslation(_tmpFanYi);
              final String _tmpJinYi;
              if (_cursor.isNull(_cursorIndexOfJinYi)) {
                _tmpJinYi = null;
              } else {
                _tmpJinYi = _cursor.getString(_cursorIndexOfJinYi);
              }
              _item.setNote(_tmpJinYi);
              final String _tmpUkPhonetic;
              if (_cursor.isNull(_cursorIndexOfUkPhonetic)) {
                _tmpUkPhonetic = null;
              } else {
                _tmpUkPhonetic = _cursor.getString(_cursorIndexOfUkPhonetic);
              }
              _item.setUkPhonetic(_tmpUkPhonetic);
              final String _tmpUsPhonetic;
              if (_cursor.isNull(_cursorIndexOfUsPhonetic)) {
                _tmpUsPhonetic = null;
              } else {
                _tmpUsPhonetic = _cursor.getString(_cursorIndexOfUsPhonetic);
              }
              _item.setUsPhonetic(_tmpUsPhonetic);
              final String _tmpUkPhoneticUrl;
              if (_cursor.isNull(_cursorIndexOfUkPhoneticUrl)) {
                _tmpUkPhoneticUrl = null;
              } else {
                _tmpUkPhoneticUrl = _cursor.getString(_cursorIndexOfUkPhoneticUrl);
              }
              _item.setUkPhoneticUrl(_tmpUkPhoneticUrl);
              final String _tmpUsPhoneticUrl;
              if (_cursor.isNull(_cursorIndexOfUsPhoneticUrl)) {
                _tmpUsPhoneticUrl = null;
              } else {
                _tmpUsPhoneticUrl = _cursor.getString(_cursorIndexOfUsPhoneticUrl);
              }
              _item.setUsPhoneticUrl(_tmpUsPhoneticUrl);
              final String _tmpSpeakUrl;
              if (_cursor.isNull(_cursorIndexOfSpeakUrl)) {
                _tmpSpeakUrl = null;
              } else {
                _tmpSpeakUrl = _cursor.getString(_cursorIndexOfSpeakUrl);
              }
              _item.setSpeakUrl(_tmpSpeakUrl);
              final long _tmpCreateTime;
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
              _item.setCreateTime(_tmpCreateTime);
              final String _tmpSynthesizeUrl;
              if (_cursor.isNull(_cursorIndexOfSynthesizeUrl)) {
                _tmpSynthesizeUrl = null;
              } else {
                _tmpSynthesizeUrl = _cursor.getString(_cursorIndexOfSynthesizeUrl);
              }
              _item.setExample(_tmpSynthesizeUrl);
              final String _tmpSynthesizeFile;
              if (_cursor.isNull(_cursorIndexOfSynthesizeFile)) {
                _tmpSynthesizeFile = null;
              } else {
                _tmpSynthesizeFile = _cursor.getString(_cursorIndexOfSynthesizeFile);
              }
              _item.setSynthesizeFile(_tmpSynthesizeFile);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  // Runs the query synchronously on the calling thread and returns one WordCounts for the event.
  @Override
  public WordCounts getWordStatsByEvent(final long eventId) {
    // count() skips NULLs, so each CASE counts only rows with that exact flag. Rows with any other
    // flag value add to totalCount alone. For example, flags 0, 1, 1, 2 give a total of 4, 2
    // correct and 1 incorrect.
    final String _sql = "\n"
            + "        select count(*) as totalCount,\n"
            + "        count(case when flag = 1 then 1 else null end) as correctCount,\n"
            + "        count(case when flag = 2 then 1 else null end) as incorrectCount\n"
            + "        from gwords\n"
            + "        where eventId = ?\n"
            + "        ";
    // One slot, bound to eventId at parameter 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These names are the aliases after "as" in the SQL. Renaming one there but not here makes
      // this lookup throw.
      final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
      final int _cursorIndexOfCorrectCount = CursorUtil.getColumnIndexOrThrow(_cursor, "correctCount");
      final int _cursorIndexOfIncorrectCount = CursorUtil.getColumnIndexOrThrow(_cursor, "incorrectCount");
      final WordCounts _result;
      // An aggregate without GROUP BY always returns exactly one row. An event with no words
      // therefore yields counts of 0, 0, 0 here, not the null result below.
      if (_cursor.moveToFirst()) {
        _result = new WordCounts();
        final int _tmpTotalCount;
        // Each row adds to the total and to at most one of the two CASE counts, so correctCount
        // plus incorrectCount never exceeds totalCount.
        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
        _result.setTotalCount(_tmpTotalCount);
        final int _tmpCorrectCount;
        _tmpCorrectCount = _cursor.getInt(_cursorIndexOfCorrectCount);
        _result.setCorrectCount(_tmpCorrectCount);
        final int _tmpIncorrectCount;
        _tmpIncorrectCount = _cursor.getInt(_cursorIndexOfIncorrectCount);
        _result.setIncorrectCount(_tmpIncorrectCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement serves a single read, so it is released as soon as the cursor is closed,
      // unlike the one held by the LiveData query.
      _statement.release();
    }
  }

  // Reads the whole table into memory in one pass, with no filter by event, and returns it.
  @Override
  public List<GWord> getAllWords() {
    // There is no ORDER BY, so the list order is whatever the database returns and is not tied to
    // createTime.
    final String _sql = "select * from gwords";
    // The query has no ? slots, so nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "wordType");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfFanYi = CursorUtil.getColumnIndexOrThrow(_cursor, "fanYi");
      final int _cursorIndexOfJinYi = CursorUtil.getColumnIndexOrThrow(_cursor, "jinYi");
      final int _cursorIndexOfUkPhonetic = CursorUtil.getColumnIndexOrThrow(_cursor, "ukPhonetic");
      final int _cursorIndexOfUsPhonetic = CursorUtil.getColumnIndexOrThrow(_cursor, "usPhonetic");
      final int _cursorIndexOfUkPhoneticUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ukPhoneticUrl");
      final int _cursorIndexOfUsPhoneticUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "usPhoneticUrl");
      final int _cursorIndexOfSpeakUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "speakUrl");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfSynthesizeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "synthesizeUrl");
      final int _cursorIndexOfSynthesizeFile = CursorUtil.getColumnIndexOrThrow(_cursor, "synthesizeFile");
      final List<GWord> _result = new ArrayList<GWord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GWord _item;
        _item = new GWord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setRowId(_tmpId);
        final long _tmpEventId;
        _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
        _item.setEventId(_tmpEventId);
        final int _tmpWordType;
        _tmpWordType = _cursor.getInt(_cursorIndexOfWordType);
        _item.setWordType(_tmpWordType);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpText);
        final String _tmpVoice;
        if (_cursor.isNull(_cursorIndexOfVoice)) {
          _tmpVoice = null;
        } else {
          _tmpVoice = _cursor.getString(_cursorIndexOfVoice);
        }
        _item.setVoice(_tmpVoice);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        _item.setFlag(_tmpFlag);
        final String _tmpPinyin;
        if (_cursor.isNull(_cursorIndexOfPinyin)) {
          _tmpPinyin = null;
        } else {
          _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
        }
        _item.setPinyin(_tmpPinyin);
        final String _tmpMeaning;
        if (_cursor.isNull(_cursorIndexOfMeaning)) {
          _tmpMeaning = null;
        } else {
          _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
        }
        _item.setMeaning(_tmpMeaning);
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        _item.setSource(_tmpSource);
        final String _tmpFanYi;
        if (_cursor.isNull(_cursorIndexOfFanYi)) {
          _tmpFanYi = null;
        } else {
          _tmpFanYi = _cursor.getString(_cursorIndexOfFanYi);
        }
        _item.setExampleTranslation(_tmpFanYi);
        final String _tmpJinYi;
        if (_cursor.isNull(_cursorIndexOfJinYi)) {
          _tmpJinYi = null;
        } else {
          _tmpJinYi = _cursor.getString(_cursorIndexOfJinYi);
        }
        _item.setNote(_tmpJinYi);
        final String _tmpUkPhonetic;
        if (_cursor.isNull(_cursorIndexOfUkPhonetic)) {
          _tmpUkPhonetic = null;
        } else {
          _tmpUkPhonetic = _cursor.getString(_cursorIndexOfUkPhonetic);
        }
        _item.setUkPhonetic(_tmpUkPhonetic);
        final String _tmpUsPhonetic;
        if (_cursor.isNull(_cursorIndexOfUsPhonetic)) {
          _tmpUsPhonetic = null;
        } else {
          _tmpUsPhonetic = _cursor.getString(_cursorIndexOfUsPhonetic);
        }
        _item.setUsPhonetic(_tmpUsPhonetic);
        final String _tmpUkPhoneticUrl;
        if (_cursor.isNull(_cursorIndexOfUkPhoneticUrl)) {
          _tmpUkPhoneticUrl = null;
        } else {
          _tmpUkPhoneticUrl = _cursor.getString(_cursorIndexOfUkPhoneticUrl);
        }
        _item.setUkPhoneticUrl(_tmpUkPhoneticUrl);
        final String _tmpUsPhoneticUrl;
        if (_cursor.isNull(_cursorIndexOfUsPhoneticUrl)) {
          _tmpUsPhoneticUrl = null;
        } else {
          _tmpUsPhoneticUrl = _cursor.getString(_cursorIndexOfUsPhoneticUrl);
        }
        _item.setUsPhoneticUrl(_tmpUsPhoneticUrl);
        final String _tmpSpeakUrl;
        if (_cursor.isNull(_cursorIndexOfSpeakUrl)) {
          _tmpSpeakUrl = null;
        } else {
          _tmpSpeakUrl = _cursor.getString(_cursorIndexOfSpeakUrl);
        }
        _item.setSpeakUrl(_tmpSpeakUrl);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpSynthesizeUrl;
        if (_cursor.isNull(_cursorIndexOfSynthesizeUrl)) {
          _tmpSynthesizeUrl = null;
        } else {
          _tmpSynthesizeUrl = _cursor.getString(_cursorIndexOfSynthesizeUrl);
        }
        _item.setExample(_tmpSynthesizeUrl);
        final String _tmpSynthesizeFile;
        if (_cursor.isNull(_cursorIndexOfSynthesizeFile)) {
          _tmpSynthesizeFile = null;
        } else {
          _tmpSynthesizeFile = _cursor.getString(_cursorIndexOfSynthesizeFile);
        }
        _item.setSynthesizeFile(_tmpSynthesizeFile);
        // Each row becomes a new GWord, so no object is shared between rows or between calls.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released after the cursor closes, on both the normal and the throwing
      // path.
      _statement.release();
    }
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList() is immutable, so a caller cannot add converters to the returned
    // list.
    return Collections.emptyList();
  }

  // Gives the anonymous paging classes access to the database.
  public static RoomDatabase getDatabase(
    final GWordDaoImpl _db) {
    // The parameter is the DAO itself, not a database. The method returns the handle that DAO was
    // built with.
    return _db.__db;
  }
}
