/*
 * Stores and loads Beweis records in the SQLite table beweis through Room. Each entity becomes
 * sixteen bound parameters, and each cursor row is rebuilt into a Beweis. Writes (sichern,
 * loeschen, aendern) suspend and run inside their own transaction, and one-shot reads (offene,
 * zurNachpruefung, nach, alleDateinamen) suspend and carry a cancellation signal. letzte and
 * anzahlOffen return Flows that run their query again whenever the beweis table changes. The stand
 * column is written through the shared Wandler's standNach and read back through standVon, and the
 * filtering queries compare it against literal texts.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class BeweisDao_Impl implements BeweisDao {
  // Database that every statement and transaction in this class runs against; the adapters below
  // are bound to it as well.
  private final RoomDatabase __db;

  // Writes one Beweis with INSERT OR REPLACE, so a row that already has the same id is overwritten
  // instead of causing a conflict error.
  private final EntityInsertionAdapter<Beweis> __insertionAdapterOfBeweis;

  // Deletes by primary key only; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<Beweis> __deletionAdapterOfBeweis;

  // Rewrites all columns of the row whose id matches the entity, using UPDATE OR ABORT.
  private final EntityDeletionOrUpdateAdapter<Beweis> __updateAdapterOfBeweis;

  // Single converter instance shared by the write adapters and every read path, so a stand value
  // written here is read back by the same mapping.
  private final Wandler __wandler = new Wandler();

  // Builds the three write adapters once per DAO; in each adapter the bind indexes must follow the
  // column order in its SQL text exactly, or values land in the wrong columns.
  public BeweisDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeweis = new EntityInsertionAdapter<Beweis>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which for an integer primary key lets SQLite
        // choose the next rowid; any other id addresses that exact row and OR REPLACE then
        // overwrites it.
        return "INSERT OR REPLACE INTO `beweis` (`id`,`ts`,`ritualId`,`ritualSchluessel`,`auftrag`,`dateiName`,`stand`,`urteil`,`gesehen`,`konfidenz`,`versuche`,`letzterFehler`,`geprueftTs`,`notiz`,`quelle`,`nachpruefung`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Beweis entity) {
        // The raw id is bound here even when it is 0, because the SQL text, not Java, performs the
        // zero-to-NULL swap.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        // ritualId is a nullable Long, so NULL is bound explicitly rather than unboxing a null
        // into bindLong.
        if (entity.getRitualId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getRitualId());
        }
        // Text columns go through bindString, which expects a non-null value, so these getters are
        // treated as never null.
        statement.bindString(4, entity.getRitualSchluessel());
        statement.bindString(5, entity.getAuftrag());
        statement.bindString(6, entity.getDateiName());
        // The BeweisStand value is stored as the text returned by standNach; the queries below
        // match 'WARTET' and 'BESTANDEN' against that stored text.
        statement.bindString(7, __wandler.standNach(entity.getStand()));
        statement.bindString(8, entity.getUrteil());
        statement.bindString(9, entity.getGesehen());
        // konfidenz is kept as a floating-point value, and the read paths get it back with
        // getDouble.
        statement.bindDouble(10, entity.getKonfidenz());
        statement.bindLong(11, entity.getVersuche());
        statement.bindString(12, entity.getLetzterFehler());
        // geprueftTs stays NULL until a value is set, which the read side keeps apart from a
        // timestamp of 0.
        if (entity.getGeprueftTs() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getGeprueftTs());
        }
        statement.bindString(14, entity.getNotiz());
        statement.bindString(15, entity.getQuelle());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; zurNachpruefung
        // relies on this by filtering on nachpruefung = 1.
        final int _tmp = entity.getNachpruefung() ? 1 : 0;
        statement.bindLong(16, _tmp);
      }
    };
    // Deletion adapter whose statement needs only the key.
    this.__deletionAdapterOfBeweis = new EntityDeletionOrUpdateAdapter<Beweis>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // If no row has this id, nothing is deleted and no error is raised.
        return "DELETE FROM `beweis` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Beweis entity) {
        // Only the id is bound, so an entity with stale field values still deletes the correct
        // row.
        statement.bindLong(1, entity.getId());
      }
    };
    // Update adapter, keyed on the entity's own id.
    this.__updateAdapterOfBeweis = new EntityDeletionOrUpdateAdapter<Beweis>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw, and the surrounding transaction in aendern
        // then rolls back.
        return "UPDATE OR ABORT `beweis` SET `id` = ?,`ts` = ?,`ritualId` = ?,`ritualSchluessel` = ?,`auftrag` = ?,`dateiName` = ?,`stand` = ?,`urteil` = ?,`gesehen` = ?,`konfidenz` = ?,`versuche` = ?,`letzterFehler` = ?,`geprueftTs` = ?,`notiz` = ?,`quelle` = ?,`nachpruefung` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Beweis entity) {
        // Parameters 1 to 16 mirror the insert binding, except that the id is bound without
        // nullif, so the row's id is set to the value it already has.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTs());
        if (entity.getRitualId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getRitualId());
        }
        statement.bindString(4, entity.getRitualSchluessel());
        statement.bindString(5, entity.getAuftrag());
        statement.bindString(6, entity.getDateiName());
        statement.bindString(7, __wandler.standNach(entity.getStand()));
        statement.bindString(8, entity.getUrteil());
        statement.bindString(9, entity.getGesehen());
        statement.bindDouble(10, entity.getKonfidenz());
        statement.bindLong(11, entity.getVersuche());
        statement.bindString(12, entity.getLetzterFehler());
        if (entity.getGeprueftTs() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getGeprueftTs());
        }
        statement.bindString(14, entity.getNotiz());
        statement.bindString(15, entity.getQuelle());
        final int _tmp = entity.getNachpruefung() ? 1 : 0;
        statement.bindLong(16, _tmp);
        // Parameter 17 fills the WHERE clause. An entity whose id matches no row updates nothing,
        // for example an id of 0 from an unsaved entity.
        statement.bindLong(17, entity.getId());
      }
    };
  }

  // Inserts or replaces one record and delivers the rowid of the written row. With id 0 this is
  // the newly assigned key, and otherwise it is the id that was passed in.
  @Override
  public Object sichern(final Beweis beweis, final Continuation<? super Long> $completion) {
    // The true argument runs the callable on Room's transaction path so that it does not
    // interleave with other writes.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // finally rolls the insert back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfBeweis.insertAndReturnId(beweis);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row with b's id and completes with Unit; the count of deleted rows is discarded.
  @Override
  public Object loeschen(final Beweis b, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same begin, success, end pattern as sichern, so a failed delete leaves the table
        // unchanged.
        __db.beginTransaction();
        try {
          __deletionAdapterOfBeweis.handle(b);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites the stored row that has b's id with all of b's fields.
  @Override
  public Object aendern(final Beweis b, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A failed update throws before setTransactionSuccessful, so the transaction ends
          // without committing.
          __updateAdapterOfBeweis.handle(b);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Emits the newest records first, up to grenze of them, and emits a new list each time the
  // beweis table changes.
  @Override
  public Flow<List<Beweis>> letzte(final int grenze) {
    final String _sql = "SELECT * FROM beweis ORDER BY ts DESC LIMIT ?";
    // The statement has one argument slot, filled by grenze below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // grenze is bound once and reused on every run of the query. With 5 the five highest ts values
    // come back, and a negative value means no limit in SQLite.
    _statement.bindLong(_argIndex, grenze);
    // The beweis entry makes the Flow run the callable again after any write to that table;
    // because the statement is reused, it is not released inside call.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"beweis"}, new Callable<List<Beweis>>() {
      @Override
      @NonNull
      public List<Beweis> call() throws Exception {
        // Each emission opens a fresh cursor over the same bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name and throw if one is missing, so a renamed column fails
          // loudly instead of reading the wrong value.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfDateiName = CursorUtil.getColumnIndexOrThrow(_cursor, "dateiName");
          final int _cursorIndexOfStand = CursorUtil.getColumnIndexOrThrow(_cursor, "stand");
          final int _cursorIndexOfUrteil = CursorUtil.getColumnIndexOrThrow(_cursor, "urteil");
          final int _cursorIndexOfGesehen = CursorUtil.getColumnIndexOrThrow(_cursor, "gesehen");
          final int _cursorIndexOfKonfidenz = CursorUtil.getColumnIndexOrThrow(_cursor, "konfidenz");
          final int _cursorIndexOfVersuche = CursorUtil.getColumnIndexOrThrow(_cursor, "versuche");
          final int _cursorIndexOfLetzterFehler = CursorUtil.getColumnIndexOrThrow(_cursor, "letzterFehler");
          final int _cursorIndexOfGeprueftTs = CursorUtil.getColumnIndexOrThrow(_cursor, "geprueftTs");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfNachpruefung = CursorUtil.getColumnIndexOrThrow(_cursor, "nachpruefung");
          // Presized with the row count, so the list does not grow while filling.
          final List<Beweis> _result = new ArrayList<Beweis>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Beweis _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Long _tmpRitualId;
            // A null check comes before getLong, which cannot express SQL NULL; a missing ritualId
            // stays null instead of becoming 0.
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final String _tmpDateiName;
            _tmpDateiName = _cursor.getString(_cursorIndexOfDateiName);
            final BeweisStand _tmpStand;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStand);
            // Stored text goes back to BeweisStand through standVon, the counterpart of standNach
            // used when writing.
            _tmpStand = __wandler.standVon(_tmp);
            final String _tmpUrteil;
            _tmpUrteil = _cursor.getString(_cursorIndexOfUrteil);
            final String _tmpGesehen;
            _tmpGesehen = _cursor.getString(_cursorIndexOfGesehen);
            final double _tmpKonfidenz;
            _tmpKonfidenz = _cursor.getDouble(_cursorIndexOfKonfidenz);
            final int _tmpVersuche;
            _tmpVersuche = _cursor.getInt(_cursorIndexOfVersuche);
            final String _tmpLetzterFehler;
            _tmpLetzterFehler = _cursor.getString(_cursorIndexOfLetzterFehler);
            final Long _tmpGeprueftTs;
            if (_cursor.isNull(_cursorIndexOfGeprueftTs)) {
              _tmpGeprueftTs = null;
            } else {
              _tmpGeprueftTs = _cursor.getLong(_cursorIndexOfGeprueftTs);
            }
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            final String _tmpQuelle;
            _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            final boolean _tmpNachpruefung;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNachpruefung);
            // Any nonzero value reads as true, so the 1 written by the adapters comes back as
            // true.
            _tmpNachpruefung = _tmp_1 != 0;
            // Constructor arguments are positional and must follow the parameter order of Beweis,
            // which matches the column order used by the adapters.
            _item = new Beweis(_tmpId,_tmpTs,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpDateiName,_tmpStand,_tmpUrteil,_tmpGesehen,_tmpKonfidenz,_tmpVersuche,_tmpLetzterFehler,_tmpGeprueftTs,_tmpNotiz,_tmpQuelle,_tmpNachpruefung);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement must survive for the next emission.
          _cursor.close();
        }
      }

      // The shared statement goes back to the pool only when this callable is garbage-collected,
      // since the Flow may query many times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot list of all records whose stored stand text is 'WARTET', oldest ts first; an empty
  // table gives an empty list.
  @Override
  public Object offene(final Continuation<? super List<Beweis>> $completion) {
    final String _sql = "SELECT * FROM beweis WHERE stand = 'WARTET' ORDER BY ts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine triggers this signal, which can abort a running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Beweis>>() {
      @Override
      @NonNull
      public List<Beweis> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfDateiName = CursorUtil.getColumnIndexOrThrow(_cursor, "dateiName");
          final int _cursorIndexOfStand = CursorUtil.getColumnIndexOrThrow(_cursor, "stand");
          final int _cursorIndexOfUrteil = CursorUtil.getColumnIndexOrThrow(_cursor, "urteil");
          final int _cursorIndexOfGesehen = CursorUtil.getColumnIndexOrThrow(_cursor, "gesehen");
          final int _cursorIndexOfKonfidenz = CursorUtil.getColumnIndexOrThrow(_cursor, "konfidenz");
          final int _cursorIndexOfVersuche = CursorUtil.getColumnIndexOrThrow(_cursor, "versuche");
          final int _cursorIndexOfLetzterFehler = CursorUtil.getColumnIndexOrThrow(_cursor, "letzterFehler");
          final int _cursorIndexOfGeprueftTs = CursorUtil.getColumnIndexOrThrow(_cursor, "geprueftTs");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfNachpruefung = CursorUtil.getColumnIndexOrThrow(_cursor, "nachpruefung");
          // The capacity comes from the cursor count, so a result with no rows allocates an empty
          // list.
          final List<Beweis> _result = new ArrayList<Beweis>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Beweis _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Long _tmpRitualId;
            // ritualId and geprueftTs are the only nullable columns, and each gets an isNull check
            // before getLong.
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final String _tmpDateiName;
            _tmpDateiName = _cursor.getString(_cursorIndexOfDateiName);
            final BeweisStand _tmpStand;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStand);
            // Rows come from a 'WARTET' filter, but stand is still decoded through standVon like
            // every other field.
            _tmpStand = __wandler.standVon(_tmp);
            final String _tmpUrteil;
            _tmpUrteil = _cursor.getString(_cursorIndexOfUrteil);
            final String _tmpGesehen;
            _tmpGesehen = _cursor.getString(_cursorIndexOfGesehen);
            final double _tmpKonfidenz;
            _tmpKonfidenz = _cursor.getDouble(_cursorIndexOfKonfidenz);
            final int _tmpVersuche;
            _tmpVersuche = _cursor.getInt(_cursorIndexOfVersuche);
            final String _tmpLetzterFehler;
            _tmpLetzterFehler = _cursor.getString(_cursorIndexOfLetzterFehler);
            final Long _tmpGeprueftTs;
            if (_cursor.isNull(_cursorIndexOfGeprueftTs)) {
              _tmpGeprueftTs = null;
            } else {
              _tmpGeprueftTs = _cursor.getLong(_cursorIndexOfGeprueftTs);
            }
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            final String _tmpQuelle;
            _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            final boolean _tmpNachpruefung;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNachpruefung);
            _tmpNachpruefung = _tmp_1 != 0;
            _item = new Beweis(_tmpId,_tmpTs,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpDateiName,_tmpStand,_tmpUrteil,_tmpGesehen,_tmpKonfidenz,_tmpVersuche,_tmpLetzterFehler,_tmpGeprueftTs,_tmpNotiz,_tmpQuelle,_tmpNachpruefung);
            _result.add(_item);
          }
          return _result;
        } finally {
          // This statement is used once, so it is closed and released in finally right after the
          // cursor, even when reading throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns records marked for a second check (nachpruefung = 1) whose stand text is 'BESTANDEN',
  // ordered by ts ascending.
  @Override
  public Object zurNachpruefung(final Continuation<? super List<Beweis>> $completion) {
    // Both conditions must hold. A row with nachpruefung true but stand 'WARTET' is excluded, and
    // so is one with stand 'BESTANDEN' but nachpruefung false.
    final String _sql = "SELECT * FROM beweis WHERE nachpruefung = 1 AND stand = 'BESTANDEN' ORDER BY ts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Beweis>>() {
      @Override
      @NonNull
      public List<Beweis> call() throws Exception {
        // Same cursor mapping as offene; only the filter differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfDateiName = CursorUtil.getColumnIndexOrThrow(_cursor, "dateiName");
          final int _cursorIndexOfStand = CursorUtil.getColumnIndexOrThrow(_cursor, "stand");
          final int _cursorIndexOfUrteil = CursorUtil.getColumnIndexOrThrow(_cursor, "urteil");
          final int _cursorIndexOfGesehen = CursorUtil.getColumnIndexOrThrow(_cursor, "gesehen");
          final int _cursorIndexOfKonfidenz = CursorUtil.getColumnIndexOrThrow(_cursor, "konfidenz");
          final int _cursorIndexOfVersuche = CursorUtil.getColumnIndexOrThrow(_cursor, "versuche");
          final int _cursorIndexOfLetzterFehler = CursorUtil.getColumnIndexOrThrow(_cursor, "letzterFehler");
          final int _cursorIndexOfGeprueftTs = CursorUtil.getColumnIndexOrThrow(_cursor, "geprueftTs");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfNachpruefung = CursorUtil.getColumnIndexOrThrow(_cursor, "nachpruefung");
          final List<Beweis> _result = new ArrayList<Beweis>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Beweis _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Long _tmpRitualId;
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final String _tmpDateiName;
            _tmpDateiName = _cursor.getString(_cursorIndexOfDateiName);
            final BeweisStand _tmpStand;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStand);
            _tmpStand = __wandler.standVon(_tmp);
            final String _tmpUrteil;
            _tmpUrteil = _cursor.getString(_cursorIndexOfUrteil);
            final String _tmpGesehen;
            _tmpGesehen = _cursor.getString(_cursorIndexOfGesehen);
            final double _tmpKonfidenz;
            _tmpKonfidenz = _cursor.getDouble(_cursorIndexOfKonfidenz);
            final int _tmpVersuche;
            _tmpVersuche = _cursor.getInt(_cursorIndexOfVersuche);
            final String _tmpLetzterFehler;
            _tmpLetzterFehler = _cursor.getString(_cursorIndexOfLetzterFehler);
            final Long _tmpGeprueftTs;
            if (_cursor.isNull(_cursorIndexOfGeprueftTs)) {
              _tmpGeprueftTs = null;
            } else {
              _tmpGeprueftTs = _cursor.getLong(_cursorIndexOfGeprueftTs);
            }
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            final String _tmpQuelle;
            _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            final boolean _tmpNachpruefung;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNachpruefung);
            // nachpruefung is decoded even though the filter fixes it at 1, so every returned item
            // has it set to true.
            _tmpNachpruefung = _tmp_1 != 0;
            _item = new Beweis(_tmpId,_tmpTs,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpDateiName,_tmpStand,_tmpUrteil,_tmpGesehen,_tmpKonfidenz,_tmpVersuche,_tmpLetzterFehler,_tmpGeprueftTs,_tmpNotiz,_tmpQuelle,_tmpNachpruefung);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed before the statement is released, so the statement is never
          // handed back while the cursor still uses it.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Live count of records with stand 'WARTET', emitted again after every change to beweis.
  @Override
  public Flow<Integer> anzahlOffen() {
    final String _sql = "SELECT COUNT(*) FROM beweis WHERE stand = 'WARTET'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"beweis"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The statement has no arguments and is reused across emissions, like the one in letzte.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row, so the else branch returning 0 guards only against an
          // empty cursor.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is the single selected value, the count.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the reused statement once the Flow's callable is collected, matching letzte.
        _statement.release();
      }
    });
  }

  // Looks up one record by id and completes with null when no row matches.
  @Override
  public Object nach(final long id, final Continuation<? super Beweis> $completion) {
    final String _sql = "SELECT * FROM beweis WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound into the single placeholder before the query runs.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Beweis>() {
      @Override
      @Nullable
      public Beweis call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfRitualId = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualId");
          final int _cursorIndexOfRitualSchluessel = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualSchluessel");
          final int _cursorIndexOfAuftrag = CursorUtil.getColumnIndexOrThrow(_cursor, "auftrag");
          final int _cursorIndexOfDateiName = CursorUtil.getColumnIndexOrThrow(_cursor, "dateiName");
          final int _cursorIndexOfStand = CursorUtil.getColumnIndexOrThrow(_cursor, "stand");
          final int _cursorIndexOfUrteil = CursorUtil.getColumnIndexOrThrow(_cursor, "urteil");
          final int _cursorIndexOfGesehen = CursorUtil.getColumnIndexOrThrow(_cursor, "gesehen");
          final int _cursorIndexOfKonfidenz = CursorUtil.getColumnIndexOrThrow(_cursor, "konfidenz");
          final int _cursorIndexOfVersuche = CursorUtil.getColumnIndexOrThrow(_cursor, "versuche");
          final int _cursorIndexOfLetzterFehler = CursorUtil.getColumnIndexOrThrow(_cursor, "letzterFehler");
          final int _cursorIndexOfGeprueftTs = CursorUtil.getColumnIndexOrThrow(_cursor, "geprueftTs");
          final int _cursorIndexOfNotiz = CursorUtil.getColumnIndexOrThrow(_cursor, "notiz");
          final int _cursorIndexOfQuelle = CursorUtil.getColumnIndexOrThrow(_cursor, "quelle");
          final int _cursorIndexOfNachpruefung = CursorUtil.getColumnIndexOrThrow(_cursor, "nachpruefung");
          final Beweis _result;
          // Only the first row is read; if the cursor is empty, the else branch returns null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final Long _tmpRitualId;
            if (_cursor.isNull(_cursorIndexOfRitualId)) {
              _tmpRitualId = null;
            } else {
              _tmpRitualId = _cursor.getLong(_cursorIndexOfRitualId);
            }
            final String _tmpRitualSchluessel;
            _tmpRitualSchluessel = _cursor.getString(_cursorIndexOfRitualSchluessel);
            final String _tmpAuftrag;
            _tmpAuftrag = _cursor.getString(_cursorIndexOfAuftrag);
            final String _tmpDateiName;
            _tmpDateiName = _cursor.getString(_cursorIndexOfDateiName);
            final BeweisStand _tmpStand;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStand);
            // stand is decoded with the same shared Wandler as the list queries, so one record
            // reads the same from every method.
            _tmpStand = __wandler.standVon(_tmp);
            final String _tmpUrteil;
            _tmpUrteil = _cursor.getString(_cursorIndexOfUrteil);
            final String _tmpGesehen;
            _tmpGesehen = _cursor.getString(_cursorIndexOfGesehen);
            final double _tmpKonfidenz;
            _tmpKonfidenz = _cursor.getDouble(_cursorIndexOfKonfidenz);
            final int _tmpVersuche;
            _tmpVersuche = _cursor.getInt(_cursorIndexOfVersuche);
            final String _tmpLetzterFehler;
            _tmpLetzterFehler = _cursor.getString(_cursorIndexOfLetzterFehler);
            final Long _tmpGeprueftTs;
            if (_cursor.isNull(_cursorIndexOfGeprueftTs)) {
              _tmpGeprueftTs = null;
            } else {
              _tmpGeprueftTs = _cursor.getLong(_cursorIndexOfGeprueftTs);
            }
            final String _tmpNotiz;
            _tmpNotiz = _cursor.getString(_cursorIndexOfNotiz);
            final String _tmpQuelle;
            _tmpQuelle = _cursor.getString(_cursorIndexOfQuelle);
            final boolean _tmpNachpruefung;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNachpruefung);
            _tmpNachpruefung = _tmp_1 != 0;
            // The result is built only inside this branch; with no row, the else branch returns
            // null.
            _result = new Beweis(_tmpId,_tmpTs,_tmpRitualId,_tmpRitualSchluessel,_tmpAuftrag,_tmpDateiName,_tmpStand,_tmpUrteil,_tmpGesehen,_tmpKonfidenz,_tmpVersuche,_tmpLetzterFehler,_tmpGeprueftTs,_tmpNotiz,_tmpQuelle,_tmpNachpruefung);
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

  // Collects the dateiName of every record without ordering, keeping duplicates and giving an
  // empty list for an empty table.
  @Override
  public Object alleDateinamen(final Continuation<? super List<String>> $completion) {
    // Only one column is selected, so no name lookup is needed.
    final String _sql = "SELECT dateiName FROM beweis";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
            // Index 0 is the only column, dateiName, read as text for each row.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in finally, like the other one-shot reads, because this statement is not
          // reused.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that no converter instances need to be supplied from outside; the Wandler used for
  // stand is created directly in the field initializer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
