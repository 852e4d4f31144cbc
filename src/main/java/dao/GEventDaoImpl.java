/*
 * Maps GEvent objects to gevents rows and back for the GEventDao methods. Each write runs in its
 * own transaction, which commits only after setTransactionSuccessful. The two deletes reuse shared
 * prepared statements, acquired before use and released in finally. Every read passes its cursor
 * to readEvents, the one place that maps columns to properties.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravio.module.dictation.data.model.GEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements GEventDao over the gevents table, in the form of GWordDaoImpl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GEventDaoImpl implements GEventDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<GEvent> __insertionAdapterOfGEvent;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GEventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGEvent = new EntityInsertionAdapter<GEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL for an id of 0, which lets the table assign the id when id is its
        // integer primary key; any other id replaces that row.
        return "INSERT OR REPLACE INTO `gevents` (`id`,`type`,`timeInMillis`,`name`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GEvent value) {
        // The binding order follows the column list: eventId to id, kind to type, time to
        // timeInMillis, title to name.
        stmt.bindLong(1, value.getEventId());
        stmt.bindLong(2, value.getKind());
        stmt.bindLong(3, value.getTime());
        stmt.bindString(4, value.getTitle());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from gevents where id = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from gevents";
      }
    };
  }

  @Override
  public long insert(final GEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id written, whether the row was new or replaced.
      long _result = __insertionAdapterOfGEvent.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<GEvent> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is one transaction, so an insert failing partway leaves none of the list
      // written.
      __insertionAdapterOfGEvent.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction and released in finally, so it
    // returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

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

  @Override
  public LiveData<List<GEvent>> observeAll() {
    // The query object stays with the LiveData for its whole life and is released only in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from gevents order by timeInMillis desc", 0);
    // gwords is watched as well: what Home shows for each list (its word count, the day's mark)
    // is read again from the words each time this emits.
    return __db.getInvalidationTracker().createLiveData(new String[]{"gevents","gwords"}, false, new Callable<List<GEvent>>() {
      @Override
      public List<GEvent> call() throws Exception {
        // Each emission runs the query again, on the executor the LiveData uses.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEvents(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public GEvent getById(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from gevents where id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<GEvent> _result = readEvents(_cursor);
      // Returns null when the cursor is empty, otherwise the first row read.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GEvent> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from gevents", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readEvents(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static List<GEvent> readEvents(final Cursor _cursor) {
    // Columns are looked up by name once, so the loop does not depend on the order of select *; a
    // missing column throws here.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMillis");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    // The list is sized up front from the cursor's row count.
    final List<GEvent> _result = new ArrayList<GEvent>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final GEvent _item = new GEvent();
      _item.setEventId(_cursor.getLong(_cursorIndexOfId));
      _item.setKind(_cursor.getInt(_cursorIndexOfType));
      _item.setTime(_cursor.getLong(_cursorIndexOfTimeInMillis));
      _item.setTitle(_cursor.getString(_cursorIndexOfName));
      _result.add(_item);
    }
    return _result;
  }

  // No type converters are needed, since every column is a plain integer or text value.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
