/*
 * Stores meal entries with nutrition values, an optional image file name and free-text fields in
 * the `mahlzeit` table, and serves the reads built on them. sichern upserts one meal and returns
 * its row id, and loeschen removes a meal by id. imZeitraum streams the meals of a half-open time
 * range, and imZeitraumEinmal returns the same list once. Three one-shot queries count the meals
 * with an image for a dish name, pick the five most frequent dish names and list every stored
 * image file name. Each read binds its arguments into a pooled query, which a Flow keeps until
 * finalization and a one-shot call releases right after its run.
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
 * Room access to the `mahlzeit` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MahlzeitDao_Impl implements MahlzeitDao {
  private final RoomDatabase __db;

  // Upserts one Mahlzeit, and the same instance is reused by every call to sichern.
  private final EntityInsertionAdapter<Mahlzeit> __insertionAdapterOfMahlzeit;

  // Deletes by id only, so the other fields of the passed meal play no part.
  private final EntityDeletionOrUpdateAdapter<Mahlzeit> __deletionAdapterOfMahlzeit;

  public MahlzeitDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMahlzeit = new EntityInsertionAdapter<Mahlzeit>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so the database picks a new key. Any other id
        // replaces the row with that id through OR REPLACE, including its image and nutrient
        // values. The thirteen placeholders match the bind positions below in order.
        return "INSERT OR REPLACE INTO `mahlzeit` (`id`,`ts`,`gericht`,`kcal`,`eiweissG`,`kohlenhydrateG`,`fettG`,`bildDatei`,`quelle`,`notiz`,`konfidenz`,`bestandteile`,`mengeG`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Mahlzeit entity) {
        // A new meal carries id 0 here, and the query turns that into a fresh key.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        if (entity.getGericht() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getGericht());
        }
        // kcal is stored as a whole number, while the gram amounts, konfidenz and mengeG are bound
        // as doubles.
        statement.bindLong(4, entity.getKcal());
        statement.bindDouble(5, entity.getEiweissG());
        statement.bindDouble(6, entity.getKohlenhydrateG());
        statement.bindDouble(7, entity.getFettG());
        // bildDatei stays NULL when a meal has no image. anzahlMitBild and alleBilddateien rely on
        // that NULL to tell meals without a picture apart.
        if (entity.getBildDatei() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getBildDatei());
        }
        if (entity.getQuelle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getQuelle());
        }
        if (entity.getNotiz() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getNotiz());
        }
        statement.bindDouble(11, entity.getKonfidenz());
        // bestandteile is stored as a single text value exactly as the entity holds it, and it is
        // NULL when absent.
        if (entity.getBestandteile() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getBestandteile());
        }
        statement.bindDouble(13, entity.getMengeG());
      }
    };
    this.__deletionAdapterOfMahlzeit = new EntityDeletionOrUpdateAdapter<Mahlzeit>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `mahlzeit` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Mahlzeit entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public Object sichern(final Mahlzeit m, final Continuation<? super Long> $completion) {
    // The true flag and the explicit begin and commit make the write atomic. Without
    // setTransactionSuccessful, endTransaction would roll it back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the key of the written row, for example the new id when m.id was 0.
          final Long _result = __insertionAdapterOfMahlzeit.insertAndReturnId(m);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final Mahlzeit m, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A meal whose id matches no row deletes nothing. Only the database row is removed, and
          // any image file the row named is not touched by this call.
          __deletionAdapterOfMahlzeit.handle(m);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Mahlzeit>> imZeitraum(final long von, final long bis) {
    // The range is half-open: von=1000 and bis=2000 include a meal at 1000 but not one at 2000, so
    // back-to-back ranges never count a meal twice, and bis <= von yields an empty list. SQLite
    // resolves table names without regard to case, so `Mahlzeit` reads the same table that the
    // Flow watches as `mahlzeit`.
    final String _sql = "SELECT * FROM Mahlzeit WHERE ts >= ? AND ts < ? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The bounds are bound once, so every emission of this Flow covers the same range.
    _statement.bindLong(_argIndex, von);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bis);
    // Any insert or delete on mahlzeit, including those made through sichern and loeschen, runs
    // the query again and emits the new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mahlzeit"}, new Callable<List<Mahlzeit>>() {
      @Override
      @NonNull
      public List<Mahlzeit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up once per run, and a missing column throws before any
          // row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfGericht = CursorUtil.getColumnIndexOrThrow(_cursor, "gericht");
          final int _cursorIndexOfKcal = CursorUtil.getColumnIndexOrThrow(_cursor, "kcal");
          final int _cursorIndexOfEiweissG = CursorUtil.getColumnIndexOrThrow(_cursor, "eiweissG");
          final int _cursorIndexOfKohlenhydrateG = CursorUtil.getColumnIndexOrThrow(_cursor, "kohlenhydrateG");
          final int _cursorIndexOfFettG = CursorUtil.getColumnIndexOrThrow(_cursor, "fettG");
          final int _cursorIndexOfBildDatei = CursorUtil.getColumnIndexOrThrow(_cursor, "bildDatei");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfKonfidenz = CursorUtil.getColumnIndexOrThrow(_cursor, "konfidenz");
          final int _cursorIndexOfBestandteile = CursorUtil.getColumnIndexOrThrow(_cursor, "bestandteile");
          final int _cursorIndexOfMengeG = CursorUtil.getColumnIndexOrThrow(_cursor, "mengeG");
          // The list is sized from the cursor's row count, so it does not grow while it fills.
          final List<Mahlzeit> _result = new ArrayList<Mahlzeit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Mahlzeit _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpGericht;
            // Each text column goes through isNull first, so a stored NULL comes back as null
            // rather than as text.
            if (_cursor.isNull(_cursorIndexOfGericht)) {
              _tmpGericht = null;
            } else {
              _tmpGericht = _cursor.getString(_cursorIndexOfGericht);
            }
            final int _tmpKcal;
            _tmpKcal = _cursor.getInt(_cursorIndexOfKcal);
            final double _tmpEiweissG;
            _tmpEiweissG = _cursor.getDouble(_cursorIndexOfEiweissG);
            final double _tmpKohlenhydrateG;
            _tmpKohlenhydrateG = _cursor.getDouble(_cursorIndexOfKohlenhydrateG);
            final double _tmpFettG;
            _tmpFettG = _cursor.getDouble(_cursorIndexOfFettG);
            final String _tmpBildDatei;
            if (_cursor.isNull(_cursorIndexOfBildDatei)) {
              _tmpBildDatei = null;
            } else {
              _tmpBildDatei = _cursor.getString(_cursorIndexOfBildDatei);
            }
            final String _tmpQuelle;
            if (_cursor.isNull(_cursorIndexOfQuelle)) {
              _tmpQuelle = null;
            } else {
              _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            }
            final String _tmpNotiz;
            if (_cursor.isNull(_cursorIndexOfNotiz)) {
              _tmpNotiz = null;
            } else {
              _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            }
            final double _tmpKonfidenz;
            _tmpKonfidenz = _cursor.getDouble(_cursorIndexOfKonfidenz);
            final String _tmpBestandteile;
            if (_cursor.isNull(_cursorIndexOfBestandteile)) {
              _tmpBestandteile = null;
            } else {
              _tmpBestandteile = _cursor.getString(_cursorIndexOfBestandteile);
            }
            final double _tmpMengeG;
            _tmpMengeG = _cursor.getDouble(_cursorIndexOfMengeG);
            // The arguments are positional, so a change to the Mahlzeit constructor order must be
            // mirrored here and in imZeitraumEinmal.
            _item = new Mahlzeit(_tmpId,_tmpTs,_tmpGericht,_tmpKcal,_tmpEiweissG,_tmpKohlenhydrateG,_tmpFettG,_tmpBildDatei,_tmpQuelle,_tmpNotiz,_tmpKonfidenz,_tmpBestandteile,_tmpMengeG);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound range stays with the query across every run of the Flow, so the query is
      // released only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object imZeitraumEinmal(final long von, final long bis,
      final Continuation<? super List<Mahlzeit>> $completion) {
    // Uses the same filter and order as imZeitraum, but reads once and returns the list through
    // the continuation instead of being observed.
    final String _sql = "SELECT * FROM Mahlzeit WHERE ts >= ? AND ts < ? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bis);
    // The signal lets cancellation of the calling coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag makes this a plain read that does not run inside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Mahlzeit>>() {
      @Override
      @NonNull
      public List<Mahlzeit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfGericht = CursorUtil.getColumnIndexOrThrow(_cursor, "gericht");
          final int _cursorIndexOfKcal = CursorUtil.getColumnIndexOrThrow(_cursor, "kcal");
          final int _cursorIndexOfEiweissG = CursorUtil.getColumnIndexOrThrow(_cursor, "eiweissG");
          final int _cursorIndexOfKohlenhydrateG = CursorUtil.getColumnIndexOrThrow(_cursor, "kohlenhydrateG");
          final int _cursorIndexOfFettG = CursorUtil.getColumnIndexOrThrow(_cursor, "fettG");
          final int _cursorIndexOfBildDatei = CursorUtil.getColumnIndexOrThrow(_cursor, "bildDatei");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfKonfidenz = CursorUtil.getColumnIndexOrThrow(_cursor, "konfidenz");
          final int _cursorIndexOfBestandteile = CursorUtil.getColumnIndexOrThrow(_cursor, "bestandteile");
          final int _cursorIndexOfMengeG = CursorUtil.getColumnIndexOrThrow(_cursor, "mengeG");
          final List<Mahlzeit> _result = new ArrayList<Mahlzeit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Mahlzeit _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpGericht;
            if (_cursor.isNull(_cursorIndexOfGericht)) {
              _tmpGericht = null;
            } else {
              _tmpGericht = _cursor.getString(_cursorIndexOfGericht);
            }
            final int _tmpKcal;
            _tmpKcal = _cursor.getInt(_cursorIndexOfKcal);
            final double _tmpEiweissG;
            _tmpEiweissG = _cursor.getDouble(_cursorIndexOfEiweissG);
            final double _tmpKohlenhydrateG;
            _tmpKohlenhydrateG = _cursor.getDouble(_cursorIndexOfKohlenhydrateG);
            final double _tmpFettG;
            _tmpFettG = _cursor.getDouble(_cursorIndexOfFettG);
            final String _tmpBildDatei;
            if (_cursor.isNull(_cursorIndexOfBildDatei)) {
              _tmpBildDatei = null;
            } else {
              _tmpBildDatei = _cursor.getString(_cursorIndexOfBildDatei);
            }
            final String _tmpQuelle;
            if (_cursor.isNull(_cursorIndexOfQuelle)) {
              _tmpQuelle = null;
            } else {
              _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            }
            final String _tmpNotiz;
            if (_cursor.isNull(_cursorIndexOfNotiz)) {
              _tmpNotiz = null;
            } else {
              _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            }
            final double _tmpKonfidenz;
            _tmpKonfidenz = _cursor.getDouble(_cursorIndexOfKonfidenz);
            final String _tmpBestandteile;
            if (_cursor.isNull(_cursorIndexOfBestandteile)) {
              _tmpBestandteile = null;
            } else {
              _tmpBestandteile = _cursor.getString(_cursorIndexOfBestandteile);
            }
            final double _tmpMengeG;
            _tmpMengeG = _cursor.getDouble(_cursorIndexOfMengeG);
            _item = new Mahlzeit(_tmpId,_tmpTs,_tmpGericht,_tmpKcal,_tmpEiweissG,_tmpKohlenhydrateG,_tmpFettG,_tmpBildDatei,_tmpQuelle,_tmpNotiz,_tmpKonfidenz,_tmpBestandteile,_tmpMengeG);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query runs only once, so it goes back to the pool as soon as the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object anzahlMitBild(final String name, final Continuation<? super Integer> $completion) {
    // COUNT always yields one row, and meals without a file are left out. Three rows named Pasta,
    // of which two have an image, give 2.
    final String _sql = "SELECT COUNT(*) FROM Mahlzeit WHERE gericht = ? AND bildDatei IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and gericht = NULL is never true in SQL, so the count is then 0.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The single aggregate row carries the count in column 0.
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

  @Override
  public Object lieblingsGerichte(final long von,
      final Continuation<? super List<String>> $completion) {
    // Counts the meals from von on for each gericht and returns the most frequent first. A tie
    // goes to the dish eaten most recently, and at most five names come back. With Salat three
    // times (last at 900), Pasta three times (last at 500) and Suppe once, the result is Salat,
    // Pasta, Suppe.
    final String _sql = "SELECT gericht FROM Mahlzeit\n"
            + "        WHERE ts >= ?\n"
            + "        GROUP BY gericht ORDER BY COUNT(*) DESC, MAX(ts) DESC LIMIT 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // ts >= von includes meals stamped exactly at von, and there is no upper bound.
    _statement.bindLong(_argIndex, von);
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
            // Rows with a NULL gericht form a group of their own, and that group comes back as a
            // null element.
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
  public Object alleBilddateien(final Continuation<? super List<String>> $completion) {
    // The query has no DISTINCT, so a file name used by several meals appears once for each of
    // them. Meals without an image are excluded by the filter.
    final String _sql = "SELECT bildDatei FROM Mahlzeit WHERE bildDatei IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the cursor's row count, and an empty table gives an empty list.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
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
          // The query runs only once, so it is released right after the cursor closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every Mahlzeit field maps to an integer, real or text
    // column.
    return Collections.emptyList();
  }
}
