/*
 * Saves, replaces, deletes and reads rows of the gesundheitswert table for a coroutine-based DAO,
 * all through one shared RoomDatabase. The constructor builds three statement adapters. sichern,
 * loeschen and aendern each run one of them inside a transaction on Room's coroutine executor.
 * alle and unbestaetigte return Flows that rerun their query whenever the gesundheitswert table
 * changes, while auffaellige runs a single suspended query. Every read path maps rows to
 * Gesundheitswert the same way: columns are found by name, 0/1 integers become booleans, and SQL
 * NULL reference bounds become null Doubles.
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
 * Implements GesundheitDao by binding entity fields to fixed SQL statements and mapping cursor
 * rows back into Gesundheitswert objects.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GesundheitDao_Impl implements GesundheitDao {
  // The database every adapter, transaction and query in this class runs against; the adapters are
  // built on it in the constructor, so they share its connection pool and invalidation tracking.
  private final RoomDatabase __db;

  // Insert adapter used by sichern; its statement is prepared from createQuery and refilled
  // through bind for each entity.
  private final EntityInsertionAdapter<Gesundheitswert> __insertionAdapterOfGesundheitswert;

  private final EntityDeletionOrUpdateAdapter<Gesundheitswert> __deletionAdapterOfGesundheitswert;

  private final EntityDeletionOrUpdateAdapter<Gesundheitswert> __updateAdapterOfGesundheitswert;

  public GesundheitDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGesundheitswert = new EntityInsertionAdapter<Gesundheitswert>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a new entity with id 0 gets its key from the
        // database. A nonzero id is written as given, and OR REPLACE replaces a colliding row
        // instead of failing.
        return "INSERT OR REPLACE INTO `gesundheitswert` (`id`,`ts`,`name`,`wert`,`einheit`,`referenzVon`,`referenzBis`,`auffaellig`,`quelle`,`bestaetigt`,`notiz`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Gesundheitswert entity) {
        // Parameters are 1-based and follow the column list above in order, so a column added to
        // the SQL needs a bind at the matching index.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        statement.bindString(3, entity.getName());
        statement.bindDouble(4, entity.getWert());
        statement.bindString(5, entity.getEinheit());
        // The lower reference bound is optional: null is bound as SQL NULL, and the read paths
        // turn it back into null rather than 0.0.
        if (entity.getReferenzVon() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getReferenzVon());
        }
        if (entity.getReferenzBis() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getReferenzBis());
        }
        // Booleans are stored as 1 or 0, since SQLite has no boolean type; the read paths treat
        // any nonzero value as true.
        final int _tmp = entity.getAuffaellig() ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindString(9, entity.getQuelle());
        final int _tmp_1 = entity.getBestaetigt() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        statement.bindString(11, entity.getNotiz());
      }
    };
    // Delete adapter used by loeschen; only the entity's id matters for the match.
    this.__deletionAdapterOfGesundheitswert = new EntityDeletionOrUpdateAdapter<Gesundheitswert>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A row matching no stored id deletes nothing and raises no error.
        return "DELETE FROM `gesundheitswert` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Gesundheitswert entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // Update adapter used by aendern; it rewrites every column of the row whose id equals the
    // entity's id.
    this.__updateAdapterOfGesundheitswert = new EntityDeletionOrUpdateAdapter<Gesundheitswert>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint conflict throw; the enclosing transaction in aendern is then
        // rolled back. If no row has that id, nothing is changed.
        return "UPDATE OR ABORT `gesundheitswert` SET `id` = ?,`ts` = ?,`name` = ?,`wert` = ?,`einheit` = ?,`referenzVon` = ?,`referenzBis` = ?,`auffaellig` = ?,`quelle` = ?,`bestaetigt` = ?,`notiz` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Gesundheitswert entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        statement.bindString(3, entity.getName());
        statement.bindDouble(4, entity.getWert());
        statement.bindString(5, entity.getEinheit());
        if (entity.getReferenzVon() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getReferenzVon());
        }
        if (entity.getReferenzBis() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getReferenzBis());
        }
        final int _tmp = entity.getAuffaellig() ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindString(9, entity.getQuelle());
        final int _tmp_1 = entity.getBestaetigt() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        statement.bindString(11, entity.getNotiz());
        // The twelfth parameter fills the WHERE clause. It is the same id as parameter 1, so an
        // update never moves a row to another key.
        statement.bindLong(12, entity.getId());
      }
    };
  }

  // Suspends until the insert finishes and yields the row id reported by insertAndReturnId. For an
  // entity passed with id 0, that is the id the database just assigned.
  @Override
  public Object sichern(final Gesundheitswert gesundheitswert,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        // The order is begin, write, mark successful, then end in finally. If the adapter throws,
        // the success mark is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfGesundheitswert.insertAndReturnId(gesundheitswert);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row with the entity's id inside a transaction and completes with Unit; a missing
  // row is not an error.
  @Override
  public Object loeschen(final Gesundheitswert gesundheitswert,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfGesundheitswert.handle(gesundheitswert);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites the stored row for the entity's id inside a transaction and completes with Unit; a
  // constraint conflict propagates as an exception.
  @Override
  public Object aendern(final Gesundheitswert gesundheitswert,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfGesundheitswert.handle(gesundheitswert);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns every row, newest ts first, as a Flow. The query is prepared once here and reused for
  // each emission.
  @Override
  public Flow<List<Gesundheitswert>> alle() {
    final String _sql = "SELECT * FROM gesundheitswert ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which table's changes should trigger a rerun of call; false
    // means the query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gesundheitswert"}, new Callable<List<Gesundheitswert>>() {
      @Override
      @NonNull
      public List<Gesundheitswert> call() throws Exception {
        // Runs the shared statement with no cancellation signal; each rerun of the Flow opens a
        // fresh cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on every run, so SELECT * stays correct if the
          // column order changes; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWert = CursorUtil.getColumnIndexOrThrow(_cursor, "wert");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfReferenzVon = CursorUtil.getColumnIndexOrThrow(_cursor, "referenzVon");
          final int _cursorIndexOfReferenzBis = CursorUtil.getColumnIndexOrThrow(_cursor, "referenzBis");
          final int _cursorIndexOfAuffaellig = CursorUtil.getColumnIndexOrThrow(_cursor, "auffaellig");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfBestaetigt = CursorUtil.getColumnIndexOrThrow(_cursor, "bestaetigt");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          // Presized from the cursor's row count; an empty table yields an empty list, never null.
          final List<Gesundheitswert> _result = new ArrayList<Gesundheitswert>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Gesundheitswert _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpWert;
            _tmpWert = _cursor.getDouble(_cursorIndexOfWert);
            final String _tmpEinheit;
            _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            final Double _tmpReferenzVon;
            // The NULL check has to come first, because getDouble on a NULL column returns 0.0 and
            // a missing bound would then look like a bound of zero.
            if (_cursor.isNull(_cursorIndexOfReferenzVon)) {
              _tmpReferenzVon = null;
            } else {
              _tmpReferenzVon = _cursor.getDouble(_cursorIndexOfReferenzVon);
            }
            final Double _tmpReferenzBis;
            if (_cursor.isNull(_cursorIndexOfReferenzBis)) {
              _tmpReferenzBis = null;
            } else {
              _tmpReferenzBis = _cursor.getDouble(_cursorIndexOfReferenzBis);
            }
            final boolean _tmpAuffaellig;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAuffaellig);
            // Any nonzero integer counts as true; for example a stored 2 reads as true and 0 as
            // false.
            _tmpAuffaellig = _tmp != 0;
            final String _tmpQuelle;
            _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            final boolean _tmpBestaetigt;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBestaetigt);
            _tmpBestaetigt = _tmp_1 != 0;
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            // The arguments follow the entity constructor's parameter order, which matches the
            // column order used by the adapters.
            _item = new Gesundheitswert(_tmpId,_tmpTs,_tmpName,_tmpWert,_tmpEinheit,_tmpReferenzVon,_tmpReferenzBis,_tmpAuffaellig,_tmpQuelle,_tmpBestaetigt,_tmpNotiz);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so a mapping failure cannot leak it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is finalized, because the Flow keeps
        // rerunning call with the same statement for as long as it lives.
        _statement.release();
      }
    });
  }

  // Emits rows whose bestaetigt flag is stored as 0, newest first, and re-emits after any change
  // to the table. Confirming a row through aendern therefore drops it from the next list.
  @Override
  public Flow<List<Gesundheitswert>> unbestaetigte() {
    final String _sql = "SELECT * FROM gesundheitswert WHERE bestaetigt = 0 ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the same single table as alle, so writes made through sichern, loeschen or aendern
    // trigger a new emission here too.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gesundheitswert"}, new Callable<List<Gesundheitswert>>() {
      @Override
      @NonNull
      public List<Gesundheitswert> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWert = CursorUtil.getColumnIndexOrThrow(_cursor, "wert");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfReferenzVon = CursorUtil.getColumnIndexOrThrow(_cursor, "referenzVon");
          final int _cursorIndexOfReferenzBis = CursorUtil.getColumnIndexOrThrow(_cursor, "referenzBis");
          final int _cursorIndexOfAuffaellig = CursorUtil.getColumnIndexOrThrow(_cursor, "auffaellig");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfBestaetigt = CursorUtil.getColumnIndexOrThrow(_cursor, "bestaetigt");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          // Same row mapping as in alle, including NULL handling for the reference bounds and
          // nonzero-as-true for the flags.
          final List<Gesundheitswert> _result = new ArrayList<Gesundheitswert>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Gesundheitswert _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpWert;
            _tmpWert = _cursor.getDouble(_cursorIndexOfWert);
            final String _tmpEinheit;
            _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            final Double _tmpReferenzVon;
            if (_cursor.isNull(_cursorIndexOfReferenzVon)) {
              _tmpReferenzVon = null;
            } else {
              _tmpReferenzVon = _cursor.getDouble(_cursorIndexOfReferenzVon);
            }
            final Double _tmpReferenzBis;
            if (_cursor.isNull(_cursorIndexOfReferenzBis)) {
              _tmpReferenzBis = null;
            } else {
              _tmpReferenzBis = _cursor.getDouble(_cursorIndexOfReferenzBis);
            }
            final boolean _tmpAuffaellig;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAuffaellig);
            _tmpAuffaellig = _tmp != 0;
            final String _tmpQuelle;
            _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            final boolean _tmpBestaetigt;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBestaetigt);
            _tmpBestaetigt = _tmp_1 != 0;
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            _item = new Gesundheitswert(_tmpId,_tmpTs,_tmpName,_tmpWert,_tmpEinheit,_tmpReferenzVon,_tmpReferenzBis,_tmpAuffaellig,_tmpQuelle,_tmpBestaetigt,_tmpNotiz);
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

  // One-shot suspended read of rows flagged both auffaellig and bestaetigt, newest first. The
  // writes in this class store only 1 or 0, so comparing with 1 agrees with the nonzero reading.
  @Override
  public Object auffaellige(final Continuation<? super List<Gesundheitswert>> $completion) {
    final String _sql = "SELECT * FROM gesundheitswert WHERE auffaellig = 1 AND bestaetigt = 1 ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to Room's coroutine executor, which cancels the running query if the
    // calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps this read outside a transaction; unlike the Flow queries, call runs exactly once
    // per invocation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Gesundheitswert>>() {
      @Override
      @NonNull
      public List<Gesundheitswert> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWert = CursorUtil.getColumnIndexOrThrow(_cursor, "wert");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfReferenzVon = CursorUtil.getColumnIndexOrThrow(_cursor, "referenzVon");
          final int _cursorIndexOfReferenzBis = CursorUtil.getColumnIndexOrThrow(_cursor, "referenzBis");
          final int _cursorIndexOfAuffaellig = CursorUtil.getColumnIndexOrThrow(_cursor, "auffaellig");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfBestaetigt = CursorUtil.getColumnIndexOrThrow(_cursor, "bestaetigt");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          // An empty result, such as when no row has both flags set, yields an empty list.
          final List<Gesundheitswert> _result = new ArrayList<Gesundheitswert>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Gesundheitswert _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpWert;
            _tmpWert = _cursor.getDouble(_cursorIndexOfWert);
            final String _tmpEinheit;
            _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            final Double _tmpReferenzVon;
            if (_cursor.isNull(_cursorIndexOfReferenzVon)) {
              _tmpReferenzVon = null;
            } else {
              _tmpReferenzVon = _cursor.getDouble(_cursorIndexOfReferenzVon);
            }
            final Double _tmpReferenzBis;
            if (_cursor.isNull(_cursorIndexOfReferenzBis)) {
              _tmpReferenzBis = null;
            } else {
              _tmpReferenzBis = _cursor.getDouble(_cursorIndexOfReferenzBis);
            }
            final boolean _tmpAuffaellig;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAuffaellig);
            // The flag is rebuilt from its integer; given the WHERE clause, every row returned
            // here reads as true for both flags.
            _tmpAuffaellig = _tmp != 0;
            final String _tmpQuelle;
            _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            final boolean _tmpBestaetigt;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBestaetigt);
            _tmpBestaetigt = _tmp_1 != 0;
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            _item = new Gesundheitswert(_tmpId,_tmpTs,_tmpName,_tmpWert,_tmpEinheit,_tmpReferenzVon,_tmpReferenzBis,_tmpAuffaellig,_tmpQuelle,_tmpBestaetigt,_tmpNotiz);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both the cursor and the statement are released in finally, because this statement
          // serves only this one query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that this DAO needs no type converters: booleans, Doubles and strings are all mapped
  // inline in the bind and read code above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
