/*
 * Stores and reads rows of the `sperre` table through Room for the SperreDao interface. Writes go
 * through two statement adapters built once in the constructor: one inserts or replaces, the other
 * updates by primary key. Each adapter binds a Sperre column by column in table order. Reads run
 * fixed SELECT statements and map each cursor row back into a Sperre using the same column set.
 * They are offered either as suspend calls that complete through a Continuation, or as Flows that
 * re-run the query whenever Room reports a change to `sperre`. Every member works through the one
 * RoomDatabase handed to the constructor.
 */
package com.dravivel.vorsatz.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * The constructor sets up both write adapters against the given database, so an instance is ready
 * for every method as soon as it exists.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SperreDao_Impl implements SperreDao {
  // The database shared by all adapters and queries. The write methods open their transactions on
  // it, and the Flows observe its invalidation of the `sperre` table.
  private final RoomDatabase __db;

  // Prepares and binds the INSERT OR REPLACE statement used by sichern.
  private final EntityInsertionAdapter<Sperre> __insertionAdapterOfSperre;

  // Prepares and binds the UPDATE statement used by aendern; its WHERE clause matches on the
  // entity's id.
  private final EntityDeletionOrUpdateAdapter<Sperre> __updateAdapterOfSperre;

  public SperreDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Parameters are bound in column order 1 to 8. nullif(?, 0) turns an id of 0 into NULL before
    // it reaches the id column. With OR REPLACE, a nonzero id equal to an existing row's id
    // replaces that row; for example, saving id 5 overwrites the stored row 5.
    this.__insertionAdapterOfSperre = new EntityInsertionAdapter<Sperre>(__db) {
      @NonNull
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `sperre` (`id`,`ritualId`,`ritualSchluessel`,`auftrag`,`beginnTs`,`beendetTs`,`ausstieg`,`stufe`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Sperre entity) {
        statement.bindLong(1, entity.getId());
        // ritualId is a nullable Long, so it is checked first. Unboxing null for bindLong would
        // throw NullPointerException, so SQL NULL is bound instead.
        if (entity.getRitualId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getRitualId());
        }
        statement.bindString(3, entity.getRitualSchluessel());
        statement.bindString(4, entity.getAuftrag());
        statement.bindLong(5, entity.getBeginnTs());
        // beendetTs gets the same null handling. A NULL here is what the open-row queries below
        // select on.
        if (entity.getBeendetTs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getBeendetTs());
        }
        // The boolean is stored as 1 or 0. The readers below map any nonzero value back to true.
        final int _tmp = entity.getAusstieg() ? 1 : 0;
        statement.bindLong(7, _tmp);
        statement.bindLong(8, entity.getStufe());
      }
    };
    // The eight columns are bound exactly as in the insert, and the id is bound again as parameter
    // 9 for the WHERE clause, so id is set to its own value. With OR ABORT, a constraint violation
    // aborts this statement. An id that matches no row changes nothing.
    this.__updateAdapterOfSperre = new EntityDeletionOrUpdateAdapter<Sperre>(__db) {
      @NonNull
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `sperre` SET `id` = ?,`ritualId` = ?,`ritualSchluessel` = ?,`auftrag` = ?,`beginnTs` = ?,`beendetTs` = ?,`ausstieg` = ?,`stufe` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Sperre entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getRitualId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getRitualId());
        }
        statement.bindString(3, entity.getRitualSchluessel());
        statement.bindString(4, entity.getAuftrag());
        statement.bindLong(5, entity.getBeginnTs());
        if (entity.getBeendetTs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getBeendetTs());
        }
        final int _tmp = entity.getAusstieg() ? 1 : 0;
        statement.bindLong(7, _tmp);
        statement.bindLong(8, entity.getStufe());
        statement.bindLong(9, entity.getId());
      }
    };
  }

  // Runs on Room's write path inside an explicit transaction and yields the row id returned by
  // insertAndReturnId. As a Kotlin suspend function seen from Java, it returns Object: either the
  // result or the suspension marker, with the value delivered through completion.
  @Override
  public Object sichern(final Sperre sperre, final Continuation<? super Long> completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // If the insert throws, setTransactionSuccessful is skipped and endTransaction in
          // finally rolls the write back.
          final Long _result = __insertionAdapterOfSperre.insertAndReturnId(sperre);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, completion);
  }

  // Same transaction pattern as sichern, but it runs the update adapter and completes with Unit.
  @Override
  public Object aendern(final Sperre sperre, final Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE for this entity. The count of changed rows is not passed on, so
          // callers cannot tell whether a row matched.
          __updateAdapterOfSperre.handle(sperre);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, completion);
  }

  // Emits the newest row whose beendetTs is NULL, or null when there is none. Each change Room
  // reports on `sperre` re-runs the query. For example, with open rows at beginnTs 100 and 200,
  // the row at 200 is emitted.
  @Override
  public Flow<Sperre> offeneSperre() {
    final String _sql = "SELECT * FROM sperre WHERE beendetTs IS NULL ORDER BY beginnTs DESC LIMIT 1";
    // The statement has no parameters and is acquired once for the whole Flow. Every re-run reuses
    // it, so it is released only in finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sperre"}, new Callable<Sperre>() {
      @Override
      public Sperre call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order in code.
          // getColumnIndexOrThrow throws if the table lacks one of these columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfBeginnTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beginnTs");
          final int _cursorIndexOfBeendetTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beendetTs");
          final int _cursorIndexOfAusstieg = CursorUtil.getColumnIndexOrThrow(_cursor, "ausstieg");
          final int _cursorIndexOfStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "stufe");
          final Sperre _result;
          // LIMIT 1 yields at most one row. An empty result leaves moveToFirst false, and the Flow
          // emits null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpRitualId;
            // getLong cannot express SQL NULL, so isNull is checked first to keep an absent
            // ritualId as null rather than a number.
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final long _tmpBeginnTs;
            _tmpBeginnTs = _cursor.getLong(_cursorIndexOfBeginnTs);
            final Long _tmpBeendetTs;
            if (_cursor.isNull(_cursorIndexOfBeendetTs)) {
              _tmpBeendetTs = null;
            } else {
              _tmpBeendetTs = _cursor.getLong(_cursorIndexOfBeendetTs);
            }
            final boolean _tmpAusstieg;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAusstieg);
            // Any nonzero stored value reads as true, matching the 1/0 written by the adapters.
            _tmpAusstieg = _tmp != 0;
            final int _tmpStufe;
            _tmpStufe = _cursor.getInt(_cursorIndexOfStufe);
            // Arguments follow the Sperre constructor order, which here matches the table's column
            // order.
            _result = new Sperre(_tmpId,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpBeginnTs,_tmpBeendetTs,_tmpAusstieg,_tmpStufe);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement only when this callable is garbage collected, since the Flow
      // may query again until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the same open-row query as offeneSperre once and completes with its single result or
  // null. The cancellation signal lets Room abort the running query when the calling coroutine is
  // cancelled.
  @Override
  public Object offeneSperreEinmal(final Continuation<? super Sperre> completion) {
    final String _sql = "SELECT * FROM sperre WHERE beendetTs IS NULL ORDER BY beginnTs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Sperre>() {
      @Override
      public Sperre call() throws Exception {
        // The false argument reads outside an explicit transaction, as inTransaction false above
        // already requests.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfBeginnTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beginnTs");
          final int _cursorIndexOfBeendetTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beendetTs");
          final int _cursorIndexOfAusstieg = CursorUtil.getColumnIndexOrThrow(_cursor, "ausstieg");
          final int _cursorIndexOfStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "stufe");
          final Sperre _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpRitualId;
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final long _tmpBeginnTs;
            _tmpBeginnTs = _cursor.getLong(_cursorIndexOfBeginnTs);
            final Long _tmpBeendetTs;
            if (_cursor.isNull(_cursorIndexOfBeendetTs)) {
              _tmpBeendetTs = null;
            } else {
              _tmpBeendetTs = _cursor.getLong(_cursorIndexOfBeendetTs);
            }
            final boolean _tmpAusstieg;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAusstieg);
            _tmpAusstieg = _tmp != 0;
            final int _tmpStufe;
            _tmpStufe = _cursor.getInt(_cursorIndexOfStufe);
            _result = new Sperre(_tmpId,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpBeginnTs,_tmpBeendetTs,_tmpAusstieg,_tmpStufe);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs exactly once, so the statement goes back to the pool right after use,
          // unlike the Flow versions.
          _statement.release();
        }
      }
    }, completion);
  }

  // Emits up to grenze rows, newest beginnTs first, and re-emits on every change to `sperre`.
  // grenze is bound once when the Flow is built. For example, grenze 3 over five rows yields the
  // three latest starts, and grenze 0 yields an empty list.
  @Override
  public Flow<List<Sperre>> verlauf(final int grenze) {
    final String _sql = "SELECT * FROM sperre ORDER BY beginnTs DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Index 1 is the single ? in LIMIT. A later change to the caller's value has no effect on this
    // Flow.
    _statement.bindLong(_argIndex, grenze);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sperre"}, new Callable<List<Sperre>>() {
      @Override
      public List<Sperre> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfBeginnTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beginnTs");
          final int _cursorIndexOfBeendetTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beendetTs");
          final int _cursorIndexOfAusstieg = CursorUtil.getColumnIndexOrThrow(_cursor, "ausstieg");
          final int _cursorIndexOfStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "stufe");
          // The list is presized to the row count. An empty table gives an empty list, never null.
          final List<Sperre> _result = new ArrayList<Sperre>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once in query
          // order.
          while (_cursor.moveToNext()) {
            final Sperre _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpRitualId;
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final long _tmpBeginnTs;
            _tmpBeginnTs = _cursor.getLong(_cursorIndexOfBeginnTs);
            final Long _tmpBeendetTs;
            if (_cursor.isNull(_cursorIndexOfBeendetTs)) {
              _tmpBeendetTs = null;
            } else {
              _tmpBeendetTs = _cursor.getLong(_cursorIndexOfBeendetTs);
            }
            final boolean _tmpAusstieg;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAusstieg);
            _tmpAusstieg = _tmp != 0;
            final int _tmpStufe;
            _tmpStufe = _cursor.getInt(_cursorIndexOfStufe);
            _item = new Sperre(_tmpId,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpBeginnTs,_tmpBeendetTs,_tmpAusstieg,_tmpStufe);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Finds the finished row with the greatest beendetTs, ordered by end time rather than start
  // time, or null when no row has ended. For example, rows ending at 300 and 250 yield the one
  // ending at 300, whatever their starts.
  @Override
  public Object letzteBeendete(final Continuation<? super Sperre> completion) {
    final String _sql = "SELECT * FROM sperre WHERE beendetTs IS NOT NULL ORDER BY beendetTs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets coroutine cancellation stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Sperre>() {
      @Override
      public Sperre call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfBeginnTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beginnTs");
          final int _cursorIndexOfBeendetTs = CursorUtil.getColumnIndexOrThrow(_cursor, "beendetTs");
          final int _cursorIndexOfAusstieg = CursorUtil.getColumnIndexOrThrow(_cursor, "ausstieg");
          final int _cursorIndexOfStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "stufe");
          final Sperre _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpRitualId;
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final long _tmpBeginnTs;
            _tmpBeginnTs = _cursor.getLong(_cursorIndexOfBeginnTs);
            final Long _tmpBeendetTs;
            if (_cursor.isNull(_cursorIndexOfBeendetTs)) {
              _tmpBeendetTs = null;
            } else {
              _tmpBeendetTs = _cursor.getLong(_cursorIndexOfBeendetTs);
            }
            final boolean _tmpAusstieg;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAusstieg);
            _tmpAusstieg = _tmp != 0;
            final int _tmpStufe;
            _tmpStufe = _cursor.getInt(_cursorIndexOfStufe);
            _result = new Sperre(_tmpId,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpBeginnTs,_tmpBeendetTs,_tmpAusstieg,_tmpStufe);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in finally so that a failing read still returns the statement to the pool.
          _statement.release();
        }
      }
    }, completion);
  }

  // Reports that this DAO needs no type converters, since every column maps to a primitive, a
  // String or a boxed Long.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
