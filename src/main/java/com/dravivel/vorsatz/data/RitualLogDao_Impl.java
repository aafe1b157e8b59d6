/*
 * Maps rows of the ritual_log table to and from RitualLog objects for a Room database. Writes go
 * through an insert adapter and a shared delete statement, each run in its own transaction on
 * Room's coroutine executor. Reads bind their arguments into a pooled RoomSQLiteQuery, walk the
 * cursor column by column and rebuild RitualLog objects. One read is a Flow that re-runs whenever
 * ritual_log changes; the others run once. The ausgang column is stored as text, translated in
 * both directions by the single Wandler instance held here.
 */
package com.dravivel.vorsatz.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * Implements RitualLogDao on top of one RoomDatabase. All statements, the insert adapter and the
 * converter are bound to that database in the constructor and reused by every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RitualLogDao_Impl implements RitualLogDao {
  // Database every query, transaction and Flow in this class runs against; it also owns the
  // statement pools used below.
  private final RoomDatabase __db;

  // Reusable INSERT OR REPLACE statement for RitualLog; sichern uses it to write one entity and
  // get back its row id.
  private final EntityInsertionAdapter<RitualLog> __insertionAdapterOfRitualLog;

  // Converter between Ausgang and the text stored in the ausgang column, used when binding in the
  // insert adapter and when reading in each row-mapping loop.
  private final Wandler __wandler = new Wandler();

  // Pooled DELETE statement for one ritualId and epochTag, acquired and released on each loeschen
  // call.
  private final SharedSQLiteStatement __preparedStmtOfLoeschen;

  public RitualLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRitualLog = new EntityInsertionAdapter<RitualLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so for an auto-assigned key column the database
        // picks a new id; any other id is written as given. OR REPLACE makes a row that clashes on
        // a unique constraint be replaced rather than failing the insert.
        return "INSERT OR REPLACE INTO `ritual_log` (`id`,`ritualId`,`epochTag`,`ts`,`ausgang`,`beweisId`,`menge`,`punkte`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RitualLog entity) {
        // Bind indexes 1 to 8 must follow the column list in createQuery; reordering either side
        // shifts values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRitualId());
        statement.bindLong(3, entity.getEpochTag());
        statement.bindLong(4, entity.getTs());
        // ausgang is stored as the text the converter produces, so the read paths and the literal
        // in verpassteSeit depend on this mapping.
        statement.bindString(5, __wandler.ausgangNach(entity.getAusgang()));
        // beweisId and menge are boxed and may be null; they are bound as SQL NULL in that case
        // instead of being unboxed, which would throw.
        if (entity.getBeweisId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getBeweisId());
        }
        if (entity.getMenge() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getMenge());
        }
        statement.bindLong(8, entity.getPunkte());
      }
    };
    this.__preparedStmtOfLoeschen = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row for the given ritual on the given epochTag, not just one, if several
        // exist.
        final String _query = "DELETE FROM ritual_log WHERE ritualId = ? AND epochTag = ?";
        return _query;
      }
    };
  }

  @Override
  public Object sichern(final RitualLog log, final Continuation<? super Long> $completion) {
    // The true flag runs the callable inside a transaction context; the result is the row id from
    // the insert, delivered to the suspended caller.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row id; with id 0 this is the id the database assigned, otherwise the
          // id that was bound.
          final Long _result = __insertionAdapterOfRitualLog.insertAndReturnId(log);
          // Without marking success, endTransaction in the finally block would roll the insert
          // back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loeschen(final long ritualId, final long tag, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is borrowed from the pool and must go back through release in the outer
        // finally, even if the delete or transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfLoeschen.acquire();
        int _argIndex = 1;
        // ritualId fills the first placeholder and tag the second, matching the order in the
        // DELETE text.
        _stmt.bindLong(_argIndex, ritualId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, tag);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is discarded; deleting nothing is not an error and still
            // returns Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfLoeschen.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<RitualLog>> vomTag(final long tag) {
    // Same query as vomTagEinmal, but exposed as a Flow that emits a fresh list after each change
    // to ritual_log.
    final String _sql = "SELECT * FROM ritual_log WHERE epochTag = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tag);
    // Runs outside a transaction and watches only ritual_log; any write to that table, including
    // through sichern or loeschen, triggers a new run of call and a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ritual_log"}, new Callable<List<RitualLog>>() {
      @Override
      @NonNull
      public List<RitualLog> call() throws Exception {
        // Each emission opens its own cursor; the statement stays bound to tag across runs, so the
        // Flow always filters by the tag passed in at creation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run; a missing column throws instead of reading
          // the wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfEpochTag = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTag");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfAusgang = CursorUtil.getColumnIndexOrThrow(_cursor, "ausgang");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final int _cursorIndexOfMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "menge");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          // The list is presized to the row count; with no matching rows the Flow emits an empty
          // list, never null.
          final List<RitualLog> _result = new ArrayList<RitualLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RitualLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRitualId;
            _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            final long _tmpEpochTag;
            _tmpEpochTag = _cursor.getLong(_cursorIndexOfEpochTag);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Ausgang _tmpAusgang;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAusgang);
            _tmpAusgang = __wandler.ausgangVon(_tmp);
            final Long _tmpBeweisId;
            // Null checks come before reading so a NULL beweisId or menge becomes null in the
            // entity rather than a number.
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            final Integer _tmpMenge;
            if (_cursor.isNull(_cursorIndexOfMenge)) {
              _tmpMenge = null;
            } else {
              _tmpMenge = _cursor.getInt(_cursorIndexOfMenge);
            }
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            _item = new RitualLog(_tmpId,_tmpRitualId,_tmpEpochTag,_tmpTs,_tmpAusgang,_tmpBeweisId,_tmpMenge,_tmpPunkte);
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
  public Object vomTagEinmal(final long tag,
      final Continuation<? super List<RitualLog>> $completion) {
    final String _sql = "SELECT * FROM ritual_log WHERE epochTag = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tag);
    // The cancellation signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RitualLog>>() {
      @Override
      @NonNull
      public List<RitualLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfEpochTag = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTag");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfAusgang = CursorUtil.getColumnIndexOrThrow(_cursor, "ausgang");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final int _cursorIndexOfMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "menge");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final List<RitualLog> _result = new ArrayList<RitualLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RitualLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRitualId;
            _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            final long _tmpEpochTag;
            _tmpEpochTag = _cursor.getLong(_cursorIndexOfEpochTag);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Ausgang _tmpAusgang;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAusgang);
            _tmpAusgang = __wandler.ausgangVon(_tmp);
            final Long _tmpBeweisId;
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            final Integer _tmpMenge;
            if (_cursor.isNull(_cursorIndexOfMenge)) {
              _tmpMenge = null;
            } else {
              _tmpMenge = _cursor.getInt(_cursorIndexOfMenge);
            }
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            _item = new RitualLog(_tmpId,_tmpRitualId,_tmpEpochTag,_tmpTs,_tmpAusgang,_tmpBeweisId,_tmpMenge,_tmpPunkte);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the Flow, this query runs once, so the statement goes back to the pool right
          // after the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object eintrag(final long ritualId, final long tag,
      final Continuation<? super RitualLog> $completion) {
    // LIMIT 1 with no ORDER BY: if several rows share ritualId and epochTag, which one comes back
    // is up to the database.
    final String _sql = "SELECT * FROM ritual_log WHERE ritualId = ? AND epochTag = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ritualId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tag);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RitualLog>() {
      @Override
      @Nullable
      public RitualLog call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfEpochTag = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTag");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfAusgang = CursorUtil.getColumnIndexOrThrow(_cursor, "ausgang");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final int _cursorIndexOfMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "menge");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final RitualLog _result;
          // Reads at most the first row; an empty result yields null, so callers must handle a
          // missing entry.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRitualId;
            _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            final long _tmpEpochTag;
            _tmpEpochTag = _cursor.getLong(_cursorIndexOfEpochTag);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Ausgang _tmpAusgang;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAusgang);
            _tmpAusgang = __wandler.ausgangVon(_tmp);
            final Long _tmpBeweisId;
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            final Integer _tmpMenge;
            if (_cursor.isNull(_cursorIndexOfMenge)) {
              _tmpMenge = null;
            } else {
              _tmpMenge = _cursor.getInt(_cursorIndexOfMenge);
            }
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            _result = new RitualLog(_tmpId,_tmpRitualId,_tmpEpochTag,_tmpTs,_tmpAusgang,_tmpBeweisId,_tmpMenge,_tmpPunkte);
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
  public Object seit(final long vonTag, final Continuation<? super List<RitualLog>> $completion) {
    // Returns every row with epochTag at or after vonTag, newest tag first; for stored tags 5, 6
    // and 7 and vonTag 6 the list holds the rows for 7 then 6.
    final String _sql = "SELECT * FROM ritual_log WHERE epochTag >= ? ORDER BY epochTag DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vonTag);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RitualLog>>() {
      @Override
      @NonNull
      public List<RitualLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfEpochTag = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTag");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfAusgang = CursorUtil.getColumnIndexOrThrow(_cursor, "ausgang");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final int _cursorIndexOfMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "menge");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final List<RitualLog> _result = new ArrayList<RitualLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RitualLog _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRitualId;
            _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            final long _tmpEpochTag;
            _tmpEpochTag = _cursor.getLong(_cursorIndexOfEpochTag);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Ausgang _tmpAusgang;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAusgang);
            _tmpAusgang = __wandler.ausgangVon(_tmp);
            final Long _tmpBeweisId;
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            final Integer _tmpMenge;
            if (_cursor.isNull(_cursorIndexOfMenge)) {
              _tmpMenge = null;
            } else {
              _tmpMenge = _cursor.getInt(_cursorIndexOfMenge);
            }
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            _item = new RitualLog(_tmpId,_tmpRitualId,_tmpEpochTag,_tmpTs,_tmpAusgang,_tmpBeweisId,_tmpMenge,_tmpPunkte);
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
  public Object verpassteSeit(final long vonTag, final Continuation<? super Integer> $completion) {
    // Counts only rows whose stored ausgang text is exactly the literal VERPASST and whose
    // epochTag is at least vonTag; with vonTag 10, matching rows on tags 9, 10 and 12 give a count
    // of 2.
    final String _sql = "SELECT COUNT(*) FROM ritual_log WHERE ausgang = 'VERPASST' AND epochTag >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vonTag);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row even when nothing matches, so the count comes from column 0;
          // the else branch gives 0 for a cursor with no row at all.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
