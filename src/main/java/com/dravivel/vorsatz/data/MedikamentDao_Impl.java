/*
 * Implements MedikamentDao over a RoomDatabase for medicines and their intake records. The
 * constructor builds four statement adapters once, and each one binds an entity's getters to
 * positional SQL parameters. The suspend write methods each run one adapter inside a transaction
 * through CoroutinesRoom.execute. Read methods turn cursor rows back into Medikament or
 * MedEinnahme objects, either once or as a Flow that runs again whenever Room reports a change to
 * the watched table. One-shot queries release their RoomSQLiteQuery in finally, while Flow queries
 * keep it for the Flow's life and release it in finalize.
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
 * Room access to the `medikament` and `med_einnahme` tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MedikamentDao_Impl implements MedikamentDao {
  // The one database that every adapter and query here uses; each write method opens and closes
  // its own transaction on it.
  private final RoomDatabase __db;

  // Insert for medikament with OR REPLACE: a row that clashes on a unique key is removed and the
  // new one written, so saving an existing id overwrites that row instead of failing.
  private final EntityInsertionAdapter<Medikament> __insertionAdapterOfMedikament;

  // Insert for med_einnahme with OR ABORT: a constraint clash throws out of einnahmeSichern, and
  // its transaction is rolled back.
  private final EntityInsertionAdapter<MedEinnahme> __insertionAdapterOfMedEinnahme;

  // Deletes by id alone; the other fields of the Medikament passed in are never looked at.
  private final EntityDeletionOrUpdateAdapter<Medikament> __deletionAdapterOfMedikament;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<Medikament> __updateAdapterOfMedikament;

  public MedikamentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMedikament = new EntityInsertionAdapter<Medikament>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the table can assign a generated key, while
        // any other id is stored as given. Example: a new Medikament with id 0 gets a fresh key,
        // and one with id 12 replaces row 12.
        return "INSERT OR REPLACE INTO `medikament` (`id`,`name`,`dosis`,`zeiten`,`aktiv`,`hinweis`,`intervallTage`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Medikament entity) {
        // The binding order must match the column list in createQuery: 1 id, 2 name, 3 dosis, 4
        // zeiten, 5 aktiv, 6 hinweis, 7 intervallTage.
        statement.bindLong(1, entity.getId());
        // Null text is bound with bindNull, so the column holds SQL NULL, which the readers below
        // turn back into null.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getDosis() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDosis());
        }
        if (entity.getZeiten() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getZeiten());
        }
        // Booleans are stored as 1 or 0; aktiveEinmal filters on aktiv = 1, and the readers map
        // any non-zero value back to true.
        final int _tmp = entity.getAktiv() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getHinweis() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getHinweis());
        }
        // intervallTage is a primitive int, so this column is always bound with a number and never
        // with NULL.
        statement.bindLong(7, entity.getIntervallTage());
      }
    };
    this.__insertionAdapterOfMedEinnahme = new EntityInsertionAdapter<MedEinnahme>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Uses the same nullif(?, 0) handling of the id as the medikament insert: an id of 0 asks
        // for a generated key.
        return "INSERT OR ABORT INTO `med_einnahme` (`id`,`medId`,`ts`,`beweisId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MedEinnahme entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMedId());
        statement.bindLong(3, entity.getTs());
        // beweisId is the only optional field of an intake; null is stored as NULL and read back
        // as null in einnahmen.
        if (entity.getBeweisId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getBeweisId());
        }
      }
    };
    this.__deletionAdapterOfMedikament = new EntityDeletionOrUpdateAdapter<Medikament>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is bound; if no row has that id, the statement changes nothing and raises no
        // error.
        return "DELETE FROM `medikament` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Medikament entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfMedikament = new EntityDeletionOrUpdateAdapter<Medikament>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The id is written back onto itself, because parameters 1 and 8 both come from getId, so
        // an update never moves a row to another key. OR ABORT makes a constraint clash throw and
        // roll back; an entity whose id is not stored updates no row.
        return "UPDATE OR ABORT `medikament` SET `id` = ?,`name` = ?,`dosis` = ?,`zeiten` = ?,`aktiv` = ?,`hinweis` = ?,`intervallTage` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Medikament entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getDosis() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDosis());
        }
        if (entity.getZeiten() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getZeiten());
        }
        final int _tmp = entity.getAktiv() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getHinweis() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getHinweis());
        }
        statement.bindLong(7, entity.getIntervallTage());
        // The WHERE key must stay the same value as parameter 1, so the update targets and keeps
        // the same id.
        statement.bindLong(8, entity.getId());
      }
    };
  }

  @Override
  public Object sichern(final Medikament m, final Continuation<? super Long> $completion) {
    // The true flag marks the work as transactional; Room runs the callable away from the caller's
    // thread and resumes the coroutine with the returned row id.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally; on an
        // exception, endTransaction in finally rolls the insert back.
        __db.beginTransaction();
        try {
          // Returns the row id of the written row; with OR REPLACE and an existing id, the row is
          // written under that same id.
          final Long _result = __insertionAdapterOfMedikament.insertAndReturnId(m);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object einnahmeSichern(final MedEinnahme e, final Continuation<? super Long> $completion) {
    // Follows the same transactional pattern as sichern for one intake; a clash under OR ABORT
    // propagates to the caller.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfMedEinnahme.insertAndReturnId(e);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final Medikament m, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of deleted rows, which is dropped, so deleting an unknown id
          // completes normally.
          __deletionAdapterOfMedikament.handle(m);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object aendern(final Medikament m, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The number of updated rows is dropped, so updating a Medikament that is not stored
          // completes without error.
          __updateAdapterOfMedikament.handle(m);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Medikament>> alle() {
    // aktiv DESC puts active rows (1) before inactive ones (0), and names then sort ascending
    // within each group. Example: active "B", inactive "A" and active "A" come out as active "A",
    // active "B", inactive "A". SQLite matches Medikament to the table `medikament` regardless of
    // case.
    final String _sql = "SELECT * FROM Medikament ORDER BY aktiv DESC, name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow watches the medikament table, so every write by sichern, aendern or loeschen makes
    // Room run the callable again and emit a fresh list. The false flag means each run reads
    // without a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"medikament"}, new Callable<List<Medikament>>() {
      @Override
      @NonNull
      public List<Medikament> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, and a missing column throws instead
          // of reading the wrong position.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDosis = CursorUtil.getColumnIndexOrThrow(_cursor, "dosis");
          final int _cursorIndexOfZeiten = CursorUtil.getColumnIndexOrThrow(_cursor, "zeiten");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final int _cursorIndexOfHinweis = CursorUtil.getColumnIndexOrThrow(_cursor, "hinweis");
          final int _cursorIndexOfIntervallTage = CursorUtil.getColumnIndexOrThrow(_cursor, "intervallTage");
          // The list is sized to the row count up front, so it never has to grow while rows are
          // read.
          final List<Medikament> _result = new ArrayList<Medikament>(_cursor.getCount());
          // Each row becomes one Medikament in query order; an empty table yields an empty list,
          // never null.
          while (_cursor.moveToNext()) {
            final Medikament _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            // Text columns are checked for NULL first, so a NULL stays null instead of going
            // through getString.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDosis;
            if (_cursor.isNull(_cursorIndexOfDosis)) {
              _tmpDosis = null;
            } else {
              _tmpDosis = _cursor.getString(_cursorIndexOfDosis);
            }
            final String _tmpZeiten;
            if (_cursor.isNull(_cursorIndexOfZeiten)) {
              _tmpZeiten = null;
            } else {
              _tmpZeiten = _cursor.getString(_cursorIndexOfZeiten);
            }
            final boolean _tmpAktiv;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAktiv);
            // Any non-zero value counts as active, which matches the 1/0 written by the adapters.
            _tmpAktiv = _tmp != 0;
            final String _tmpHinweis;
            if (_cursor.isNull(_cursorIndexOfHinweis)) {
              _tmpHinweis = null;
            } else {
              _tmpHinweis = _cursor.getString(_cursorIndexOfHinweis);
            }
            final int _tmpIntervallTage;
            _tmpIntervallTage = _cursor.getInt(_cursorIndexOfIntervallTage);
            // The constructor arguments must keep Medikament's parameter order: id, name, dosis,
            // zeiten, aktiv, hinweis, intervallTage.
            _item = new Medikament(_tmpId,_tmpName,_tmpDosis,_tmpZeiten,_tmpAktiv,_tmpHinweis,_tmpIntervallTage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but the statement stays open because the Flow
          // executes it again later.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the statement to Room's pool only once the callable is garbage-collected, since
        // it may run many times before then.
        _statement.release();
      }
    });
  }

  @Override
  public Object aktiveEinmal(final Continuation<? super List<Medikament>> $completion) {
    // Matches only rows stored with aktiv 1; there is no ORDER BY, so the order of the result is
    // not fixed.
    final String _sql = "SELECT * FROM Medikament WHERE aktiv = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs the read once without a transaction and resumes the caller with the full list.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Medikament>>() {
      @Override
      @NonNull
      public List<Medikament> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDosis = CursorUtil.getColumnIndexOrThrow(_cursor, "dosis");
          final int _cursorIndexOfZeiten = CursorUtil.getColumnIndexOrThrow(_cursor, "zeiten");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final int _cursorIndexOfHinweis = CursorUtil.getColumnIndexOrThrow(_cursor, "hinweis");
          final int _cursorIndexOfIntervallTage = CursorUtil.getColumnIndexOrThrow(_cursor, "intervallTage");
          final List<Medikament> _result = new ArrayList<Medikament>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Medikament _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDosis;
            if (_cursor.isNull(_cursorIndexOfDosis)) {
              _tmpDosis = null;
            } else {
              _tmpDosis = _cursor.getString(_cursorIndexOfDosis);
            }
            final String _tmpZeiten;
            if (_cursor.isNull(_cursorIndexOfZeiten)) {
              _tmpZeiten = null;
            } else {
              _tmpZeiten = _cursor.getString(_cursorIndexOfZeiten);
            }
            final boolean _tmpAktiv;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAktiv);
            _tmpAktiv = _tmp != 0;
            final String _tmpHinweis;
            if (_cursor.isNull(_cursorIndexOfHinweis)) {
              _tmpHinweis = null;
            } else {
              _tmpHinweis = _cursor.getString(_cursorIndexOfHinweis);
            }
            final int _tmpIntervallTage;
            _tmpIntervallTage = _cursor.getInt(_cursorIndexOfIntervallTage);
            _item = new Medikament(_tmpId,_tmpName,_tmpDosis,_tmpZeiten,_tmpAktiv,_tmpHinweis,_tmpIntervallTage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released here because this query runs exactly once.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<MedEinnahme>> einnahmen(final long von, final long bis) {
    // The window is half-open: a ts equal to von is included and one equal to bis is not, so
    // back-to-back windows never count an intake twice. Example: von 1000 and bis 2000 keep ts
    // 1000 and 1999 but drop 2000, with rows listed newest first.
    final String _sql = "SELECT * FROM med_einnahme WHERE ts >= ? AND ts < ? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The bounds are bound once, when the Flow is created, so every rerun after a change to
    // med_einnahme uses the same von and bis.
    _statement.bindLong(_argIndex, von);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bis);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"med_einnahme"}, new Callable<List<MedEinnahme>>() {
      @Override
      @NonNull
      public List<MedEinnahme> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMedId = CursorUtil.getColumnIndexOrThrow(_cursor, "medId");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final List<MedEinnahme> _result = new ArrayList<MedEinnahme>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MedEinnahme _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMedId;
            _tmpMedId = _cursor.getLong(_cursorIndexOfMedId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Long _tmpBeweisId;
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            _item = new MedEinnahme(_tmpId,_tmpMedId,_tmpTs,_tmpBeweisId);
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

  @Override
  public Object letzteEinnahmeTs(final long medId, final Continuation<? super Long> $completion) {
    // MAX over no matching rows still returns one row holding NULL, so a medicine with no recorded
    // intake yields null rather than an error.
    final String _sql = "SELECT MAX(ts) FROM med_einnahme WHERE medId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, medId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // The else branch applies only when the cursor has no row at all, and both paths then
          // end in null.
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, as in aktiveEinmal.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Neither entity needs a type converter, because every field maps to a plain column type.
    return Collections.emptyList();
  }
}
