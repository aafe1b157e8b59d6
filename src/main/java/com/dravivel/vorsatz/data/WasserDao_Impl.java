/*
 * Stores water entries in `wasser` and sums or lists them for a time range. sichern inserts inside
 * a transaction. summeEinmal computes the total once, while summe and imZeitraum return Flows that
 * rerun whenever `wasser` changes. Both sum paths use the same inclusive BETWEEN range with
 * COALESCE, so an empty range reads as 0 either way.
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
 * Room access to the `wasser` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WasserDao_Impl implements WasserDao {
  // The database used by the insert adapter and every query of this class.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WasserEintrag> __insertionAdapterOfWasserEintrag;

  public WasserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWasserEintrag = new EntityInsertionAdapter<WasserEintrag>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) lets an entry with id 0 receive a generated id. OR ABORT fails the insert
        // when the given id already exists.
        return "INSERT OR ABORT INTO `wasser` (`id`,`ts`,`ml`,`beweisId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WasserEintrag entity) {
        // Positions follow the column list above. Only beweisId may be NULL.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        statement.bindLong(3, entity.getMl());
        if (entity.getBeweisId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getBeweisId());
        }
      }
    };
  }

  @Override
  public Object sichern(final WasserEintrag w, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
        __db.beginTransaction();
        try {
          // Returns the rowid of the inserted entry.
          final Long _result = __insertionAdapterOfWasserEintrag.insertAndReturnId(w);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object summeEinmal(final long von, final long bis,
      final Continuation<? super Integer> $completion) {
    // BETWEEN includes both ends: with von 1000 and bis 2000, entries at ts 1000 and ts 2000 both
    // count. SUM over no rows is NULL, and COALESCE turns it into 0. A von greater than bis
    // matches nothing and also gives 0.
    final String _sql = "SELECT COALESCE(SUM(ml),0) FROM wasser WHERE ts BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bis);
    // Lets Room cancel the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate query always returns one row, and COALESCE keeps its value non-NULL. The
          // total is read with getInt, so entries of 250 and 500 ml give 750.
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
          // This callable runs once, so the statement goes back to the pool right after the query.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<Integer> summe(final long von, final long bis) {
    // Same query as summeEinmal, but observed: each write to `wasser` makes Room rerun it and emit
    // the new total.
    final String _sql = "SELECT COALESCE(SUM(ml),0) FROM wasser WHERE ts BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bis);
    // Only `wasser` is watched, and writes to other tables do not trigger a new sum.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"wasser"}, new Callable<Integer>() {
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

      // Released only when the callable is finalized, because every rerun of the flow reuses this
      // bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<WasserEintrag>> imZeitraum(final long von, final long bis) {
    // Newest first by ts over the same inclusive range as the sums. Entries that share a ts have
    // no defined order among themselves.
    final String _sql = "SELECT * FROM wasser WHERE ts BETWEEN ? AND ? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bis);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"wasser"}, new Callable<List<WasserEintrag>>() {
      @Override
      @NonNull
      public List<WasserEintrag> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfMl = CursorUtil.getColumnIndexOrThrow(_cursor, "ml");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          // Presized to the row count. An empty range yields an empty list.
          final List<WasserEintrag> _result = new ArrayList<WasserEintrag>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WasserEintrag _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final int _tmpMl;
            _tmpMl = _cursor.getInt(_cursorIndexOfMl);
            final Long _tmpBeweisId;
            // A NULL beweisId stays null instead of being read as a number.
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            _item = new WasserEintrag(_tmpId,_tmpTs,_tmpMl,_tmpBeweisId);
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

  // Empty because ts, ml, id and beweisId are plain numbers that need no type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
