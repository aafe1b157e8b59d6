/*
 * Saves, changes, deletes and reads Ritual rows in the ritual table of a RoomDatabase. The
 * constructor builds three statement adapters once; each turns a Ritual into bound SQL parameters,
 * and the write methods run them through CoroutinesRoom inside an explicit transaction. Reads come
 * in two shapes: aktive and alle return Flows that query again whenever the ritual table changes,
 * while aktiveEinmal, nach and anzahl run a single time for one caller. Every read maps cursor
 * columns back into a Ritual by the same steps, and the shared Wandler turns the bereich and
 * beweisArt text columns into Bereich and BeweisArt values and back.
 */
package com.dravivel.vorsatz.data;

import android.database.Cursor;
import android.os.CancellationSignal;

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
 * Each method takes a Continuation, which is how Kotlin suspend functions look from Java, so
 * callers in Kotlin suspend until CoroutinesRoom delivers the result.
 */
public final class RitualDao_Impl implements RitualDao {
  /**
   * Database that every adapter and query here runs against; it also backs the table invalidation
   * that drives the Flows.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter used only by sichern; its SQL and bind order live in the anonymous class built
   * in the constructor.
   */
  private final EntityInsertionAdapter<Ritual> __insertionAdapterOfRitual;

  /**
   * Delete adapter used only by loeschen; it binds nothing but the id.
   */
  private final EntityDeletionOrUpdateAdapter<Ritual> __deletionAdapterOfRitual;

  /**
   * Update adapter used only by aendern; it rewrites all seventeen columns of the row it matches
   * by id.
   */
  private final EntityDeletionOrUpdateAdapter<Ritual> __updateAdapterOfRitual;

  /**
   * One converter instance is shared by the write adapters and all readers, so a Bereich written
   * as text by bereichNach is read back by bereichVon through the same object.
   */
  private final Wandler __wandler = new Wandler();

  /**
   * Java runs field initializers before this body, so __wandler is already set when the adapters
   * are built; their bind methods only read it later, when a write actually runs.
   */
  public RitualDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRitual = new EntityInsertionAdapter<Ritual>(__db) {
      @Override
      protected String createQuery() {
        // On a constraint conflict, OR REPLACE removes the clashing row and inserts this one
        // instead of failing. nullif(?, 0) makes an id of 0 reach the table as NULL, so a new
        // Ritual with id 0 is stored without that literal id.
        return "INSERT OR REPLACE INTO `ritual` (`id`,`titel`,`bereich`,`beweisArt`,`beweisAuftrag`,`uhrzeit`,`tageMaske`,`aktiv`,`punkte`,`sperrenErlaubt`,`maxStufe`,`zielId`,`einheit`,`zielMenge`,`stufenAbstandMin`,`schluessel`,`erstelltTs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Ritual value) {
        // Bind positions 1 to 17 must follow the column order in createQuery exactly; a new column
        // needs a matching change here, in the update adapter and in every reader below.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getTitel());
        // Bereich is stored as the text from bereichNach, not as an object, so renaming a value
        // can break the reading of rows that are already stored.
        final String _tmp = __wandler.bereichNach(value.getBereich());
        stmt.bindString(3, _tmp);
        final String _tmp_1 = __wandler.beweisArtNach(value.getBeweisArt());
        stmt.bindString(4, _tmp_1);
        stmt.bindString(5, value.getBeweisAuftrag());
        stmt.bindLong(6, value.getUhrzeit());
        stmt.bindLong(7, value.getTageMaske());
        // Booleans are stored as 1 or 0, which is what the aktiv = 1 filter in aktive and
        // aktiveEinmal relies on.
        final int _tmp_2 = value.getAktiv() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getPunkte());
        final int _tmp_3 = value.getSperrenErlaubt() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        stmt.bindLong(11, value.getMaxStufe());
        // zielId is the only nullable number among the bound columns; a null Long is bound as SQL
        // NULL, because unboxing it for bindLong would throw.
        if (value.getZielId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getZielId());
        }
        stmt.bindString(13, value.getEinheit());
        stmt.bindLong(14, value.getZielMenge());
        stmt.bindLong(15, value.getStufenAbstandMin());
        stmt.bindString(16, value.getSchluessel());
        // erstelltTs is bound as a long, and the readers read it back with getLong, so values
        // beyond the int range survive the round trip.
        stmt.bindLong(17, value.getErstelltTs());
      }
    };
    this.__deletionAdapterOfRitual = new EntityDeletionOrUpdateAdapter<Ritual>(__db) {
      @Override
      protected String createQuery() {
        // Only the id decides which row goes; the other fields of the passed Ritual are ignored,
        // so a stale copy still deletes the current row.
        return "DELETE FROM `ritual` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Ritual value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRitual = new EntityDeletionOrUpdateAdapter<Ritual>(__db) {
      @Override
      protected String createQuery() {
        // Eighteen placeholders: seventeen in SET, in the same order as the insert, and one more
        // in WHERE. OR ABORT undoes just this statement on a constraint conflict and raises an
        // error, which rolls back the surrounding transaction in aendern.
        return "UPDATE OR ABORT `ritual` SET `id` = ?,`titel` = ?,`bereich` = ?,`beweisArt` = ?,`beweisAuftrag` = ?,`uhrzeit` = ?,`tageMaske` = ?,`aktiv` = ?,`punkte` = ?,`sperrenErlaubt` = ?,`maxStufe` = ?,`zielId` = ?,`einheit` = ?,`zielMenge` = ?,`stufenAbstandMin` = ?,`schluessel` = ?,`erstelltTs` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Ritual value) {
        // Unlike the insert, the id here is bound as it is, with no nullif, so an id of 0 stays 0
        // and matches only a row whose id is 0.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getTitel());
        // Same conversions as the insert adapter, so a row written by aendern reads back the same
        // way as one written by sichern.
        final String _tmp = __wandler.bereichNach(value.getBereich());
        stmt.bindString(3, _tmp);
        final String _tmp_1 = __wandler.beweisArtNach(value.getBeweisArt());
        stmt.bindString(4, _tmp_1);
        stmt.bindString(5, value.getBeweisAuftrag());
        stmt.bindLong(6, value.getUhrzeit());
        stmt.bindLong(7, value.getTageMaske());
        final int _tmp_2 = value.getAktiv() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getPunkte());
        final int _tmp_3 = value.getSperrenErlaubt() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        stmt.bindLong(11, value.getMaxStufe());
        // Same null handling for zielId as in the insert, so a cleared target is stored as NULL
        // rather than 0.
        if (value.getZielId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getZielId());
        }
        stmt.bindString(13, value.getEinheit());
        stmt.bindLong(14, value.getZielMenge());
        stmt.bindLong(15, value.getStufenAbstandMin());
        stmt.bindString(16, value.getSchluessel());
        stmt.bindLong(17, value.getErstelltTs());
        // The id is bound a second time for the WHERE clause. Because positions 1 and 18 get the
        // same value, the row keeps its key; if no row has that id, the update changes nothing and
        // no error follows from this code.
        stmt.bindLong(18, value.getId());
      }
    };
  }

  @Override
  public Object sichern(final Ritual r, final Continuation<? super Long> continuation) {
    // The second argument, true, marks the work as transactional for CoroutinesRoom; the Callable
    // still opens its own transaction around the insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the row id that SQLite gives the inserted row. For a Ritual
          // with id 0 this is the newly assigned id, and the caller needs it to address the row
          // afterwards.
          Long _result = __insertionAdapterOfRitual.insertAndReturnId(r);
          // setTransactionSuccessful must come after the insert and before endTransaction; if the
          // insert throws, this line is skipped and endTransaction in the finally block rolls the
          // work back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction runs on every path, so a failed insert never leaves the transaction
          // open for the next caller.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loeschen(final Ritual r, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows it affected, but the count is dropped here, so
          // deleting a Ritual that is not stored finishes normally with no sign of it.
          __deletionAdapterOfRitual.handle(r);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the value a Kotlin function returning Unit hands back through the
          // Continuation.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object aendern(final Ritual r, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As in loeschen, the affected row count from handle is dropped, so updating an id that
          // is not stored completes quietly.
          __updateAdapterOfRitual.handle(r);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<Ritual>> aktive() {
    // Only rows whose aktiv is exactly 1, sorted by uhrzeit ascending, which matches the 1 or 0
    // the adapters write.
    final String _sql = "SELECT * FROM ritual WHERE aktiv = 1 ORDER BY uhrzeit";
    // The query takes no arguments, so 0 is passed as the argument count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow watches the table named in the array and runs the Callable again after each
    // change to ritual, sending a fresh list each time; false means the read needs no transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ritual"}, new Callable<List<Ritual>>() {
      @Override
      public List<Ritual> call() throws Exception {
        // The third argument, false, asks for the rows as they are without copying them into
        // memory first, and no cancellation signal is passed for Flow reads.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by column name once per query rather than once per row;
          // getColumnIndexOrThrow fails fast if the table lacks a column that Ritual needs.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfBeweisArt = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisArt");
          final int _cursorIndexOfBeweisAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisAuftrag");
          final int _cursorIndexOfUhrzeit = CursorUtil.getColumnIndexOrThrow(_cursor, "uhrzeit");
          final int _cursorIndexOfTageMaske = CursorUtil.getColumnIndexOrThrow(_cursor, "tageMaske");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final int _cursorIndexOfSperrenErlaubt = CursorUtil.getColumnIndexOrThrow(_cursor, "sperrenErlaubt");
          final int _cursorIndexOfMaxStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "maxStufe");
          final int _cursorIndexOfZielId = CursorUtil.getColumnIndexOrThrow(_cursor, "zielId");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfZielMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "zielMenge");
          final int _cursorIndexOfStufenAbstandMin = CursorUtil.getColumnIndexOrThrow(_cursor, "stufenAbstandMin");
          final int _cursorIndexOfSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "schluessel");
          final int _cursorIndexOfErstelltTs = CursorUtil.getColumnIndexOrThrow(_cursor, "erstelltTs");
          // The list is sized to the cursor's row count up front, so it does not grow while the
          // rows are added; an empty table gives an empty list, not null.
          final List<Ritual> _result = new ArrayList<Ritual>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ritual _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            // Text columns are checked for NULL before reading and passed on as null; whether
            // Ritual accepts null there depends on its constructor.
            if (_cursor.isNull(_cursorIndexOfTitel)) {
              _tmpTitel = null;
            } else {
              _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            }
            final Bereich _tmpBereich;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBereich)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBereich);
            }
            // The possibly null string goes straight to bereichVon, so how a NULL or unknown
            // bereich is handled is up to Wandler.
            _tmpBereich = __wandler.bereichVon(_tmp);
            final BeweisArt _tmpBeweisArt;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfBeweisArt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfBeweisArt);
            }
            _tmpBeweisArt = __wandler.beweisArtVon(_tmp_1);
            final String _tmpBeweisAuftrag;
            if (_cursor.isNull(_cursorIndexOfBeweisAuftrag)) {
              _tmpBeweisAuftrag = null;
            } else {
              _tmpBeweisAuftrag = _cursor.getString(_cursorIndexOfBeweisAuftrag);
            }
            final int _tmpUhrzeit;
            // Whole-number columns are read with getInt and have no NULL check, unlike the text
            // columns and zielId.
            _tmpUhrzeit = _cursor.getInt(_cursorIndexOfUhrzeit);
            final int _tmpTageMaske;
            _tmpTageMaske = _cursor.getInt(_cursorIndexOfTageMaske);
            final boolean _tmpAktiv;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAktiv);
            // Any nonzero value counts as true, so a stored 2 also reads as active, even though
            // aktive only selects rows where aktiv is 1.
            _tmpAktiv = _tmp_2 != 0;
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            final boolean _tmpSperrenErlaubt;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSperrenErlaubt);
            _tmpSperrenErlaubt = _tmp_3 != 0;
            final int _tmpMaxStufe;
            _tmpMaxStufe = _cursor.getInt(_cursorIndexOfMaxStufe);
            final Long _tmpZielId;
            // zielId needs the isNull check because getLong cannot report NULL; without it a
            // missing target would come back as a number.
            if (_cursor.isNull(_cursorIndexOfZielId)) {
              _tmpZielId = null;
            } else {
              _tmpZielId = _cursor.getLong(_cursorIndexOfZielId);
            }
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            final int _tmpZielMenge;
            _tmpZielMenge = _cursor.getInt(_cursorIndexOfZielMenge);
            final int _tmpStufenAbstandMin;
            _tmpStufenAbstandMin = _cursor.getInt(_cursorIndexOfStufenAbstandMin);
            final String _tmpSchluessel;
            if (_cursor.isNull(_cursorIndexOfSchluessel)) {
              _tmpSchluessel = null;
            } else {
              _tmpSchluessel = _cursor.getString(_cursorIndexOfSchluessel);
            }
            final long _tmpErstelltTs;
            _tmpErstelltTs = _cursor.getLong(_cursorIndexOfErstelltTs);
            // The seventeen arguments must follow the Ritual constructor's parameter order; two
            // swapped int fields, such as punkte and maxStufe, would compile and quietly mix up
            // the data.
            _item = new Ritual(_tmpId,_tmpTitel,_tmpBereich,_tmpBeweisArt,_tmpBeweisAuftrag,_tmpUhrzeit,_tmpTageMaske,_tmpAktiv,_tmpPunkte,_tmpSperrenErlaubt,_tmpMaxStufe,_tmpZielId,_tmpEinheit,_tmpZielMenge,_tmpStufenAbstandMin,_tmpSchluessel,_tmpErstelltTs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, so the repeated runs of this Flow do not leave
          // cursors open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this Callable is finalized, not after each run,
        // because the Flow runs the same statement again on every table change.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Ritual>> alle() {
    // Sorts active rows first, since aktiv DESC puts 1 before 0, then by uhrzeit within each
    // group. For example, (aktiv 0, uhrzeit 5), (1, 9) and (1, 3) come out as (1, 3), (1, 9), (0,
    // 5).
    final String _sql = "SELECT * FROM ritual ORDER BY aktiv DESC, uhrzeit";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same invalidation setup as aktive, so the full list is emitted again after any change to
    // ritual, including a change to an inactive row.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ritual"}, new Callable<List<Ritual>>() {
      @Override
      public List<Ritual> call() throws Exception {
        // Row mapping from here on is the same as in aktive; a schema change has to be made in
        // both places and in the one-shot readers.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfBeweisArt = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisArt");
          final int _cursorIndexOfBeweisAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisAuftrag");
          final int _cursorIndexOfUhrzeit = CursorUtil.getColumnIndexOrThrow(_cursor, "uhrzeit");
          final int _cursorIndexOfTageMaske = CursorUtil.getColumnIndexOrThrow(_cursor, "tageMaske");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final int _cursorIndexOfSperrenErlaubt = CursorUtil.getColumnIndexOrThrow(_cursor, "sperrenErlaubt");
          final int _cursorIndexOfMaxStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "maxStufe");
          final int _cursorIndexOfZielId = CursorUtil.getColumnIndexOrThrow(_cursor, "zielId");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfZielMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "zielMenge");
          final int _cursorIndexOfStufenAbstandMin = CursorUtil.getColumnIndexOrThrow(_cursor, "stufenAbstandMin");
          final int _cursorIndexOfSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "schluessel");
          final int _cursorIndexOfErstelltTs = CursorUtil.getColumnIndexOrThrow(_cursor, "erstelltTs");
          final List<Ritual> _result = new ArrayList<Ritual>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ritual _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            if (_cursor.isNull(_cursorIndexOfTitel)) {
              _tmpTitel = null;
            } else {
              _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            }
            final Bereich _tmpBereich;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBereich)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBereich);
            }
            // Same Wandler conversion as in aktive, so the text values stored by either write
            // adapter read back the same here.
            _tmpBereich = __wandler.bereichVon(_tmp);
            final BeweisArt _tmpBeweisArt;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfBeweisArt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfBeweisArt);
            }
            _tmpBeweisArt = __wandler.beweisArtVon(_tmp_1);
            final String _tmpBeweisAuftrag;
            if (_cursor.isNull(_cursorIndexOfBeweisAuftrag)) {
              _tmpBeweisAuftrag = null;
            } else {
              _tmpBeweisAuftrag = _cursor.getString(_cursorIndexOfBeweisAuftrag);
            }
            final int _tmpUhrzeit;
            _tmpUhrzeit = _cursor.getInt(_cursorIndexOfUhrzeit);
            final int _tmpTageMaske;
            _tmpTageMaske = _cursor.getInt(_cursorIndexOfTageMaske);
            final boolean _tmpAktiv;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAktiv);
            // Rows with aktiv 0 come out with aktiv false and, because of the ordering, at the end
            // of the list.
            _tmpAktiv = _tmp_2 != 0;
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            final boolean _tmpSperrenErlaubt;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSperrenErlaubt);
            _tmpSperrenErlaubt = _tmp_3 != 0;
            final int _tmpMaxStufe;
            _tmpMaxStufe = _cursor.getInt(_cursorIndexOfMaxStufe);
            final Long _tmpZielId;
            if (_cursor.isNull(_cursorIndexOfZielId)) {
              _tmpZielId = null;
            } else {
              _tmpZielId = _cursor.getLong(_cursorIndexOfZielId);
            }
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            final int _tmpZielMenge;
            _tmpZielMenge = _cursor.getInt(_cursorIndexOfZielMenge);
            final int _tmpStufenAbstandMin;
            _tmpStufenAbstandMin = _cursor.getInt(_cursorIndexOfStufenAbstandMin);
            final String _tmpSchluessel;
            if (_cursor.isNull(_cursorIndexOfSchluessel)) {
              _tmpSchluessel = null;
            } else {
              _tmpSchluessel = _cursor.getString(_cursorIndexOfSchluessel);
            }
            final long _tmpErstelltTs;
            _tmpErstelltTs = _cursor.getLong(_cursorIndexOfErstelltTs);
            _item = new Ritual(_tmpId,_tmpTitel,_tmpBereich,_tmpBeweisArt,_tmpBeweisAuftrag,_tmpUhrzeit,_tmpTageMaske,_tmpAktiv,_tmpPunkte,_tmpSperrenErlaubt,_tmpMaxStufe,_tmpZielId,_tmpEinheit,_tmpZielMenge,_tmpStufenAbstandMin,_tmpSchluessel,_tmpErstelltTs);
            _result.add(_item);
          }
          // The list reflects the table at the moment of this run; the next change to ritual
          // produces a new list and does not modify this one.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released here for the same reason as in aktive: the statement lives as long as the
        // Flow's Callable.
        _statement.release();
      }
    });
  }

  @Override
  public Object aktiveEinmal(final Continuation<? super List<Ritual>> continuation) {
    // Same filter as aktive but with no ORDER BY, so callers must not rely on the order of the
    // returned rows.
    final String _sql = "SELECT * FROM ritual WHERE aktiv = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal is passed to CoroutinesRoom.execute along with the continuation for
    // this one-time read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a single read needs no transaction; the list comes back once through the continuation
    // rather than as a Flow.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Ritual>>() {
      @Override
      public List<Ritual> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfBeweisArt = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisArt");
          final int _cursorIndexOfBeweisAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisAuftrag");
          final int _cursorIndexOfUhrzeit = CursorUtil.getColumnIndexOrThrow(_cursor, "uhrzeit");
          final int _cursorIndexOfTageMaske = CursorUtil.getColumnIndexOrThrow(_cursor, "tageMaske");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final int _cursorIndexOfSperrenErlaubt = CursorUtil.getColumnIndexOrThrow(_cursor, "sperrenErlaubt");
          final int _cursorIndexOfMaxStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "maxStufe");
          final int _cursorIndexOfZielId = CursorUtil.getColumnIndexOrThrow(_cursor, "zielId");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfZielMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "zielMenge");
          final int _cursorIndexOfStufenAbstandMin = CursorUtil.getColumnIndexOrThrow(_cursor, "stufenAbstandMin");
          final int _cursorIndexOfSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "schluessel");
          final int _cursorIndexOfErstelltTs = CursorUtil.getColumnIndexOrThrow(_cursor, "erstelltTs");
          // As in the Flow readers, no active rows gives an empty list, not null.
          final List<Ritual> _result = new ArrayList<Ritual>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ritual _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            if (_cursor.isNull(_cursorIndexOfTitel)) {
              _tmpTitel = null;
            } else {
              _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            }
            final Bereich _tmpBereich;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBereich)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBereich);
            }
            _tmpBereich = __wandler.bereichVon(_tmp);
            final BeweisArt _tmpBeweisArt;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfBeweisArt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfBeweisArt);
            }
            _tmpBeweisArt = __wandler.beweisArtVon(_tmp_1);
            final String _tmpBeweisAuftrag;
            if (_cursor.isNull(_cursorIndexOfBeweisAuftrag)) {
              _tmpBeweisAuftrag = null;
            } else {
              _tmpBeweisAuftrag = _cursor.getString(_cursorIndexOfBeweisAuftrag);
            }
            final int _tmpUhrzeit;
            _tmpUhrzeit = _cursor.getInt(_cursorIndexOfUhrzeit);
            final int _tmpTageMaske;
            _tmpTageMaske = _cursor.getInt(_cursorIndexOfTageMaske);
            final boolean _tmpAktiv;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAktiv);
            _tmpAktiv = _tmp_2 != 0;
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            final boolean _tmpSperrenErlaubt;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSperrenErlaubt);
            _tmpSperrenErlaubt = _tmp_3 != 0;
            final int _tmpMaxStufe;
            _tmpMaxStufe = _cursor.getInt(_cursorIndexOfMaxStufe);
            final Long _tmpZielId;
            if (_cursor.isNull(_cursorIndexOfZielId)) {
              _tmpZielId = null;
            } else {
              _tmpZielId = _cursor.getLong(_cursorIndexOfZielId);
            }
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            final int _tmpZielMenge;
            _tmpZielMenge = _cursor.getInt(_cursorIndexOfZielMenge);
            final int _tmpStufenAbstandMin;
            _tmpStufenAbstandMin = _cursor.getInt(_cursorIndexOfStufenAbstandMin);
            final String _tmpSchluessel;
            if (_cursor.isNull(_cursorIndexOfSchluessel)) {
              _tmpSchluessel = null;
            } else {
              _tmpSchluessel = _cursor.getString(_cursorIndexOfSchluessel);
            }
            final long _tmpErstelltTs;
            _tmpErstelltTs = _cursor.getLong(_cursorIndexOfErstelltTs);
            _item = new Ritual(_tmpId,_tmpTitel,_tmpBereich,_tmpBeweisArt,_tmpBeweisAuftrag,_tmpUhrzeit,_tmpTageMaske,_tmpAktiv,_tmpPunkte,_tmpSperrenErlaubt,_tmpMaxStufe,_tmpZielId,_tmpEinheit,_tmpZielMenge,_tmpStufenAbstandMin,_tmpSchluessel,_tmpErstelltTs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Here the statement is released right after its single use in the finally block, unlike
          // the Flow readers, which hold it until finalize.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object nach(final long id, final Continuation<? super Ritual> continuation) {
    // Looks up one Ritual by id; the single argument count of 1 matches the one placeholder.
    final String _sql = "SELECT * FROM ritual WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before the query is scheduled, so the value is fixed when nach is called,
    // not when the Callable runs.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Ritual>() {
      @Override
      public Ritual call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitel = CursorUtil.getColumnIndexOrThrow(_cursor, "titel");
          final int _cursorIndexOfBereich = CursorUtil.getColumnIndexOrThrow(_cursor, "bereich");
          final int _cursorIndexOfBeweisArt = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisArt");
          final int _cursorIndexOfBeweisAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "beweisAuftrag");
          final int _cursorIndexOfUhrzeit = CursorUtil.getColumnIndexOrThrow(_cursor, "uhrzeit");
          final int _cursorIndexOfTageMaske = CursorUtil.getColumnIndexOrThrow(_cursor, "tageMaske");
          final int _cursorIndexOfAktiv = CursorUtil.getColumnIndexOrThrow(_cursor, "aktiv");
          final int _cursorIndexOfPunkte = CursorUtil.getColumnIndexOrThrow(_cursor, "punkte");
          final int _cursorIndexOfSperrenErlaubt = CursorUtil.getColumnIndexOrThrow(_cursor, "sperrenErlaubt");
          final int _cursorIndexOfMaxStufe = CursorUtil.getColumnIndexOrThrow(_cursor, "maxStufe");
          final int _cursorIndexOfZielId = CursorUtil.getColumnIndexOrThrow(_cursor, "zielId");
          final int _cursorIndexOfEinheit = CursorUtil.getColumnIndexOrThrow(_cursor, "einheit");
          final int _cursorIndexOfZielMenge = CursorUtil.getColumnIndexOrThrow(_cursor, "zielMenge");
          final int _cursorIndexOfStufenAbstandMin = CursorUtil.getColumnIndexOrThrow(_cursor, "stufenAbstandMin");
          final int _cursorIndexOfSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "schluessel");
          final int _cursorIndexOfErstelltTs = CursorUtil.getColumnIndexOrThrow(_cursor, "erstelltTs");
          final Ritual _result;
          // Only the first row is read; a missing id skips the mapping entirely.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitel;
            if (_cursor.isNull(_cursorIndexOfTitel)) {
              _tmpTitel = null;
            } else {
              _tmpTitel = _cursor.getString(_cursorIndexOfTitel);
            }
            final Bereich _tmpBereich;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBereich)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBereich);
            }
            _tmpBereich = __wandler.bereichVon(_tmp);
            final BeweisArt _tmpBeweisArt;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfBeweisArt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfBeweisArt);
            }
            _tmpBeweisArt = __wandler.beweisArtVon(_tmp_1);
            final String _tmpBeweisAuftrag;
            if (_cursor.isNull(_cursorIndexOfBeweisAuftrag)) {
              _tmpBeweisAuftrag = null;
            } else {
              _tmpBeweisAuftrag = _cursor.getString(_cursorIndexOfBeweisAuftrag);
            }
            final int _tmpUhrzeit;
            _tmpUhrzeit = _cursor.getInt(_cursorIndexOfUhrzeit);
            final int _tmpTageMaske;
            _tmpTageMaske = _cursor.getInt(_cursorIndexOfTageMaske);
            final boolean _tmpAktiv;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAktiv);
            _tmpAktiv = _tmp_2 != 0;
            final int _tmpPunkte;
            _tmpPunkte = _cursor.getInt(_cursorIndexOfPunkte);
            final boolean _tmpSperrenErlaubt;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSperrenErlaubt);
            _tmpSperrenErlaubt = _tmp_3 != 0;
            final int _tmpMaxStufe;
            _tmpMaxStufe = _cursor.getInt(_cursorIndexOfMaxStufe);
            final Long _tmpZielId;
            if (_cursor.isNull(_cursorIndexOfZielId)) {
              _tmpZielId = null;
            } else {
              _tmpZielId = _cursor.getLong(_cursorIndexOfZielId);
            }
            final String _tmpEinheit;
            if (_cursor.isNull(_cursorIndexOfEinheit)) {
              _tmpEinheit = null;
            } else {
              _tmpEinheit = _cursor.getString(_cursorIndexOfEinheit);
            }
            final int _tmpZielMenge;
            _tmpZielMenge = _cursor.getInt(_cursorIndexOfZielMenge);
            final int _tmpStufenAbstandMin;
            _tmpStufenAbstandMin = _cursor.getInt(_cursorIndexOfStufenAbstandMin);
            final String _tmpSchluessel;
            if (_cursor.isNull(_cursorIndexOfSchluessel)) {
              _tmpSchluessel = null;
            } else {
              _tmpSchluessel = _cursor.getString(_cursorIndexOfSchluessel);
            }
            final long _tmpErstelltTs;
            _tmpErstelltTs = _cursor.getLong(_cursorIndexOfErstelltTs);
            // Built with the same seventeen-argument order as the list readers, so Ritual's
            // constructor and all four mappings must change together.
            _result = new Ritual(_tmpId,_tmpTitel,_tmpBereich,_tmpBeweisArt,_tmpBeweisAuftrag,_tmpUhrzeit,_tmpTageMaske,_tmpAktiv,_tmpPunkte,_tmpSperrenErlaubt,_tmpMaxStufe,_tmpZielId,_tmpEinheit,_tmpZielMenge,_tmpStufenAbstandMin,_tmpSchluessel,_tmpErstelltTs);
          } else {
            // No row with that id gives null rather than an exception, so the Kotlin caller sees a
            // nullable Ritual.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor and the statement are both released on every path, including when the
          // mapping throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object anzahl(final Continuation<? super Integer> continuation) {
    // COUNT(*) counts all rows, active or not.
    final String _sql = "SELECT COUNT(*) FROM ritual";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is the only column the COUNT query returns, so no lookup by name is needed.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // COUNT(*) always yields one row, so this fallback of 0 is only a guard; an empty
            // table already reads as 0 through the branch above.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns an empty list, so no converter instances have to be supplied from outside; the Wandler
   * used here is created by this class's own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
