/*
 * Persists strength sets in `satz_log` and runs in `lauf_log`. Both can be inserted, but only runs
 * can be deleted. Writes run in explicit transactions through CoroutinesRoom.execute, and a failed
 * write rolls back. letzteSaetze and laeufe are Flows tied to their own table. letzteFuer,
 * alleSaetze, alleLaeufe and zaehleLaufQuelle are one-shot suspending reads that release their
 * statements when done. Rows are mapped by column name into SatzLog and LaufLog, and the three
 * adapters built in the constructor are reused across calls.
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
 * Room access to the `satz_log` and `lauf_log` tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkoutDao_Impl implements WorkoutDao {
  // The one database all operations use. The adapters below are bound to it at construction.
  private final RoomDatabase __db;

  // Reused by every satzSichern call.
  private final EntityInsertionAdapter<SatzLog> __insertionAdapterOfSatzLog;

  // Reused by every laufSichern call. It is independent of the set adapter, so the two tables
  // never share a statement.
  private final EntityInsertionAdapter<LaufLog> __insertionAdapterOfLaufLog;

  // Removes runs by id. There is no matching adapter for `satz_log`, so this class deletes runs
  // only.
  private final EntityDeletionOrUpdateAdapter<LaufLog> __deletionAdapterOfLaufLog;

  public WorkoutDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSatzLog = new EntityInsertionAdapter<SatzLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) gives a set with id 0 a fresh rowid. OR ABORT fails the insert if the given
        // id already exists instead of overwriting it.
        return "INSERT OR ABORT INTO `satz_log` (`id`,`ts`,`uebung`,`gewichtKg`,`wiederholungen`,`einheit`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SatzLog entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        if (entity.getUebung() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUebung());
        }
        // Bound as a double, so a fractional weight such as 22.5 is stored as given. uebung and
        // einheit may be NULL.
        statement.bindDouble(4, entity.getGewichtKg());
        statement.bindLong(5, entity.getWiederholungen());
        if (entity.getEinheit() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEinheit());
        }
      }
    };
    this.__insertionAdapterOfLaufLog = new EntityInsertionAdapter<LaufLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same id rule as for sets: id 0 means generate, and any other id is inserted as is or
        // aborts on a clash.
        return "INSERT OR ABORT INTO `lauf_log` (`id`,`ts`,`distanzM`,`dauerSek`,`notiz`,`quelleId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LaufLog entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        // distanzM and dauerSek bind as longs in the column order of the query. notiz and quelleId
        // bind NULL when absent.
        statement.bindLong(3, entity.getDistanzM());
        statement.bindLong(4, entity.getDauerSek());
        if (entity.getNotiz() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNotiz());
        }
        if (entity.getQuelleId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getQuelleId());
        }
      }
    };
    this.__deletionAdapterOfLaufLog = new EntityDeletionOrUpdateAdapter<LaufLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id alone, so the other fields of the passed LaufLog are ignored.
        return "DELETE FROM `lauf_log` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LaufLog entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public Object satzSichern(final SatzLog s, final Continuation<? super Long> $completion) {
    // Runs on Room's transaction dispatcher. A throwing insert skips setTransactionSuccessful and
    // is rolled back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the rowid of the new set, which is the generated id when the set carried 0.
          final Long _result = __insertionAdapterOfSatzLog.insertAndReturnId(s);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object laufSichern(final LaufLog l, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the rowid of the new run.
          final Long _result = __insertionAdapterOfLaufLog.insertAndReturnId(l);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object laufLoeschen(final LaufLog l, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count is dropped, so deleting a run that no longer exists still
          // completes with Unit.
          __deletionAdapterOfLaufLog.handle(l);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<SatzLog>> letzteSaetze(final int grenze) {
    // Unlike letzte for `training`, there is no id tie-breaker, so sets with the same ts come back
    // in no defined order. grenze 10 gives the 10 newest sets.
    final String _sql = "SELECT * FROM satz_log ORDER BY ts DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, grenze);
    // Watches only `satz_log`, so each satzSichern makes the flow emit a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"satz_log"}, new Callable<List<SatzLog>>() {
      @Override
      @NonNull
      public List<SatzLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved by column name on every rerun. A renamed column throws here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfUebung = CursorUtil.getColumnIndexOrThrow(_cursor, "uebung");
          final int _cursorIndexOfGewichtKg = CursorUtil.getColumnIndexOrThrow(_cursor, "gewichtKg");
          final int _cursorIndexOfWiederholungen = CursorUtil.getColumnIndexOrThrow(_cursor, "wiederholungen");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final List<SatzLog> _result = new ArrayList<SatzLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SatzLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpUebung;
            if (_cursor.isNull(_cursorIndexOfUebung)) {
              _tmpUebung = null;
            } else {
              _tmpUebung = _cursor.getString(_cursorIndexOfUebung);
            }
            final double _tmpGewichtKg;
            // Read as a double, matching bindDouble on insert.
            _tmpGewichtKg = _cursor.getDouble(_cursorIndexOfGewichtKg);
            final int _tmpWiederholungen;
            _tmpWiederholungen = _cursor.getInt(_cursorIndexOfWiederholungen);
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            _item = new SatzLog(_tmpId,_tmpTs,_tmpUebung,_tmpGewichtKg,_tmpWiederholungen,_tmpEinheit);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every rerun reuses the bound statement, so it returns to the pool only when the callable
      // is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object letzteFuer(final String uebung,
      final Continuation<? super List<SatzLog>> $completion) {
    // Fixed cap of the 40 newest sets for one exercise. A null uebung binds NULL, which `uebung =
    // NULL` never matches, so that call returns an empty list.
    final String _sql = "SELECT * FROM satz_log WHERE uebung = ? ORDER BY ts DESC LIMIT 40";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uebung == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uebung);
    }
    // Cancelling the calling coroutine aborts the running query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SatzLog>>() {
      @Override
      @NonNull
      public List<SatzLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfUebung = CursorUtil.getColumnIndexOrThrow(_cursor, "uebung");
          final int _cursorIndexOfGewichtKg = CursorUtil.getColumnIndexOrThrow(_cursor, "gewichtKg");
          final int _cursorIndexOfWiederholungen = CursorUtil.getColumnIndexOrThrow(_cursor, "wiederholungen");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final List<SatzLog> _result = new ArrayList<SatzLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SatzLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpUebung;
            if (_cursor.isNull(_cursorIndexOfUebung)) {
              _tmpUebung = null;
            } else {
              _tmpUebung = _cursor.getString(_cursorIndexOfUebung);
            }
            final double _tmpGewichtKg;
            _tmpGewichtKg = _cursor.getDouble(_cursorIndexOfGewichtKg);
            final int _tmpWiederholungen;
            _tmpWiederholungen = _cursor.getInt(_cursorIndexOfWiederholungen);
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            _item = new SatzLog(_tmpId,_tmpTs,_tmpUebung,_tmpGewichtKg,_tmpWiederholungen,_tmpEinheit);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // One-shot read, so the statement is released right after its single use.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object alleSaetze(final Continuation<? super List<SatzLog>> $completion) {
    // Oldest first and with no limit, so the whole table is loaded into one list whose size grows
    // with the history.
    final String _sql = "SELECT * FROM satz_log ORDER BY ts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SatzLog>>() {
      @Override
      @NonNull
      public List<SatzLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfUebung = CursorUtil.getColumnIndexOrThrow(_cursor, "uebung");
          final int _cursorIndexOfGewichtKg = CursorUtil.getColumnIndexOrThrow(_cursor, "gewichtKg");
          final int _cursorIndexOfWiederholungen = CursorUtil.getColumnIndexOrThrow(_cursor, "wiederholungen");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          // Presized to the full row count. An empty table yields an empty list.
          final List<SatzLog> _result = new ArrayList<SatzLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SatzLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpUebung;
            if (_cursor.isNull(_cursorIndexOfUebung)) {
              _tmpUebung = null;
            } else {
              _tmpUebung = _cursor.getString(_cursorIndexOfUebung);
            }
            final double _tmpGewichtKg;
            _tmpGewichtKg = _cursor.getDouble(_cursorIndexOfGewichtKg);
            final int _tmpWiederholungen;
            _tmpWiederholungen = _cursor.getInt(_cursorIndexOfWiederholungen);
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            _item = new SatzLog(_tmpId,_tmpTs,_tmpUebung,_tmpGewichtKg,_tmpWiederholungen,_tmpEinheit);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, as in the other one-shot reads.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<LaufLog>> laeufe() {
    // Newest runs first. Any write to `lauf_log`, including laufSichern and laufLoeschen, makes
    // the flow emit the whole list again.
    final String _sql = "SELECT * FROM lauf_log ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"lauf_log"}, new Callable<List<LaufLog>>() {
      @Override
      @NonNull
      public List<LaufLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfDistanzM = CursorUtil.getColumnIndexOrThrow(_cursor, "distanzM");
          final int _cursorIndexOfDauerSek = CursorUtil.getColumnIndexOrThrow(_cursor, "dauerSek");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfQuelleId = CursorUtil.getColumnIndexOrThrow(_cursor, "quelleId");
          final List<LaufLog> _result = new ArrayList<LaufLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LaufLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final int _tmpDistanzM;
            // distanzM and dauerSek are read as int, matching the int parameters of LaufLog's
            // constructor.
            _tmpDistanzM = _cursor.getInt(_cursorIndexOfDistanzM);
            final int _tmpDauerSek;
            _tmpDauerSek = _cursor.getInt(_cursorIndexOfDauerSek);
            final String _tmpNotiz;
            if (_cursor.isNull(_cursorIndexOfNotiz)) {
              _tmpNotiz = null;
            } else {
              _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            }
            final String _tmpQuelleId;
            // A NULL quelleId stays null, which zaehleLaufQuelle cannot count by value.
            if (_cursor.isNull(_cursorIndexOfQuelleId)) {
              _tmpQuelleId = null;
            } else {
              _tmpQuelleId = _cursor.getString(_cursorIndexOfQuelleId);
            }
            _item = new LaufLog(_tmpId,_tmpTs,_tmpDistanzM,_tmpDauerSek,_tmpNotiz,_tmpQuelleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Held for the flow's lifetime because each rerun binds nothing new.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object alleLaeufe(final Continuation<? super List<LaufLog>> $completion) {
    // Same rows as laeufe, but oldest first and read once.
    final String _sql = "SELECT * FROM lauf_log ORDER BY ts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LaufLog>>() {
      @Override
      @NonNull
      public List<LaufLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfDistanzM = CursorUtil.getColumnIndexOrThrow(_cursor, "distanzM");
          final int _cursorIndexOfDauerSek = CursorUtil.getColumnIndexOrThrow(_cursor, "dauerSek");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfQuelleId = CursorUtil.getColumnIndexOrThrow(_cursor, "quelleId");
          // Presized to the row count. No runs give an empty list.
          final List<LaufLog> _result = new ArrayList<LaufLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LaufLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final int _tmpDistanzM;
            _tmpDistanzM = _cursor.getInt(_cursorIndexOfDistanzM);
            final int _tmpDauerSek;
            _tmpDauerSek = _cursor.getInt(_cursorIndexOfDauerSek);
            final String _tmpNotiz;
            if (_cursor.isNull(_cursorIndexOfNotiz)) {
              _tmpNotiz = null;
            } else {
              _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            }
            final String _tmpQuelleId;
            if (_cursor.isNull(_cursorIndexOfQuelleId)) {
              _tmpQuelleId = null;
            } else {
              _tmpQuelleId = _cursor.getString(_cursorIndexOfQuelleId);
            }
            _item = new LaufLog(_tmpId,_tmpTs,_tmpDistanzM,_tmpDauerSek,_tmpNotiz,_tmpQuelleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement goes back to the pool after its single query.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object zaehleLaufQuelle(final String quelle,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) yields one row, so the result is 0 when no run has that quelleId and 2 when two do.
    // A null quelle binds NULL, and `= NULL` never matches, so it counts 0.
    final String _sql = "SELECT COUNT(*) FROM lauf_log WHERE quelleId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (quelle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quelle);
    }
    // Cancelling the caller aborts the count query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The count sits in column 0. The null branches apply only to a missing row or a NULL
          // value, which COUNT(*) does not produce.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because SatzLog and LaufLog use only numbers and Strings, none of which needs a type
  // converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
