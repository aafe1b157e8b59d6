/*
 * Maps Ziel objects to rows of the `ziel` table and back through Room. The constructor builds
 * three statement adapters on the shared RoomDatabase, and the suspend writers sichern, loeschen
 * and aendern each run one of them inside their own transaction. The readers alle and aktiveEinmal
 * run a SELECT and turn every cursor row into a Ziel with the same column-by-column mapping. In
 * both directions the Bereich column passes through Wandler, and the boolean aktiv is stored as 1
 * or 0. alle yields a Flow that re-runs its query whenever the table changes, while aktiveEinmal
 * reads once and can be cancelled.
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
 * Room access to the `ziel` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ZielDao_Impl implements ZielDao {
  // Database that every adapter and query runs against; all transactions below begin and end on
  // it.
  private final RoomDatabase __db;

  // Insert statement used by sichern; it replaces a row whose id already exists.
  private final EntityInsertionAdapter<Ziel> __insertionAdapterOfZiel;

  // Converts Bereich values to the text stored in the bereich column and back; one instance serves
  // every adapter and query in this class.
  private final Wandler __wandler = new Wandler();

  // Delete statement used by loeschen, matching on id alone.
  private final EntityDeletionOrUpdateAdapter<Ziel> __deletionAdapterOfZiel;

  // Update statement used by aendern, rewriting every column of the row whose id matches.
  private final EntityDeletionOrUpdateAdapter<Ziel> __updateAdapterOfZiel;

  // The adapters are created once per instance and reused by every later write.
  public ZielDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfZiel = new EntityInsertionAdapter<Ziel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid for a new Ziel,
        // while any other id replaces the row with that id. For example, id 0 inserts a new row,
        // and id 7 overwrites row 7 or creates it if absent.
        return "INSERT OR REPLACE INTO `ziel` (`id`,`titel`,`beschreibung`,`bereich`,`messgroesse`,`startwert`,`zielwert`,`istwert`,`einheit`,`startTs`,`endeTs`,`aktiv`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Ziel entity) {
        // Placeholders are numbered from 1 in the column order of the INSERT, so the binding
        // positions must stay in step with the SQL string.
        statement.bindLong(1, entity.getId());
        // A null text field is bound as SQL NULL; only non-null values go through bindString.
        if (entity.getTitel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitel());
        }
        if (entity.getBeschreibung() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getBeschreibung());
        }
        // The Bereich is stored as whatever text Wandler produces; a null result is written as
        // NULL.
        final String _tmp = __wandler.bereichNach(entity.getBereich());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        if (entity.getMessgroesse() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMessgroesse());
        }
        statement.bindDouble(6, entity.getStartwert());
        statement.bindDouble(7, entity.getZielwert());
        statement.bindDouble(8, entity.getIstwert());
        if (entity.getEinheit() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEinheit());
        }
        statement.bindLong(10, entity.getStartTs());
        statement.bindLong(11, entity.getEndeTs());
        // aktiv is stored as 1 for true and 0 for false, which the readers and the aktiv = 1
        // filter in aktiveEinmal rely on.
        final int _tmp_1 = entity.getAktiv() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
      }
    };
    this.__deletionAdapterOfZiel = new EntityDeletionOrUpdateAdapter<Ziel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is bound, so the other fields of the passed Ziel play no part; an id with no
        // row deletes nothing.
        return "DELETE FROM `ziel` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Ziel entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfZiel = new EntityDeletionOrUpdateAdapter<Ziel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation abort the statement instead of resolving it. A
        // Ziel whose id matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `ziel` SET `id` = ?,`titel` = ?,`beschreibung` = ?,`bereich` = ?,`messgroesse` = ?,`startwert` = ?,`zielwert` = ?,`istwert` = ?,`einheit` = ?,`startTs` = ?,`endeTs` = ?,`aktiv` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Ziel entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitel());
        }
        if (entity.getBeschreibung() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getBeschreibung());
        }
        final String _tmp = __wandler.bereichNach(entity.getBereich());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        if (entity.getMessgroesse() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMessgroesse());
        }
        statement.bindDouble(6, entity.getStartwert());
        statement.bindDouble(7, entity.getZielwert());
        statement.bindDouble(8, entity.getIstwert());
        if (entity.getEinheit() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEinheit());
        }
        statement.bindLong(10, entity.getStartTs());
        statement.bindLong(11, entity.getEndeTs());
        final int _tmp_1 = entity.getAktiv() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        // The thirteenth placeholder is the WHERE id, so the id is bound twice: once as the new
        // value and once to find the row.
        statement.bindLong(13, entity.getId());
      }
    };
  }

  @Override
  public Object sichern(final Ziel z, final Continuation<? super Long> $completion) {
    // true runs the work as a write inside Room's transaction context, and the caller suspends
    // until the Callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // beginTransaction, setTransactionSuccessful and endTransaction form the commit path: if
        // the insert throws, the success mark is never set and endTransaction rolls the write
        // back.
        __db.beginTransaction();
        try {
          // Returns the rowid of the inserted or replaced row, which for an id of 0 is the newly
          // assigned id.
          final Long _result = __insertionAdapterOfZiel.insertAndReturnId(z);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final Ziel z, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // loeschen completes with Unit whether or not a row matched.
          __deletionAdapterOfZiel.handle(z);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object aendern(final Ziel z, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Like loeschen, aendern completes with Unit even when no row has the given id.
          __updateAdapterOfZiel.handle(z);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Ziel>> alle() {
    // Active goals come first because aktiv is 1 or 0, then the earliest endeTs, with id breaking
    // ties. For rows (aktiv 0, endeTs 5), (1, 9) and (1, 3), the order is (1, 3), (1, 9), (0, 5).
    final String _sql = "SELECT * FROM ziel ORDER BY aktiv DESC, endeTs ASC, id ASC";
    // The query has no parameters, so it is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing the ziel table makes the flow re-run the Callable and emit a new list after every
    // change to that table, including the writes above. false means the read runs outside a
    // transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ziel"}, new Callable<List<Ziel>>() {
      @Override
      @NonNull
      public List<Ziel> call() throws Exception {
        // Each run opens a fresh cursor on the shared statement and closes it in finally, even
        // when mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query rather than per row; a missing
          // column throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfBeschreibung = CursorUtil.getColumnIndexOrThrow(_cursor, "beschreibung");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfMessgroesse = CursorUtil.getColumnIndexOrThrow(_cursor, "messgroesse");
          final int _cursorIndexOfStartwert = CursorUtil.getColumnIndexOrThrow(_cursor, "startwert");
          final int _cursorIndexOfZielwert = CursorUtil.getColumnIndexOrThrow(_cursor, "zielwert");
          final int _cursorIndexOfIstwert = CursorUtil.getColumnIndexOrThrow(_cursor, "istwert");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTs");
          final int _cursorIndexOfEndeTs = CursorUtil.getColumnIndexOrThrow(_cursor, "endeTs");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          // getCount sizes the list up front; an empty table yields an empty list, never null.
          final List<Ziel> _result = new ArrayList<Ziel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ziel _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            if (_cursor.isNull(_cursorIndexOfTitel)) {
              _tmpTitel = null;
            } else {
              _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            }
            final String _tmpBeschreibung;
            if (_cursor.isNull(_cursorIndexOfBeschreibung)) {
              _tmpBeschreibung = null;
            } else {
              _tmpBeschreibung = _cursor.getString(_cursorIndexOfBeschreibung);
            }
            final Bereich _tmpBereich;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBereich)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBereich);
            }
            // A NULL bereich column still goes through Wandler, so what a missing value becomes is
            // decided there.
            _tmpBereich = __wandler.bereichVon(_tmp);
            final String _tmpMessgroesse;
            if (_cursor.isNull(_cursorIndexOfMessgroesse)) {
              _tmpMessgroesse = null;
            } else {
              _tmpMessgroesse = _cursor.getString(_cursorIndexOfMessgroesse);
            }
            final double _tmpStartwert;
            _tmpStartwert = _cursor.getDouble(_cursorIndexOfStartwert);
            final double _tmpZielwert;
            _tmpZielwert = _cursor.getDouble(_cursorIndexOfZielwert);
            final double _tmpIstwert;
            _tmpIstwert = _cursor.getDouble(_cursorIndexOfIstwert);
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            final long _tmpStartTs;
            _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
            final long _tmpEndeTs;
            _tmpEndeTs = _cursor.getLong(_cursorIndexOfEndeTs);
            final boolean _tmpAktiv;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAktiv);
            // Any non-zero integer reads as true, matching the 1 written for an active goal.
            _tmpAktiv = _tmp_1 != 0;
            // Constructor arguments follow the same field order as the columns bound on insert and
            // update.
            _item = new Ziel(_tmpId,_tmpTitel,_tmpBeschreibung,_tmpBereich,_tmpMessgroesse,_tmpStartwert,_tmpZielwert,_tmpIstwert,_tmpEinheit,_tmpStartTs,_tmpEndeTs,_tmpAktiv);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this Callable is finalized, because the flow may run
        // it many times while it lives.
        _statement.release();
      }
    });
  }

  @Override
  public Object aktiveEinmal(final Continuation<? super List<Ziel>> $completion) {
    // Matches only rows stored with aktiv 1, which is how the adapters write a true aktiv.
    final String _sql = "SELECT * FROM ziel WHERE aktiv = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false makes this a plain read outside a transaction; the result is a single list, not a
    // stream.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Ziel>>() {
      @Override
      @NonNull
      public List<Ziel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // This row mapping repeats the one in alle, so a column change must be made in both
          // readers and in both binders.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfBeschreibung = CursorUtil.getColumnIndexOrThrow(_cursor, "beschreibung");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfMessgroesse = CursorUtil.getColumnIndexOrThrow(_cursor, "messgroesse");
          final int _cursorIndexOfStartwert = CursorUtil.getColumnIndexOrThrow(_cursor, "startwert");
          final int _cursorIndexOfZielwert = CursorUtil.getColumnIndexOrThrow(_cursor, "zielwert");
          final int _cursorIndexOfIstwert = CursorUtil.getColumnIndexOrThrow(_cursor, "istwert");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTs");
          final int _cursorIndexOfEndeTs = CursorUtil.getColumnIndexOrThrow(_cursor, "endeTs");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final List<Ziel> _result = new ArrayList<Ziel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ziel _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            if (_cursor.isNull(_cursorIndexOfTitel)) {
              _tmpTitel = null;
            } else {
              _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            }
            final String _tmpBeschreibung;
            if (_cursor.isNull(_cursorIndexOfBeschreibung)) {
              _tmpBeschreibung = null;
            } else {
              _tmpBeschreibung = _cursor.getString(_cursorIndexOfBeschreibung);
            }
            final Bereich _tmpBereich;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBereich)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBereich);
            }
            _tmpBereich = __wandler.bereichVon(_tmp);
            final String _tmpMessgroesse;
            if (_cursor.isNull(_cursorIndexOfMessgroesse)) {
              _tmpMessgroesse = null;
            } else {
              _tmpMessgroesse = _cursor.getString(_cursorIndexOfMessgroesse);
            }
            final double _tmpStartwert;
            _tmpStartwert = _cursor.getDouble(_cursorIndexOfStartwert);
            final double _tmpZielwert;
            _tmpZielwert = _cursor.getDouble(_cursorIndexOfZielwert);
            final double _tmpIstwert;
            _tmpIstwert = _cursor.getDouble(_cursorIndexOfIstwert);
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            final long _tmpStartTs;
            _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
            final long _tmpEndeTs;
            _tmpEndeTs = _cursor.getLong(_cursorIndexOfEndeTs);
            final boolean _tmpAktiv;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAktiv);
            _tmpAktiv = _tmp_1 != 0;
            _item = new Ziel(_tmpId,_tmpTitel,_tmpBeschreibung,_tmpBereich,_tmpMessgroesse,_tmpStartwert,_tmpZielwert,_tmpIstwert,_tmpEinheit,_tmpStartTs,_tmpEndeTs,_tmpAktiv);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs once, so the statement is released right after the cursor closes
          // rather than on finalization.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Reports no converter classes for the database to supply; Wandler is created directly in its
    // field above.
    return Collections.emptyList();
  }
}
