/*
 * Implements AufgabeDao on a RoomDatabase, mapping Aufgabe objects to rows of the aufgabe table
 * and back. The three write methods each run one prepared statement from an adapter built in the
 * constructor, inside a transaction on Room's coroutine executor. alle returns a Flow that
 * re-reads the whole table each time Room reports a change to aufgabe, while faelligBis runs a
 * single cancellable read. Both reads build each Aufgabe column by column, turning erledigt from
 * 0/1 into a boolean, NULL columns into null Longs and the bereich text into a Bereich through the
 * shared Wandler instance.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class AufgabeDao_Impl implements AufgabeDao {
  // Every adapter and query below runs against this database, and the write methods use its
  // transaction calls.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Aufgabe> __insertionAdapterOfAufgabe;

  private final EntityDeletionOrUpdateAdapter<Aufgabe> __deletionAdapterOfAufgabe;

  private final EntityDeletionOrUpdateAdapter<Aufgabe> __updateAdapterOfAufgabe;

  // The write binders use bereichNach to turn a Bereich into text, and the read loops use
  // bereichVon to turn it back. The two must stay inverse for a row to round-trip unchanged.
  private final Wandler __converters = new Wandler();

  public AufgabeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAufgabe = new EntityInsertionAdapter<Aufgabe>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new task is inserted without an explicit id. A
        // nonzero id that already exists makes OR REPLACE swap out the old row instead of failing.
        return "INSERT OR REPLACE INTO `aufgabe` (`id`,`titel`,`notiz`,`faelligTs`,`erledigt`,`erledigtTs`,`prioritaet`,`bereich`,`kalenderId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Aufgabe entity) {
        // Parameter positions 1 to 9 follow the column list in createQuery. Reordering one side
        // without the other stores values in the wrong columns.
        statement.bindLong(1, entity.getId());
        // titel and notiz have no null branch, unlike faelligTs, erledigtTs and kalenderId, which
        // bind SQL NULL when absent.
        statement.bindString(2, entity.getTitel());
        statement.bindString(3, entity.getNotiz());
        if (entity.getFaelligTs() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getFaelligTs());
        }
        // The boolean is stored as integer 1 or 0; the read loops treat any nonzero value as true.
        final int _tmp = entity.getErledigt() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getErledigtTs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getErledigtTs());
        }
        statement.bindLong(7, entity.getPrioritaet());
        // Bereich is stored as the text that the converter produces, not as an object.
        statement.bindString(8, __converters.bereichNach(entity.getBereich()));
        if (entity.getKalenderId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getKalenderId());
        }
      }
    };
    this.__deletionAdapterOfAufgabe = new EntityDeletionOrUpdateAdapter<Aufgabe>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id identifies the row, so the other fields of the passed Aufgabe are ignored.
        return "DELETE FROM `aufgabe` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Aufgabe entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfAufgabe = new EntityDeletionOrUpdateAdapter<Aufgabe>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation abort the statement and raise an error. An id that
        // matches no row simply changes nothing.
        return "UPDATE OR ABORT `aufgabe` SET `id` = ?,`titel` = ?,`notiz` = ?,`faelligTs` = ?,`erledigt` = ?,`erledigtTs` = ?,`prioritaet` = ?,`bereich` = ?,`kalenderId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Aufgabe entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getTitel());
        statement.bindString(3, entity.getNotiz());
        if (entity.getFaelligTs() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getFaelligTs());
        }
        final int _tmp = entity.getErledigt() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getErledigtTs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getErledigtTs());
        }
        statement.bindLong(7, entity.getPrioritaet());
        statement.bindString(8, __converters.bereichNach(entity.getBereich()));
        if (entity.getKalenderId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getKalenderId());
        }
        // The tenth parameter binds the id again for the WHERE clause. The row is found by its id,
        // and the id column is rewritten with the same value.
        statement.bindLong(10, entity.getId());
      }
    };
  }

  @Override
  public Object sichern(final Aufgabe aufgabe, final Continuation<? super Long> $completion) {
    // Passing true runs the callable in Room's transaction context, and the callable then opens
    // its own transaction around the insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The result is the row id reported for the inserted row. For a task saved with id 0,
          // this is the id the database just assigned.
          final Long _result = __insertionAdapterOfAufgabe.insertAndReturnId(aufgabe);
          // The transaction is marked successful only after the insert returns. If the insert
          // throws, endTransaction in finally rolls it back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final Aufgabe aufgabe, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the affected row count, which is discarded here, so deleting a task
          // that no longer exists is not reported.
          __deletionAdapterOfAufgabe.handle(aufgabe);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object aendern(final Aufgabe aufgabe, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with deletion, the count of updated rows is dropped, so updating a missing id ends
          // without error.
          __updateAdapterOfAufgabe.handle(aufgabe);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Aufgabe>> alle() {
    // Open tasks (erledigt 0) come first, then earlier due times, with NULL replaced by the
    // largest long so undated tasks sort last, then lower prioritaet. For example, open tasks due
    // 100 and undated, plus a done task due 50, come out in the order 100, undated, 50.
    final String _sql = "SELECT * FROM aufgabe ORDER BY erledigt, COALESCE(faelligTs, 9223372036854775807), prioritaet";
    // The query is acquired once and reused every time the flow re-runs. For that reason it is
    // released in finalize and not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list names what the flow observes: any write to aufgabe invalidates it and
    // triggers a fresh call().
    return CoroutinesRoom.createFlow(__db, false, new String[] {"aufgabe"}, new Callable<List<Aufgabe>>() {
      @Override
      @NonNull
      public List<Aufgabe> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is looked up by name and throws if the SELECT * result lacks that column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfFaelligTs = CursorUtil.getColumnIndexOrThrow(_cursor, "faelligTs");
          final int _cursorIndexOfErledigt = CursorUtil.getColumnIndexOrThrow(_cursor, "erledigt");
          final int _cursorIndexOfErledigtTs = CursorUtil.getColumnIndexOrThrow(_cursor, "erledigtTs");
          final int _cursorIndexOfPrioritaet = CursorUtil.getColumnIndexOrThrow(_cursor, "prioritaet");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfKalenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "kalenderId");
          // The list is sized from the row count up front, so filling it needs no regrowth.
          final List<Aufgabe> _result = new ArrayList<Aufgabe>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Aufgabe _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            final Long _tmpFaelligTs;
            // Nullable columns are checked with isNull first, so that a missing value stays null
            // rather than being read as a number.
            if (_cursor.isNull(_cursorIndexOfFaelligTs)) {
              _tmpFaelligTs = null;
            } else {
              _tmpFaelligTs = _cursor.getLong(_cursorIndexOfFaelligTs);
            }
            final boolean _tmpErledigt;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfErledigt);
            _tmpErledigt = _tmp != 0;
            final Long _tmpErledigtTs;
            if (_cursor.isNull(_cursorIndexOfErledigtTs)) {
              _tmpErledigtTs = null;
            } else {
              _tmpErledigtTs = _cursor.getLong(_cursorIndexOfErledigtTs);
            }
            final int _tmpPrioritaet;
            _tmpPrioritaet = _cursor.getInt(_cursorIndexOfPrioritaet);
            final String _tmpBereich;
            _tmpBereich = _cursor.getString(_cursorIndexOfBereich);
            final Bereich _tmpBereich_1;
            // The stored text goes through the same converter as the writes to become a Bereich
            // again.
            _tmpBereich_1 = __converters.bereichVon(_tmpBereich);
            final Long _tmpKalenderId;
            if (_cursor.isNull(_cursorIndexOfKalenderId)) {
              _tmpKalenderId = null;
            } else {
              _tmpKalenderId = _cursor.getLong(_cursorIndexOfKalenderId);
            }
            _item = new Aufgabe(_tmpId,_tmpTitel,_tmpNotiz,_tmpFaelligTs,_tmpErledigt,_tmpErledigtTs,_tmpPrioritaet,_tmpBereich_1,_tmpKalenderId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run even if building an Aufgabe throws, while the
          // statement stays open for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when this callable is garbage collected, which
        // means after the flow can no longer re-run it.
        _statement.release();
      }
    });
  }

  @Override
  public Object faelligBis(final long bis, final Continuation<? super List<Aufgabe>> $completion) {
    // The comparison is strictly less than bis, and completed or undated tasks are excluded. With
    // bis 1000, an open task due 999 is returned, while open tasks due 1000 or with no due time
    // are not.
    final String _sql = "SELECT * FROM aufgabe WHERE erledigt = 0 AND faelligTs IS NOT NULL AND faelligTs < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bis);
    // The signal lets cancelling the calling coroutine abort the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Aufgabe>>() {
      @Override
      @NonNull
      public List<Aufgabe> call() throws Exception {
        // The cursor is mapped row by row exactly as in alle, so any change to the columns must be
        // made in both loops.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfFaelligTs = CursorUtil.getColumnIndexOrThrow(_cursor, "faelligTs");
          final int _cursorIndexOfErledigt = CursorUtil.getColumnIndexOrThrow(_cursor, "erledigt");
          final int _cursorIndexOfErledigtTs = CursorUtil.getColumnIndexOrThrow(_cursor, "erledigtTs");
          final int _cursorIndexOfPrioritaet = CursorUtil.getColumnIndexOrThrow(_cursor, "prioritaet");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfKalenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "kalenderId");
          final List<Aufgabe> _result = new ArrayList<Aufgabe>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Aufgabe _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            final Long _tmpFaelligTs;
            if (_cursor.isNull(_cursorIndexOfFaelligTs)) {
              _tmpFaelligTs = null;
            } else {
              _tmpFaelligTs = _cursor.getLong(_cursorIndexOfFaelligTs);
            }
            final boolean _tmpErledigt;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfErledigt);
            _tmpErledigt = _tmp != 0;
            final Long _tmpErledigtTs;
            if (_cursor.isNull(_cursorIndexOfErledigtTs)) {
              _tmpErledigtTs = null;
            } else {
              _tmpErledigtTs = _cursor.getLong(_cursorIndexOfErledigtTs);
            }
            final int _tmpPrioritaet;
            _tmpPrioritaet = _cursor.getInt(_cursorIndexOfPrioritaet);
            final String _tmpBereich;
            _tmpBereich = _cursor.getString(_cursorIndexOfBereich);
            final Bereich _tmpBereich_1;
            _tmpBereich_1 = __converters.bereichVon(_tmpBereich);
            final Long _tmpKalenderId;
            if (_cursor.isNull(_cursorIndexOfKalenderId)) {
              _tmpKalenderId = null;
            } else {
              _tmpKalenderId = _cursor.getLong(_cursorIndexOfKalenderId);
            }
            _item = new Aufgabe(_tmpId,_tmpTitel,_tmpNotiz,_tmpFaelligTs,_tmpErledigt,_tmpErledigtTs,_tmpPrioritaet,_tmpBereich_1,_tmpKalenderId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This statement serves a single call, so it is released together with the cursor,
          // unlike the reused one in alle.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The builder has no converter classes to supply, because the Wandler is created directly in
    // its field.
    return Collections.emptyList();
  }
}
