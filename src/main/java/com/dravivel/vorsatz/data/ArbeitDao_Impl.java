/*
 * Implements ArbeitDao on a RoomDatabase. The constructor builds one insert adapter and one delete
 * adapter per entity. The suspend writes run each adapter inside an explicit transaction through
 * CoroutinesRoom.execute, and the suspend reads run a bound query once and map the cursor. jobs
 * and schichten wrap the same mapping in a Flow that re-queries whenever the job or schicht table
 * is invalidated. Nullable columns are checked with isNull before they are read.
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
 * Room access to the `job` and `schicht` tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ArbeitDao_Impl implements ArbeitDao {
  // This is the database that every adapter, query and transaction in this class runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Job> __insertionAdapterOfJob;

  private final EntityInsertionAdapter<Schicht> __insertionAdapterOfSchicht;

  private final EntityDeletionOrUpdateAdapter<Job> __deletionAdapterOfJob;

  private final EntityDeletionOrUpdateAdapter<Schicht> __deletionAdapterOfSchicht;

  public ArbeitDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Only jobSichern uses this adapter.
    this.__insertionAdapterOfJob = new EntityInsertionAdapter<Job>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns id 0 into NULL, so SQLite assigns a fresh row id; any other id is
        // kept, and OR REPLACE then overwrites the row that already has it. Example: saving Job(id
        // = 0) inserts and returns, say, 7; saving it again with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `job` (`id`,`name`,`centsProStunde`,`aktiv`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Job entity) {
        // The id is bound unchanged, and the SQL decides between a new row and a replacement.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getCentsProStunde());
        // SQLite has no boolean type, so aktiv is stored as 1 or 0 and read back as nonzero in
        // jobs and jobsEinmal.
        final int _tmp = entity.getAktiv() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfSchicht = new EntityInsertionAdapter<Schicht>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The same nullif(?, 0) rule as for jobs applies: a Schicht with id 0 becomes a new row.
        return "INSERT OR REPLACE INTO `schicht` (`id`,`jobId`,`epochTag`,`minuten`,`beweisId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Schicht entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindLong(3, entity.getEpochTag());
        statement.bindLong(4, entity.getMinuten());
        // beweisId is a nullable Long, so a missing value is bound as SQL NULL instead of being
        // unboxed.
        if (entity.getBeweisId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getBeweisId());
        }
      }
    };
    this.__deletionAdapterOfJob = new EntityDeletionOrUpdateAdapter<Job>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is bound. Other fields of the passed Job are ignored, and an id with no row
        // deletes nothing.
        return "DELETE FROM `job` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Job entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__deletionAdapterOfSchicht = new EntityDeletionOrUpdateAdapter<Schicht>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `schicht` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Schicht entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public Object jobSichern(final Job j, final Continuation<? super Long> $completion) {
    // The true argument has CoroutinesRoom run the block on Room's transaction executor; the
    // explicit begin and end below delimit the transaction itself.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the row id SQLite used, which for id 0 is the newly assigned
          // one.
          final Long _result = __insertionAdapterOfJob.insertAndReturnId(j);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object schichtSichern(final Schicht s, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Same flow as jobSichern: the returned id is the new one when the Schicht came in with
          // id 0.
          final Long _result = __insertionAdapterOfSchicht.insertAndReturnId(s);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object jobLoeschen(final Job j, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds this one entity to the delete statement and runs it.
          __deletionAdapterOfJob.handle(j);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object schichtLoeschen(final Schicht s, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deletes by id alone, with the same no-match behaviour as jobLoeschen.
          __deletionAdapterOfSchicht.handle(s);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Job>> jobs() {
    final String _sql = "SELECT * FROM job ORDER BY aktiv DESC, name";
    // The statement takes no arguments and lives as long as the Flow, because every invalidation
    // re-runs it; it is freed only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the job table, so any write to it makes the Flow emit a fresh list; false means
    // the read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"job"}, new Callable<List<Job>>() {
      @Override
      @NonNull
      public List<Job> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the column order of SELECT * does
          // not matter; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCentsProStunde = CursorUtil.getColumnIndexOrThrow(_cursor, "centsProStunde");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          // getCount presizes the list, and an empty table yields an empty list, never null.
          final List<Job> _result = new ArrayList<Job>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Job _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            // A NULL name column becomes a null name, mirroring the nullable bind in the insert
            // adapter.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCentsProStunde;
            _tmpCentsProStunde = _cursor.getInt(_cursorIndexOfCentsProStunde);
            final boolean _tmpAktiv;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAktiv);
            _tmpAktiv = _tmp != 0;
            _item = new Job(_tmpId,_tmpName,_tmpCentsProStunde,_tmpAktiv);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is garbage collected, because the Flow
      // may run it again until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object jobsEinmal(final Continuation<? super List<Job>> $completion) {
    final String _sql = "SELECT * FROM job";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This signal lets cancellation of the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Job>>() {
      @Override
      @NonNull
      public List<Job> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCentsProStunde = CursorUtil.getColumnIndexOrThrow(_cursor, "centsProStunde");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final List<Job> _result = new ArrayList<Job>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Job _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCentsProStunde;
            _tmpCentsProStunde = _cursor.getInt(_cursorIndexOfCentsProStunde);
            final boolean _tmpAktiv;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAktiv);
            _tmpAktiv = _tmp != 0;
            _item = new Job(_tmpId,_tmpName,_tmpCentsProStunde,_tmpAktiv);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot query runs exactly once, so its statement is released right after the
          // cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Schicht>> schichten() {
    // Newest day comes first, and on the same epochTag the higher id comes first.
    final String _sql = "SELECT * FROM schicht ORDER BY epochTag DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"schicht"}, new Callable<List<Schicht>>() {
      @Override
      @NonNull
      public List<Schicht> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfEpochTag = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTag");
          final int _cursorIndexOfMinuten = CursorUtil.getColumnIndexOrThrow(_cursor, "minuten");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final List<Schicht> _result = new ArrayList<Schicht>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schicht _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpEpochTag;
            _tmpEpochTag = _cursor.getLong(_cursorIndexOfEpochTag);
            final int _tmpMinuten;
            _tmpMinuten = _cursor.getInt(_cursorIndexOfMinuten);
            final Long _tmpBeweisId;
            // beweisId stays a boxed Long so that a NULL cell becomes null instead of 0.
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            _item = new Schicht(_tmpId,_tmpJobId,_tmpEpochTag,_tmpMinuten,_tmpBeweisId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in jobs, the statement outlives each run and is freed only when this Callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object schichtenImZeitraum(final long von, final long bis,
      final Continuation<? super List<Schicht>> $completion) {
    // BETWEEN includes both ends, and if von is greater than bis no row matches and the list is
    // empty. Example: von = 100 and bis = 106 returns the shifts of seven days, oldest first.
    final String _sql = "SELECT * FROM schicht WHERE epochTag BETWEEN ? AND ? ORDER BY epochTag";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments are bound by 1-based position in the order of the question marks.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, von);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bis);
    // Cancelling the calling coroutine can stop this range query through the signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Schicht>>() {
      @Override
      @NonNull
      public List<Schicht> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfEpochTag = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTag");
          final int _cursorIndexOfMinuten = CursorUtil.getColumnIndexOrThrow(_cursor, "minuten");
          final int _cursorIndexOfBeweisId = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisId");
          final List<Schicht> _result = new ArrayList<Schicht>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schicht _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpEpochTag;
            _tmpEpochTag = _cursor.getLong(_cursorIndexOfEpochTag);
            final int _tmpMinuten;
            _tmpMinuten = _cursor.getInt(_cursorIndexOfMinuten);
            final Long _tmpBeweisId;
            if (_cursor.isNull(_cursorIndexOfBeweisId)) {
              _tmpBeweisId = null;
            } else {
              _tmpBeweisId = _cursor.getLong(_cursorIndexOfBeweisId);
            }
            _item = new Schicht(_tmpId,_tmpJobId,_tmpEpochTag,_tmpMinuten,_tmpBeweisId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released once the single run finishes, successful or not.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because no column here needs a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
