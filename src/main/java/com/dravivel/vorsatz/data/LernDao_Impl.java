/*
 * Keeps study sessions in the `lerneinheit` table and answers the queries built on them. sichern
 * upserts one entry and returns its row id, and loeschen removes an entry by id. letzte streams
 * the newest entries up to a limit, seit fetches once everything from a timestamp on, and
 * minutenSeit streams the minute total since a timestamp. Writes share two adapters created in the
 * constructor. A Flow query keeps its bound statement for repeated runs and releases it only on
 * finalization, while the one-shot seit releases its statement right after its single run.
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
 * Room access to the `lerneinheit` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LernDao_Impl implements LernDao {
  private final RoomDatabase __db;

  // Upserts one Lerneinheit, and the same instance is shared by all calls to sichern.
  private final EntityInsertionAdapter<Lerneinheit> __insertionAdapterOfLerneinheit;

  // Deletes by id only, so the other fields of the passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<Lerneinheit> __deletionAdapterOfLerneinheit;

  public LernDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLerneinheit = new EntityInsertionAdapter<Lerneinheit>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry gets its key from the database. Any
        // other id overwrites the row with that id through OR REPLACE.
        return "INSERT OR REPLACE INTO `lerneinheit` (`id`,`ts`,`thema`,`minuten`,`seiten`,`art`,`beweisId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Lerneinheit entity) {
        // A fresh entity arrives here with id 0, and the nullif in the query turns that into a new
        // row rather than a replacement.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        if (entity.getThema() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getThema());
        }
        statement.bindLong(4, entity.getMinuten());
        statement.bindLong(5, entity.getSeiten());
        if (entity.getArt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getArt());
        }
        // beweisId is optional, so a missing value is stored as NULL rather than as a number.
        if (entity.getBeweisId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getBeweisId());
        }
      }
    };
    this.__deletionAdapterOfLerneinheit = new EntityDeletionOrUpdateAdapter<Lerneinheit>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `lerneinheit` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Lerneinheit entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public Object sichern(final Lerneinheit eintrag, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit begin and commit make the single upsert atomic, and a throw before
        // setTransactionSuccessful leaves the table unchanged.
        __db.beginTransaction();
        try {
          // Returns the row id that SQLite assigned or reused, for example the newly chosen key
          // when eintrag.id was 0.
          final Long _result = __insertionAdapterOfLerneinheit.insertAndReturnId(eintrag);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final Lerneinheit eintrag, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An id that matches no row deletes nothing and raises no error.
          __deletionAdapterOfLerneinheit.handle(eintrag);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Lerneinheit>> letzte(final int grenze) {
    // Returns the newest entries first. grenze 3 yields the three entries with the largest ts, and
    // 0 yields an empty list. SQLite treats a negative LIMIT as no limit, so a negative grenze
    // returns every row.
    final String _sql = "SELECT * FROM lerneinheit ORDER BY ts DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound once here, so every emission of this Flow uses the same grenze.
    _statement.bindLong(_argIndex, grenze);
    // Runs again on every change to lerneinheit and emits the newest rows each time.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"lerneinheit"}, new Callable<List<Lerneinheit>>() {
      @Override
      @NonNull
      public List<Lerneinheit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up once per run, and a missing column throws before any
          // row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfThema = CursorUtil.getColumnIndexOrThrow(_cursor, "thema");
          final int _cursorIndexOfMinuten = CursorUtil.getColumnIndexOrThrow(_cursor, "minuten");
          final int _cursorIndexOfSeiten = CursorUtil.getColumnIndexOrThrow(_cursor, "seiten");
          final int _cursorIndexOfArt = CursorUtil.getColumnIndexOrThrow(_cursor, "art");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          // The list is sized from the cursor's row count, so it does not grow while it fills.
          final List<Lerneinheit> _result = new ArrayList<Lerneinheit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Lerneinheit _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpThema;
            if (_cursor.isNull(_cursorIndexOfThema)) {
              _tmpThema = null;
            } else {
              _tmpThema = _cursor.getString(_cursorIndexOfThema);
            }
            final int _tmpMinuten;
            _tmpMinuten = _cursor.getInt(_cursorIndexOfMinuten);
            final int _tmpSeiten;
            _tmpSeiten = _cursor.getInt(_cursorIndexOfSeiten);
            final String _tmpArt;
            if (_cursor.isNull(_cursorIndexOfArt)) {
              _tmpArt = null;
            } else {
              _tmpArt = _cursor.getString(_cursorIndexOfArt);
            }
            final Long _tmpBeweisId;
            // Checking isNull first keeps an absent beweisId as null, distinct from any stored
            // number.
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            // The arguments are positional, so a change to the Lerneinheit constructor order must
            // be mirrored here and in seit.
            _item = new Lerneinheit(_tmpId,_tmpTs,_tmpThema,_tmpMinuten,_tmpSeiten,_tmpArt,_tmpBeweisId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound limit stays with the query across every run of the Flow, so the query is
      // released only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object seit(final long von, final Continuation<? super List<Lerneinheit>> $completion) {
    // ts >= von includes entries stamped exactly at von.
    final String _sql = "SELECT * FROM lerneinheit WHERE ts >= ? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    // The signal lets cancellation of the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag makes this a plain read that does not run inside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Lerneinheit>>() {
      @Override
      @NonNull
      public List<Lerneinheit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfThema = CursorUtil.getColumnIndexOrThrow(_cursor, "thema");
          final int _cursorIndexOfMinuten = CursorUtil.getColumnIndexOrThrow(_cursor, "minuten");
          final int _cursorIndexOfSeiten = CursorUtil.getColumnIndexOrThrow(_cursor, "seiten");
          final int _cursorIndexOfArt = CursorUtil.getColumnIndexOrThrow(_cursor, "art");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final List<Lerneinheit> _result = new ArrayList<Lerneinheit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Lerneinheit _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final String _tmpThema;
            if (_cursor.isNull(_cursorIndexOfThema)) {
              _tmpThema = null;
            } else {
              _tmpThema = _cursor.getString(_cursorIndexOfThema);
            }
            final int _tmpMinuten;
            _tmpMinuten = _cursor.getInt(_cursorIndexOfMinuten);
            final int _tmpSeiten;
            _tmpSeiten = _cursor.getInt(_cursorIndexOfSeiten);
            final String _tmpArt;
            if (_cursor.isNull(_cursorIndexOfArt)) {
              _tmpArt = null;
            } else {
              _tmpArt = _cursor.getString(_cursorIndexOfArt);
            }
            final Long _tmpBeweisId;
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            _item = new Lerneinheit(_tmpId,_tmpTs,_tmpThema,_tmpMinuten,_tmpSeiten,_tmpArt,_tmpBeweisId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query runs only once, so it goes back to the pool right after the cursor closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<Integer> minutenSeit(final long von) {
    // An aggregate without GROUP BY always yields one row, and COALESCE turns the NULL sum of no
    // matching rows into 0. Entries of 30 and 45 minutes at or after von give 75.
    final String _sql = "SELECT COALESCE(SUM(minuten), 0) FROM lerneinheit WHERE ts >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    // Every change to lerneinheit computes the total again, so a newly saved or deleted entry is
    // reflected in the next emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"lerneinheit"}, new Callable<Integer>() {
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
              // The sum is read as an int, so it is the total of the minuten values of all
              // matching entries.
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
    // No type converters are needed, because even the nullable beweisId maps directly to an
    // integer column.
    return Collections.emptyList();
  }
}
