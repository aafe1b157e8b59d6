/*
 * Implements PunkteDao over a RoomDatabase for point bookings. One insert adapter writes each
 * booking in a transaction. It converts the Bereich field to text through a Wandler, and the read
 * path uses the same Wandler to turn the text back. Totals come from a SUM query that treats an
 * empty table as 0, offered either once or as a Flow. The Flow queries run again whenever
 * punkte_buchung changes, so the balance and the recent list follow every buchen call.
 */
package com.dravivel.vorsatz.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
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

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room access to the `punkte_buchung` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PunkteDao_Impl implements PunkteDao {
  // The database that the adapter and all queries here use.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PunkteBuchung> __insertionAdapterOfPunkteBuchung;

  // One converter instance serves both directions, bereichNach when binding and bereichVon when
  // reading, so the two must agree on the text form.
  private final Wandler __wandler = new Wandler();

  public PunkteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPunkteBuchung = new EntityInsertionAdapter<PunkteBuchung>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint clash throw out of buchen, and nullif(?, 0) turns an id of 0
        // into NULL so a new booking gets a generated key.
        return "INSERT OR ABORT INTO `punkte_buchung` (`id`,`ts`,`grund`,`punkte`,`bereich`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PunkteBuchung entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        if (entity.getGrund() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getGrund());
        }
        // Nothing here restricts the sign of punkte; the totals below simply add every stored
        // value.
        statement.bindLong(4, entity.getPunkte());
        // The converter's result decides what is stored: a null string is bound as NULL, and
        // anything else as text.
        final String _tmp = __wandler.bereichNach(entity.getBereich());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
      }
    };
  }

  @Override
  public Object buchen(final PunkteBuchung p, final Continuation<? super Long> $completion) {
    // Runs the insert as a transaction away from the caller's thread and resumes with the new row
    // id; on an exception the insert is rolled back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfPunkteBuchung.insertAndReturnId(p);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<Integer> stand() {
    // COALESCE turns the NULL that SUM returns over zero rows into 0. Example: bookings of 5, 3
    // and -2 give 6, and an empty table gives 0.
    final String _sql = "SELECT COALESCE(SUM(punkte), 0) FROM punkte_buchung";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits a new total after every change to punkte_buchung, for example after each buchen call.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"punkte_buchung"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate without GROUP BY always returns exactly one row, so this first branch is
          // the one taken.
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<PunkteBuchung>> letzte(final int grenze) {
    // LIMIT is bound from grenze, with the newest bookings first. A grenze of 0 returns an empty
    // list, and SQLite treats a negative limit as no limit, so -1 returns every booking.
    final String _sql = "SELECT * FROM punkte_buchung ORDER BY ts DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // grenze is bound once, so reruns after a change keep the same limit.
    _statement.bindLong(_argIndex, grenze);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"punkte_buchung"}, new Callable<List<PunkteBuchung>>() {
      @Override
      @NonNull
      public List<PunkteBuchung> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfGrund = CursorUtil.getColumnIndexOrThrow(_cursor, "grund");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final List<PunkteBuchung> _result = new ArrayList<PunkteBuchung>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PunkteBuchung _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpGrund;
            if (_cursor.isNull(_cursorIndexOfGrund)) {
              _tmpGrund = null;
            } else {
              _tmpGrund = _cursor.getString(_cursorIndexOfGrund);
            }
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            final Bereich _tmpBereich;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBereich)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBereich);
            }
            // bereichVon also receives null when the column is NULL, and what that becomes depends
            // on the converter.
            _tmpBereich = __wandler.bereichVon(_tmp);
            _item = new PunkteBuchung(_tmpId,_tmpTs,_tmpGrund,_tmpPunkte,_tmpBereich);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is kept for the Flow's repeated runs and returned to the pool only when
        // the callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public Object standEinmal(final Continuation<? super Integer> $completion) {
    // Computes the same total as stand, but reads it once instead of observing it.
    final String _sql = "SELECT COALESCE(SUM(punkte), 0) FROM punkte_buchung";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
          // Released after the single run.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<Integer> standSeit(final long von) {
    // Sums the bookings with ts at or after von. von is fixed when the Flow is built, so moving to
    // a new start point needs a new call.
    final String _sql = "SELECT COALESCE(SUM(punkte), 0) FROM punkte_buchung WHERE ts >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"punkte_buchung"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converter class is registered here; Bereich conversion goes through the Wandler field
    // instead.
    return Collections.emptyList();
  }
}
