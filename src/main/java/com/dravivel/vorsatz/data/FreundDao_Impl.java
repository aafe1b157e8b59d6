/*
 * Stores and reads the friend list kept in the `freund` table. sichern writes a whole list in one
 * transaction, leeren deletes every row, and alle returns a Flow that runs the query again
 * whenever the table changes. The constructor prepares a reusable insert adapter and a shared
 * delete statement once for the database, and every later call goes through them. Clearing and
 * saving are separate transactions, so a collector of alle may see the table in the state between
 * them.
 */
package com.dravivel.vorsatz.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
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
 * Room access to the `freund` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FreundDao_Impl implements FreundDao {
  private final RoomDatabase __db;

  // Binds and runs the upsert for one Freund per element, and the same instance serves every call
  // to sichern.
  private final EntityInsertionAdapter<Freund> __insertionAdapterOfFreund;

  // The DELETE is compiled once and lent out through acquire and release, so leeren reuses it
  // instead of compiling it again.
  private final SharedSQLiteStatement __preparedStmtOfLeeren;

  public FreundDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFreund = new EntityInsertionAdapter<Freund>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a row whose key matches an existing one overwrite that row instead of
        // aborting the list. The nine placeholders match the bind positions below in order.
        return "INSERT OR REPLACE INTO `freund` (`nickname`,`punkte`,`level`,`streak`,`platz`,`ichSelbst`,`standTs`,`haenger`,`userId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Freund entity) {
        // A nullable text column needs an explicit bindNull, because a null String cannot go
        // through bindString.
        if (entity.getNickname() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getNickname());
        }
        statement.bindLong(2, entity.getPunkte());
        statement.bindLong(3, entity.getLevel());
        statement.bindLong(4, entity.getStreak());
        statement.bindLong(5, entity.getPlatz());
        // SQLite has no boolean type, so ichSelbst is stored as 1 or 0, and alle reads any
        // non-zero value back as true.
        final int _tmp = entity.getIchSelbst() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getStandTs());
        statement.bindLong(8, entity.getHaenger());
        if (entity.getUserId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getUserId());
        }
      }
    };
    this.__preparedStmtOfLeeren = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM freund";
        return _query;
      }
    };
  }

  @Override
  public Object sichern(final List<Freund> liste, final Continuation<? super Unit> $completion) {
    // The true flag runs the callable on Room's transaction path. The explicit begin and commit
    // inside it wrap every insert, so a failure on one element leaves none of the list written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Every element is bound and executed with the same compiled statement. An empty list
          // writes nothing but still commits.
          __insertionAdapterOfFreund.insert(liste);
          // If this line is not reached, endTransaction rolls back everything written since
          // beginTransaction.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object leeren(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back to the shared holder even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfLeeren.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row regardless of content, and an already empty table is no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfLeeren.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Freund>> alle() {
    // ichSelbst DESC puts the row stored with 1 first, and punkte DESC then sorts the rest by
    // score. For (self, 40), (A, 90) and (B, 60) the order is self, A, B.
    final String _sql = "SELECT * FROM freund ORDER BY ichSelbst DESC, punkte DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells Room which invalidations run the callable again, so each write to
    // freund makes the Flow emit a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"freund"}, new Callable<List<Freund>>() {
      @Override
      @NonNull
      public List<Freund> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is resolved once per run and throws if its column is missing, so a column
          // renamed without matching code fails here before any row is read.
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "streak");
          final int _cursorIndexOfPlatz = CursorUtil.getColumnIndexOrThrow(_cursor, "platz");
          final int _cursorIndexOfIchSelbst = CursorUtil.getColumnIndexOrThrow(_cursor, "ichSelbst");
          final int _cursorIndexOfStandTs = CursorUtil.getColumnIndexOrThrow(_cursor, "standTs");
          final int _cursorIndexOfHaenger = CursorUtil.getColumnIndexOrThrow(_cursor, "haenger");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final List<Freund> _result = new ArrayList<Freund>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Freund _item;
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpStreak;
            _tmpStreak = _cursor.getInt(_cursorIndexOfStreak);
            final int _tmpPlatz;
            _tmpPlatz = _cursor.getInt(_cursorIndexOfPlatz);
            final boolean _tmpIchSelbst;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIchSelbst);
            _tmpIchSelbst = _tmp != 0;
            final long _tmpStandTs;
            _tmpStandTs = _cursor.getLong(_cursorIndexOfStandTs);
            final int _tmpHaenger;
            _tmpHaenger = _cursor.getInt(_cursorIndexOfHaenger);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item = new Freund(_tmpNickname,_tmpPunkte,_tmpLevel,_tmpStreak,_tmpPlatz,_tmpIchSelbst,_tmpStandTs,_tmpHaenger,_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is reused on every run of the Flow, so it can only go back to Room's pool
      // when this callable itself is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every Freund field maps to an integer or text column.
    return Collections.emptyList();
  }
}
