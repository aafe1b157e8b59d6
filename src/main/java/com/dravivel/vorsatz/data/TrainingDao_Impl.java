/*
 * Implements TrainingDao for the `training` table by pairing prepared SQL with bind code and
 * cursor-to-entity mapping. The writes, sichern and loeschen, go through CoroutinesRoom.execute
 * inside an explicit transaction, which is rolled back when the adapter throws. The one-shot
 * reads, seit and zaehleQuelle, bind their arguments, run a cancellable query and release the
 * statement in finally. letzte instead returns a Flow that reruns the same bound statement
 * whenever `training` changes, and frees it only on finalization. Every path shares the single
 * RoomDatabase passed to the constructor.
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
 * Room access to the `training` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrainingDao_Impl implements TrainingDao {
  // All transactions, invalidation tracking and cursor queries of this class go through this one
  // database.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every sichern call.
  private final EntityInsertionAdapter<TrainingEintrag> __insertionAdapterOfTrainingEintrag;

  // Deletes by primary key only. In this class, loeschen is its only user.
  private final EntityDeletionOrUpdateAdapter<TrainingEintrag> __deletionAdapterOfTrainingEintrag;

  public TrainingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrainingEintrag = new EntityInsertionAdapter<TrainingEintrag>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid. For example,
        // an entry with id 0 gets a fresh id, while one with id 12 is inserted as 12. OR ABORT
        // makes a conflict, such as an id that already exists, fail the statement instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `training` (`id`,`ts`,`art`,`dauerMin`,`intensitaet`,`notiz`,`beweisId`,`quelleId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrainingEintrag entity) {
        // Positions 1 to 8 follow the column list in the query above. Reordering one without the
        // other would store values in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        // Nullable fields bind SQL NULL explicitly, because bindString and bindLong accept no
        // null. The non-null columns id, ts, dauerMin and intensitaet are bound directly.
        if (entity.getArt() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getArt());
        }
        statement.bindLong(4, entity.getDauerMin());
        statement.bindLong(5, entity.getIntensitaet());
        if (entity.getNotiz() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNotiz());
        }
        if (entity.getBeweisId() == null) {
          statement.bindNull(7);
        } else {
          // beweisId is a boxed Long and is unboxed only after the null check.
          statement.bindLong(7, entity.getBeweisId());
        }
        if (entity.getQuelleId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getQuelleId());
        }
      }
    };
    this.__deletionAdapterOfTrainingEintrag = new EntityDeletionOrUpdateAdapter<TrainingEintrag>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id identifies the row. An entity whose other fields differ from the stored row
        // still deletes it, and an id with no row deletes nothing.
        return "DELETE FROM `training` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrainingEintrag entity) {
        // The single placeholder is the id, so changing the key column means changing both the
        // query and this bind.
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public Object sichern(final TrainingEintrag eintrag,
      final Continuation<? super Long> $completion) {
    // The true flag marks a transactional call, so Room runs the callable on its transaction
    // dispatcher rather than on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // finally rolls the insert back.
        __db.beginTransaction();
        try {
          // The result is the new row's rowid. For an entity that carried id 0, this is the id
          // SQLite just assigned.
          final Long _result = __insertionAdapterOfTrainingEintrag.insertAndReturnId(eintrag);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final TrainingEintrag eintrag,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count from handle is dropped and Unit is returned, whether or not a
          // row matched.
          __deletionAdapterOfTrainingEintrag.handle(eintrag);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<TrainingEintrag>> letzte(final int grenze) {
    // ORDER BY ts DESC, id DESC gives a stable newest-first order, so two entries with the same ts
    // come out with the higher id first. LIMIT keeps grenze rows, so grenze 5 over 8 rows yields
    // the 5 newest. In SQLite a negative LIMIT means no limit.
    final String _sql = "SELECT * FROM training ORDER BY ts DESC, id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, outside the callable, so every rerun of the flow queries with the same grenze.
    _statement.bindLong(_argIndex, grenze);
    // The table list ties the flow to `training`. Any committed write there, including sichern and
    // loeschen, makes Room run call() again and emit a fresh list. The false flag runs the query
    // outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"training"}, new Callable<List<TrainingEintrag>>() {
      @Override
      @NonNull
      public List<TrainingEintrag> call() throws Exception {
        // No cancellation signal is passed here, unlike in the one-shot reads. The cursor is
        // closed in finally even when mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name on every run, so the table's column order does
          // not matter. A missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfArt = CursorUtil.getColumnIndexOrThrow(_cursor, "art");
          final int _cursorIndexOfDauerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "dauerMin");
          final int _cursorIndexOfIntensitaet = CursorUtil.getColumnIndexOrThrow(_cursor, "intensitaet");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final int _cursorIndexOfQuelleId = CursorUtil.getColumnIndexOrThrow(_cursor, "quelleId");
          // Presized to the row count, which is at most grenze for a non-negative grenze. An empty
          // table yields an empty list, not null.
          final List<TrainingEintrag> _result = new ArrayList<TrainingEintrag>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrainingEintrag _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpArt;
            if (_cursor.isNull(_cursorIndexOfArt)) {
              _tmpArt = null;
            } else {
              _tmpArt = _cursor.getString(_cursorIndexOfArt);
            }
            final int _tmpDauerMin;
            _tmpDauerMin = _cursor.getInt(_cursorIndexOfDauerMin);
            final int _tmpIntensitaet;
            _tmpIntensitaet = _cursor.getInt(_cursorIndexOfIntensitaet);
            final String _tmpNotiz;
            if (_cursor.isNull(_cursorIndexOfNotiz)) {
              _tmpNotiz = null;
            } else {
              _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            }
            final Long _tmpBeweisId;
            // isNull is checked first, so a NULL beweisId stays null instead of being read as a
            // number.
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            final String _tmpQuelleId;
            if (_cursor.isNull(_cursorIndexOfQuelleId)) {
              _tmpQuelleId = null;
            } else {
              _tmpQuelleId = _cursor.getString(_cursorIndexOfQuelleId);
            }
            _item = new TrainingEintrag(_tmpId,_tmpTs,_tmpArt,_tmpDauerMin,_tmpIntensitaet,_tmpNotiz,_tmpBeweisId,_tmpQuelleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement has to outlive single runs, because each table change reruns call()
      // with it. It returns to Room's statement pool only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object seit(final long von,
      final Continuation<? super List<TrainingEintrag>> $completion) {
    // ts >= von includes an entry whose ts equals von. Without ORDER BY, rows come back in
    // whatever order SQLite scans them.
    final String _sql = "SELECT * FROM training WHERE ts >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    // The signal lets Room abort the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Unlike letzte, this runs once and suspends until the list is ready.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrainingEintrag>>() {
      @Override
      @NonNull
      public List<TrainingEintrag> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfArt = CursorUtil.getColumnIndexOrThrow(_cursor, "art");
          final int _cursorIndexOfDauerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "dauerMin");
          final int _cursorIndexOfIntensitaet = CursorUtil.getColumnIndexOrThrow(_cursor, "intensitaet");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final int _cursorIndexOfQuelleId = CursorUtil.getColumnIndexOrThrow(_cursor, "quelleId");
          final List<TrainingEintrag> _result = new ArrayList<TrainingEintrag>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrainingEintrag _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpArt;
            if (_cursor.isNull(_cursorIndexOfArt)) {
              _tmpArt = null;
            } else {
              _tmpArt = _cursor.getString(_cursorIndexOfArt);
            }
            final int _tmpDauerMin;
            _tmpDauerMin = _cursor.getInt(_cursorIndexOfDauerMin);
            final int _tmpIntensitaet;
            _tmpIntensitaet = _cursor.getInt(_cursorIndexOfIntensitaet);
            final String _tmpNotiz;
            if (_cursor.isNull(_cursorIndexOfNotiz)) {
              _tmpNotiz = null;
            } else {
              _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            }
            final Long _tmpBeweisId;
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            final String _tmpQuelleId;
            if (_cursor.isNull(_cursorIndexOfQuelleId)) {
              _tmpQuelleId = null;
            } else {
              _tmpQuelleId = _cursor.getString(_cursorIndexOfQuelleId);
            }
            _item = new TrainingEintrag(_tmpId,_tmpTs,_tmpArt,_tmpDauerMin,_tmpIntensitaet,_tmpNotiz,_tmpBeweisId,_tmpQuelleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Releasing here, not in finalize, fits a callable that runs exactly once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object zaehleQuelle(final String quelle, final Continuation<? super Integer> $completion) {
    // COUNT(*) always yields one row, so the result is a count: 0 when nothing matches, 3 for
    // three rows with that quelleId. A null quelle binds NULL, and `quelleId = NULL` is never true
    // in SQL, so it counts 0 even when rows have a NULL quelleId.
    final String _sql = "SELECT COUNT(*) FROM training WHERE quelleId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (quelle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quelle);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The first column holds the count. The null branches would only matter for a query that
          // returned no row or a NULL value.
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

  // Empty because every mapped field is a primitive, a boxed number or a String, none of which
  // needs a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
