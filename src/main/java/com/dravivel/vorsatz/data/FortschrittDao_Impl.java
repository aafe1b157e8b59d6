/*
 * Implements FortschrittDao for progress photo rows on a RoomDatabase. The constructor prepares
 * insert, delete and update adapters, which the three suspend writes run inside explicit
 * transactions. The reads bind their query and execute it once through CoroutinesRoom.execute, or
 * repeatedly through a Flow on the fortschritt_foto table. Each cursor row maps to a
 * FortschrittFoto whose pose, dateiName and einschaetzung may each be null. letzterTs and
 * alleDateinamen read a single column by index 0 instead of by name.
 */
package com.dravivel.vorsatz.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * Room access to the `fortschritt_foto` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FortschrittDao_Impl implements FortschrittDao {
  // This database is shared by the three adapters and every query below.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FortschrittFoto> __insertionAdapterOfFortschrittFoto;

  private final EntityDeletionOrUpdateAdapter<FortschrittFoto> __deletionAdapterOfFortschrittFoto;

  // Only aendern uses this adapter; unlike the insert adapter, it never creates a row.
  private final EntityDeletionOrUpdateAdapter<FortschrittFoto> __updateAdapterOfFortschrittFoto;

  public FortschrittDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFortschrittFoto = new EntityInsertionAdapter<FortschrittFoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) maps id 0 to NULL, so SQLite picks a new id; a nonzero id with OR REPLACE
        // overwrites that row. Example: sichern of a photo with id 0 returns the new id, and
        // saving a copy with that id again replaces the same row.
        return "INSERT OR REPLACE INTO `fortschritt_foto` (`id`,`ts`,`pose`,`dateiName`,`einschaetzung`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FortschrittFoto entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        // Each text column may be null, and a null value is then bound as SQL NULL.
        if (entity.getPose() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPose());
        }
        if (entity.getDateiName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDateiName());
        }
        if (entity.getEinschaetzung() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEinschaetzung());
        }
      }
    };
    this.__deletionAdapterOfFortschrittFoto = new EntityDeletionOrUpdateAdapter<FortschrittFoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is bound, and this statement removes nothing but the row itself.
        return "DELETE FROM `fortschritt_foto` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FortschrittFoto entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfFortschrittFoto = new EntityDeletionOrUpdateAdapter<FortschrittFoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is overwritten from the entity, and the row is matched by its current id.
        // OR ABORT stops the statement on a constraint conflict, and an id with no row updates
        // nothing.
        return "UPDATE OR ABORT `fortschritt_foto` SET `id` = ?,`ts` = ?,`pose` = ?,`dateiName` = ?,`einschaetzung` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FortschrittFoto entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        if (entity.getPose() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPose());
        }
        if (entity.getDateiName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDateiName());
        }
        if (entity.getEinschaetzung() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEinschaetzung());
        }
        // The sixth parameter repeats the id for the WHERE clause; positions 1 to 5 fill the SET
        // list.
        statement.bindLong(6, entity.getId());
      }
    };
  }

  @Override
  public Object sichern(final FortschrittFoto f, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only when the insert returns, so endTransaction
        // rolls back on any exception.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfFortschrittFoto.insertAndReturnId(f);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final FortschrittFoto f, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfFortschrittFoto.handle(f);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object aendern(final FortschrittFoto f, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds this entity to the UPDATE and runs it inside the surrounding transaction.
          __updateAdapterOfFortschrittFoto.handle(f);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object letzterTs(final Continuation<? super Long> $completion) {
    // Only the newest timestamp is needed, so the query sorts descending and stops after one row.
    final String _sql = "SELECT ts FROM fortschritt_foto ORDER BY ts DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // On an empty table the cursor has no first row, so the result is null; the isNull check
          // covers a NULL ts.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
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

  @Override
  public Object nachPose(final String pose,
      final Continuation<? super List<FortschrittFoto>> $completion) {
    // Photos of one pose are returned oldest first.
    final String _sql = "SELECT * FROM fortschritt_foto WHERE pose = ? ORDER BY ts ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pose binds SQL NULL, and since pose = NULL is never true, that call returns an empty
    // list.
    if (pose == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pose);
    }
    // Cancelling the calling coroutine can cancel the query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FortschrittFoto>>() {
      @Override
      @NonNull
      public List<FortschrittFoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfPose = CursorUtil.getColumnIndexOrThrow(_cursor, "pose");
          final int _cursorIndexOfDateiName = CursorUtil.getColumnIndexOrThrow(_cursor, "dateiName");
          final int _cursorIndexOfEinschaetzung = CursorUtil.getColumnIndexOrThrow(_cursor, "einschaetzung");
          // The list is presized to the row count, and no matches give an empty list.
          final List<FortschrittFoto> _result = new ArrayList<FortschrittFoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FortschrittFoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpPose;
            if (_cursor.isNull(_cursorIndexOfPose)) {
              _tmpPose = null;
            } else {
              _tmpPose = _cursor.getString(_cursorIndexOfPose);
            }
            final String _tmpDateiName;
            if (_cursor.isNull(_cursorIndexOfDateiName)) {
              _tmpDateiName = null;
            } else {
              _tmpDateiName = _cursor.getString(_cursorIndexOfDateiName);
            }
            final String _tmpEinschaetzung;
            if (_cursor.isNull(_cursorIndexOfEinschaetzung)) {
              _tmpEinschaetzung = null;
            } else {
              _tmpEinschaetzung = _cursor.getString(_cursorIndexOfEinschaetzung);
            }
            _item = new FortschrittFoto(_tmpId,_tmpTs,_tmpPose,_tmpDateiName,_tmpEinschaetzung);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement serves exactly one run, so it is released in finally.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<FortschrittFoto>> alle() {
    // Returns every photo, newest first, and re-runs on each change to fortschritt_foto.
    final String _sql = "SELECT * FROM fortschritt_foto ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"fortschritt_foto"}, new Callable<List<FortschrittFoto>>() {
      @Override
      @NonNull
      public List<FortschrittFoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfPose = CursorUtil.getColumnIndexOrThrow(_cursor, "pose");
          final int _cursorIndexOfDateiName = CursorUtil.getColumnIndexOrThrow(_cursor, "dateiName");
          final int _cursorIndexOfEinschaetzung = CursorUtil.getColumnIndexOrThrow(_cursor, "einschaetzung");
          final List<FortschrittFoto> _result = new ArrayList<FortschrittFoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FortschrittFoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpPose;
            if (_cursor.isNull(_cursorIndexOfPose)) {
              _tmpPose = null;
            } else {
              _tmpPose = _cursor.getString(_cursorIndexOfPose);
            }
            final String _tmpDateiName;
            if (_cursor.isNull(_cursorIndexOfDateiName)) {
              _tmpDateiName = null;
            } else {
              _tmpDateiName = _cursor.getString(_cursorIndexOfDateiName);
            }
            final String _tmpEinschaetzung;
            if (_cursor.isNull(_cursorIndexOfEinschaetzung)) {
              _tmpEinschaetzung = null;
            } else {
              _tmpEinschaetzung = _cursor.getString(_cursorIndexOfEinschaetzung);
            }
            _item = new FortschrittFoto(_tmpId,_tmpTs,_tmpPose,_tmpDateiName,_tmpEinschaetzung);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The Flow keeps reusing the statement, so it is freed only once this Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object alleDateinamen(final Continuation<? super List<String>> $completion) {
    // Returns one entry per row, including duplicates and nulls, in no fixed order.
    final String _sql = "SELECT dateiName FROM fortschritt_foto";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Column 0 is dateiName, and a NULL cell adds a null element to the list.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object alleEinmal(final Continuation<? super List<FortschrittFoto>> $completion) {
    // Uses the same mapping as alle, but reads once and without ordering.
    final String _sql = "SELECT * FROM fortschritt_foto";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FortschrittFoto>>() {
      @Override
      @NonNull
      public List<FortschrittFoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfPose = CursorUtil.getColumnIndexOrThrow(_cursor, "pose");
          final int _cursorIndexOfDateiName = CursorUtil.getColumnIndexOrThrow(_cursor, "dateiName");
          final int _cursorIndexOfEinschaetzung = CursorUtil.getColumnIndexOrThrow(_cursor, "einschaetzung");
          final List<FortschrittFoto> _result = new ArrayList<FortschrittFoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FortschrittFoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpPose;
            if (_cursor.isNull(_cursorIndexOfPose)) {
              _tmpPose = null;
            } else {
              _tmpPose = _cursor.getString(_cursorIndexOfPose);
            }
            final String _tmpDateiName;
            if (_cursor.isNull(_cursorIndexOfDateiName)) {
              _tmpDateiName = null;
            } else {
              _tmpDateiName = _cursor.getString(_cursorIndexOfDateiName);
            }
            final String _tmpEinschaetzung;
            if (_cursor.isNull(_cursorIndexOfEinschaetzung)) {
              _tmpEinschaetzung = null;
            } else {
              _tmpEinschaetzung = _cursor.getString(_cursorIndexOfEinschaetzung);
            }
            _item = new FortschrittFoto(_tmpId,_tmpTs,_tmpPose,_tmpDateiName,_tmpEinschaetzung);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // As in the other one-shot reads, the statement is released after its single run.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because none of these columns needs a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
