/*
 * Builds, checks and opens the SQLite schema behind VorsatzDb for Room, and hands out one lazily
 * created instance of each DAO. Room calls createOpenHelper first. Its RoomOpenHelper delegate
 * creates the twenty tables and their indexes in a new file, drops them when a version change is
 * handled destructively, and compares each table with an expected TableInfo description. onOpen
 * stores the live database and starts the invalidation tracker, whose table list in
 * createInvalidationTracker names the same twenty tables as createAllTables. The DAO getters use
 * this object as their lock and pass it to each DAO implementation they construct.
 */
package com.dravivel.vorsatz.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends VorsatzDb and supplies what Room needs at runtime: the open helper, the invalidation
 * tracker, table clearing, the converter and auto-migration lists, and the DAO getters. The
 * annotation silences unchecked and deprecation warnings for the whole class, so any new use of a
 * deprecated API added here will not be flagged by the compiler either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VorsatzDb_Impl extends VorsatzDb {
  // Cached DAO instances, one per getter: seventeen fields serve twenty tables, so DAOs and tables
  // do not pair one to one. Each field starts null and is assigned at most once, inside its getter
  // under synchronized(this). volatile is what lets the getters read the field without the lock: a
  // thread that sees a non-null value also sees the object fully constructed. Without it, another
  // thread could get a reference to a DAO whose constructor had not finished.
  private volatile RitualDao _ritualDao;

  private volatile RitualLogDao _ritualLogDao;

  private volatile ZielDao _zielDao;

  private volatile MahlzeitDao _mahlzeitDao;

  private volatile WasserDao _wasserDao;

  private volatile TrainingDao _trainingDao;

  private volatile GesundheitDao _gesundheitDao;

  private volatile MedikamentDao _medikamentDao;

  private volatile AufgabeDao _aufgabeDao;

  private volatile ArbeitDao _arbeitDao;

  private volatile LernDao _lernDao;

  private volatile BeweisDao _beweisDao;

  private volatile FortschrittDao _fortschrittDao;

  private volatile WorkoutDao _workoutDao;

  private volatile PunkteDao _punkteDao;

  private volatile SperreDao _sperreDao;

  private volatile FreundDao _freundDao;

  // Called by Room while the database object is being set up. The returned helper does not open
  // the file yet; the delegate callbacks below run when a connection is first requested from it.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 9 given to Delegate is the schema version. RoomOpenHelper compares it with the version
    // stored in the file to choose between creating the tables, running migrations and recreating
    // the tables. A change to any table below therefore goes together with a new number here, a
    // migration, and matching changes in onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
      // Runs on a file that has no tables yet, and again after dropAllTables during a destructive
      // recreate. Every statement uses IF NOT EXISTS, so a table that is already present is
      // skipped rather than causing an error, and its old layout is left for onValidateSchema to
      // catch. This DDL and the expected TableInfo in onValidateSchema describe the same schema
      // and must be changed together, column for column, including nullability and index names.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never hands out the id of a deleted
        // row again. zielId is the only nullable column in ritual; an insert that binds null to
        // any other column fails with a NOT NULL constraint error. Columns typed INTEGER here also
        // carry values such as aktiv and sperrenErlaubt, whose Java types are not shown in this
        // file.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ritual` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `titel` TEXT NOT NULL, `bereich` TEXT NOT NULL, `beweisArt` TEXT NOT NULL, `beweisAuftrag` TEXT NOT NULL, `uhrzeit` INTEGER NOT NULL, `tageMaske` INTEGER NOT NULL, `aktiv` INTEGER NOT NULL, `punkte` INTEGER NOT NULL, `sperrenErlaubt` INTEGER NOT NULL, `maxStufe` INTEGER NOT NULL, `zielId` INTEGER, `einheit` TEXT NOT NULL, `zielMenge` INTEGER NOT NULL, `stufenAbstandMin` INTEGER NOT NULL, `schluessel` TEXT NOT NULL, `erstelltTs` INTEGER NOT NULL)");
        // ritualId is a plain INTEGER with no FOREIGN KEY clause. SQLite therefore does not check
        // it against ritual.id, and deleting a ritual row leaves its ritual_log rows in place. No
        // statement in this method declares a foreign key, so the same holds for medId, jobId and
        // the beweisId columns further down. In this table beweisId and menge may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ritual_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ritualId` INTEGER NOT NULL, `epochTag` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `ausgang` TEXT NOT NULL, `beweisId` INTEGER, `menge` INTEGER, `punkte` INTEGER NOT NULL)");
        // Index names follow the pattern index_<table>_<column>. onValidateSchema lists indexes
        // with the same names, columns and sort order, so renaming one here without renaming it
        // there makes validation fail.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ritual_log_ritualId` ON `ritual_log` (`ritualId`)");
        // epochTag gets its own index, separate from the ritualId index, so a lookup by day does
        // not have to scan the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ritual_log_epochTag` ON `ritual_log` (`epochTag`)");
        // startwert, zielwert and istwert are REAL, so they hold floating-point values. endeTs is
        // NOT NULL, so every ziel row must carry an end timestamp when it is inserted. The table
        // has no index besides its primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ziel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `titel` TEXT NOT NULL, `beschreibung` TEXT NOT NULL, `bereich` TEXT NOT NULL, `messgroesse` TEXT NOT NULL, `startwert` REAL NOT NULL, `zielwert` REAL NOT NULL, `istwert` REAL NOT NULL, `einheit` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endeTs` INTEGER NOT NULL, `aktiv` INTEGER NOT NULL)");
        // bildDatei is the only nullable column in mahlzeit. The ts index lets time-range queries
        // avoid a full table scan. bestandteile is a single NOT NULL TEXT column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mahlzeit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `gericht` TEXT NOT NULL, `kcal` INTEGER NOT NULL, `eiweissG` REAL NOT NULL, `kohlenhydrateG` REAL NOT NULL, `fettG` REAL NOT NULL, `bildDatei` TEXT, `quelle` TEXT NOT NULL, `notiz` TEXT NOT NULL, `konfidenz` REAL NOT NULL, `bestandteile` TEXT NOT NULL, `mengeG` REAL NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_mahlzeit_ts` ON `mahlzeit` (`ts`)");
        // wasser has four columns; only beweisId may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wasser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `ml` INTEGER NOT NULL, `beweisId` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_wasser_ts` ON `wasser` (`ts`)");
        // quelleId is TEXT NOT NULL, so a row needs a string even when no source applies. beweisId
        // is nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `training` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `art` TEXT NOT NULL, `dauerMin` INTEGER NOT NULL, `intensitaet` INTEGER NOT NULL, `notiz` TEXT NOT NULL, `beweisId` INTEGER, `quelleId` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_training_ts` ON `training` (`ts`)");
        // referenzVon and referenzBis are nullable REAL columns, so either bound, or both, may be
        // missing on a row. All other columns are NOT NULL, including the INTEGER columns
        // auffaellig and bestaetigt.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gesundheitswert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `name` TEXT NOT NULL, `wert` REAL NOT NULL, `einheit` TEXT NOT NULL, `referenzVon` REAL, `referenzBis` REAL, `auffaellig` INTEGER NOT NULL, `quelle` TEXT NOT NULL, `bestaetigt` INTEGER NOT NULL, `notiz` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_gesundheitswert_ts` ON `gesundheitswert` (`ts`)");
        // A second, independent index on name. A query that filters on name alone can use it
        // without touching the ts index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_gesundheitswert_name` ON `gesundheitswert` (`name`)");
        // medikament has no index besides its primary key. zeiten is a single TEXT value per row,
        // and intervallTage is a NOT NULL INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `medikament` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `dosis` TEXT NOT NULL, `zeiten` TEXT NOT NULL, `aktiv` INTEGER NOT NULL, `hinweis` TEXT NOT NULL, `intervallTage` INTEGER NOT NULL)");
        // medId links a row to medikament.id only by value; SQLite does not enforce the link. Both
        // medId and ts are indexed below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `med_einnahme` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medId` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `beweisId` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_med_einnahme_medId` ON `med_einnahme` (`medId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_med_einnahme_ts` ON `med_einnahme` (`ts`)");
        // faelligTs and erledigtTs are nullable, as is kalenderId. In SQLite's ascending index
        // order, rows with a null faelligTs come before all rows that have a value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `aufgabe` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `titel` TEXT NOT NULL, `notiz` TEXT NOT NULL, `faelligTs` INTEGER, `erledigt` INTEGER NOT NULL, `erledigtTs` INTEGER, `prioritaet` INTEGER NOT NULL, `bereich` TEXT NOT NULL, `kalenderId` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_aufgabe_faelligTs` ON `aufgabe` (`faelligTs`)");
        // job stores centsProStunde as an INTEGER column. The table has no index besides its
        // primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `job` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `centsProStunde` INTEGER NOT NULL, `aktiv` INTEGER NOT NULL)");
        // jobId and epochTag are both NOT NULL and each has its own index; beweisId may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `schicht` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobId` INTEGER NOT NULL, `epochTag` INTEGER NOT NULL, `minuten` INTEGER NOT NULL, `beweisId` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_schicht_jobId` ON `schicht` (`jobId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_schicht_epochTag` ON `schicht` (`epochTag`)");
        // lerneinheit records minuten and seiten as NOT NULL INTEGER columns. ts is indexed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lerneinheit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `thema` TEXT NOT NULL, `minuten` INTEGER NOT NULL, `seiten` INTEGER NOT NULL, `art` TEXT NOT NULL, `beweisId` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_lerneinheit_ts` ON `lerneinheit` (`ts`)");
        // beweis has sixteen columns. ritualId is nullable while ritualSchluessel is NOT NULL
        // TEXT, so a row can keep a ritualSchluessel without a ritualId. geprueftTs is nullable;
        // versuche and letzterFehler are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `beweis` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `ritualId` INTEGER, `ritualSchluessel` TEXT NOT NULL, `auftrag` TEXT NOT NULL, `dateiName` TEXT NOT NULL, `stand` TEXT NOT NULL, `urteil` TEXT NOT NULL, `gesehen` TEXT NOT NULL, `konfidenz` REAL NOT NULL, `versuche` INTEGER NOT NULL, `letzterFehler` TEXT NOT NULL, `geprueftTs` INTEGER, `notiz` TEXT NOT NULL, `quelle` TEXT NOT NULL, `nachpruefung` INTEGER NOT NULL)");
        // stand is indexed on its own and ts separately, so filtering by stand uses one index and
        // time ranges use the other.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_beweis_stand` ON `beweis` (`stand`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_beweis_ts` ON `beweis` (`ts`)");
        // punkte_buchung has no nullable columns. The ts index serves time-ordered reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS `punkte_buchung` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `grund` TEXT NOT NULL, `punkte` INTEGER NOT NULL, `bereich` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_punkte_buchung_ts` ON `punkte_buchung` (`ts`)");
        // beendetTs is nullable and indexed. In ascending order its null entries sort first, so
        // rows with no beendetTs can be found through the index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sperre` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ritualId` INTEGER, `ritualSchluessel` TEXT NOT NULL, `auftrag` TEXT NOT NULL, `beginnTs` INTEGER NOT NULL, `beendetTs` INTEGER, `ausstieg` INTEGER NOT NULL, `stufe` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sperre_beendetTs` ON `sperre` (`beendetTs`)");
        // freund is the only table without an INTEGER id. Its key is the TEXT column nickname, so
        // inserting a second row with the same nickname conflicts. Comparison uses SQLite's
        // default BINARY collation, so "Ana" and "ana" count as different keys. Without
        // AUTOINCREMENT, no counter for this table is kept in sqlite_sequence.
        db.execSQL("CREATE TABLE IF NOT EXISTS `freund` (`nickname` TEXT NOT NULL, `punkte` INTEGER NOT NULL, `level` INTEGER NOT NULL, `streak` INTEGER NOT NULL, `platz` INTEGER NOT NULL, `ichSelbst` INTEGER NOT NULL, `standTs` INTEGER NOT NULL, `haenger` INTEGER NOT NULL, `userId` TEXT NOT NULL, PRIMARY KEY(`nickname`))");
        // fortschritt_foto has no nullable columns; dateiName is NOT NULL TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fortschritt_foto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `pose` TEXT NOT NULL, `dateiName` TEXT NOT NULL, `einschaetzung` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fortschritt_foto_ts` ON `fortschritt_foto` (`ts`)");
        // gewichtKg is REAL and wiederholungen is INTEGER. The table gets two indexes below, one
        // on ts and one on uebung.
        db.execSQL("CREATE TABLE IF NOT EXISTS `satz_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `uebung` TEXT NOT NULL, `gewichtKg` REAL NOT NULL, `wiederholungen` INTEGER NOT NULL, `einheit` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_satz_log_ts` ON `satz_log` (`ts`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_satz_log_uebung` ON `satz_log` (`uebung`)");
        // lauf_log stores distanzM and dauerSek as NOT NULL INTEGER columns. It is the last entity
        // table created; the next two statements are Room's own bookkeeping.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lauf_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `distanzM` INTEGER NOT NULL, `dauerSek` INTEGER NOT NULL, `notiz` TEXT NOT NULL, `quelleId` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_lauf_log_ts` ON `lauf_log` (`ts`)");
        // room_master_table belongs to Room, not to the app's entities. dropAllTables does not
        // drop it, clearAllTables does not empty it, and createInvalidationTracker does not list
        // it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE writes the single row with id 42 and replaces any older row with that
        // id, so the table holds only the current identity hash. This literal must stay equal to
        // the first hash passed to RoomOpenHelper at the end of createOpenHelper, because the
        // stored value is compared with that one when the file is opened.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6dfed63145cd783786cad11ef6fdd199')");
      }

      // RoomOpenHelper calls this when it recreates the schema instead of migrating it. SQLite
      // drops a table's indexes together with the table, so no DROP INDEX statements are needed.
      // The order of the drops does not matter, because no table declares a foreign key to
      // another.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `ritual`");
        db.execSQL("DROP TABLE IF EXISTS `ritual_log`");
        db.execSQL("DROP TABLE IF EXISTS `ziel`");
        db.execSQL("DROP TABLE IF EXISTS `mahlzeit`");
        db.execSQL("DROP TABLE IF EXISTS `wasser`");
        db.execSQL("DROP TABLE IF EXISTS `training`");
        db.execSQL("DROP TABLE IF EXISTS `gesundheitswert`");
        db.execSQL("DROP TABLE IF EXISTS `medikament`");
        db.execSQL("DROP TABLE IF EXISTS `med_einnahme`");
        db.execSQL("DROP TABLE IF EXISTS `aufgabe`");
        db.execSQL("DROP TABLE IF EXISTS `job`");
        db.execSQL("DROP TABLE IF EXISTS `schicht`");
        db.execSQL("DROP TABLE IF EXISTS `lerneinheit`");
        db.execSQL("DROP TABLE IF EXISTS `beweis`");
        db.execSQL("DROP TABLE IF EXISTS `punkte_buchung`");
        db.execSQL("DROP TABLE IF EXISTS `sperre`");
        db.execSQL("DROP TABLE IF EXISTS `freund`");
        db.execSQL("DROP TABLE IF EXISTS `fortschritt_foto`");
        db.execSQL("DROP TABLE IF EXISTS `satz_log`");
        db.execSQL("DROP TABLE IF EXISTS `lauf_log`");
        // mCallbacks is read once into a local so the null check and the loop see the same list.
        // The list is null when no callbacks were registered on the builder.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // At this point every entity table has been dropped and none has been recreated yet,
            // so a callback here must not query the tables.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file and only forwards to the registered callbacks, so
      // a callback here can insert initial rows into tables that already exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after creation or migration has finished. mDatabase is set first
      // because internalInitInvalidationTracker sets up tracking on this connection. Both steps
      // come before the user callbacks, so writes a callback makes are seen by the tracker.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // DBUtil.dropFtsSyncTriggers removes any FTS sync triggers before migrations run.
      // onPostMigrate below does nothing, and none of the tables created in createAllTables is an
      // FTS table.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the twenty tables in the same order as createAllTables. For each one it builds the
      // expected TableInfo, reads the live one with TableInfo.read and compares them with equals,
      // returning at the first mismatch. A valid result with a null message is returned only after
      // all twenty compare equal. RoomOpenHelper turns an invalid result into an exception that
      // carries the message.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The Column arguments are, in order: name, declared type, notNull, position in the
        // primary key (1 for id, 0 for all other columns), default value (null, since the DDL
        // declares none) and origin. The map is sized at 17, the number of ritual columns. For
        // example, zielId has notNull false because its CREATE TABLE entry lacks NOT NULL. A
        // migration that added it as NOT NULL would make the two descriptions differ.
        final HashMap<String, TableInfo.Column> _columnsRitual = new HashMap<String, TableInfo.Column>(17);
        _columnsRitual.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("titel", new TableInfo.Column("titel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("bereich", new TableInfo.Column("bereich", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("beweisArt", new TableInfo.Column("beweisArt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("beweisAuftrag", new TableInfo.Column("beweisAuftrag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("uhrzeit", new TableInfo.Column("uhrzeit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("tageMaske", new TableInfo.Column("tageMaske", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("aktiv", new TableInfo.Column("aktiv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("punkte", new TableInfo.Column("punkte", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("sperrenErlaubt", new TableInfo.Column("sperrenErlaubt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("maxStufe", new TableInfo.Column("maxStufe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("zielId", new TableInfo.Column("zielId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("einheit", new TableInfo.Column("einheit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("zielMenge", new TableInfo.Column("zielMenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("stufenAbstandMin", new TableInfo.Column("stufenAbstandMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("schluessel", new TableInfo.Column("schluessel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitual.put("erstelltTs", new TableInfo.Column("erstelltTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign-key set matches the DDL, which has no FOREIGN KEY clause. Adding one
        // to the CREATE TABLE without adding it here would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRitual = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRitual = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRitual = new TableInfo("ritual", _columnsRitual, _foreignKeysRitual, _indicesRitual);
        // TableInfo.read inspects the table as it exists in the file. Any difference in columns,
        // types, nullability, key position, foreign keys or indexes makes the equals check below
        // false.
        final TableInfo _existingRitual = TableInfo.read(db, "ritual");
        if (!_infoRitual.equals(_existingRitual)) {
          // The message names the table, then the entity class in parentheses, then both
          // descriptions, for example "ritual(com.dravivel.vorsatz.data.Ritual).\n Expected:\n…\n
          // Found:\n…". Because the method returns here, only the first failing table is reported;
          // a second mismatch shows up only after the first one is resolved.
          return new RoomOpenHelper.ValidationResult(false, "ritual(com.dravivel.vorsatz.data.Ritual).\n"
                  + " Expected:\n" + _infoRitual + "\n"
                  + " Found:\n" + _existingRitual);
        }
        // ritual_log has eight columns, two of them nullable, beweisId and menge, matching the
        // CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsRitualLog = new HashMap<String, TableInfo.Column>(8);
        _columnsRitualLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitualLog.put("ritualId", new TableInfo.Column("ritualId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitualLog.put("epochTag", new TableInfo.Column("epochTag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitualLog.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitualLog.put("ausgang", new TableInfo.Column("ausgang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitualLog.put("beweisId", new TableInfo.Column("beweisId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitualLog.put("menge", new TableInfo.Column("menge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRitualLog.put("punkte", new TableInfo.Column("punkte", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRitualLog = new HashSet<TableInfo.ForeignKey>(0);
        // Indexes take part in the comparison. Each Index is described by name, uniqueness (false
        // here), column list and sort order (ASC), so the file must carry both of these indexes
        // exactly as named.
        final HashSet<TableInfo.Index> _indicesRitualLog = new HashSet<TableInfo.Index>(2);
        _indicesRitualLog.add(new TableInfo.Index("index_ritual_log_ritualId", false, Arrays.asList("ritualId"), Arrays.asList("ASC")));
        _indicesRitualLog.add(new TableInfo.Index("index_ritual_log_epochTag", false, Arrays.asList("epochTag"), Arrays.asList("ASC")));
        final TableInfo _infoRitualLog = new TableInfo("ritual_log", _columnsRitualLog, _foreignKeysRitualLog, _indicesRitualLog);
        final TableInfo _existingRitualLog = TableInfo.read(db, "ritual_log");
        if (!_infoRitualLog.equals(_existingRitualLog)) {
          return new RoomOpenHelper.ValidationResult(false, "ritual_log(com.dravivel.vorsatz.data.RitualLog).\n"
                  + " Expected:\n" + _infoRitualLog + "\n"
                  + " Found:\n" + _existingRitualLog);
        }
        // ziel expects twelve columns and empty foreign-key and index sets, matching a CREATE
        // TABLE with no index statements.
        final HashMap<String, TableInfo.Column> _columnsZiel = new HashMap<String, TableInfo.Column>(12);
        _columnsZiel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("titel", new TableInfo.Column("titel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("beschreibung", new TableInfo.Column("beschreibung", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("bereich", new TableInfo.Column("bereich", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("messgroesse", new TableInfo.Column("messgroesse", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("startwert", new TableInfo.Column("startwert", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("zielwert", new TableInfo.Column("zielwert", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("istwert", new TableInfo.Column("istwert", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("einheit", new TableInfo.Column("einheit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("endeTs", new TableInfo.Column("endeTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZiel.put("aktiv", new TableInfo.Column("aktiv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZiel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZiel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoZiel = new TableInfo("ziel", _columnsZiel, _foreignKeysZiel, _indicesZiel);
        final TableInfo _existingZiel = TableInfo.read(db, "ziel");
        if (!_infoZiel.equals(_existingZiel)) {
          return new RoomOpenHelper.ValidationResult(false, "ziel(com.dravivel.vorsatz.data.Ziel).\n"
                  + " Expected:\n" + _infoZiel + "\n"
                  + " Found:\n" + _existingZiel);
        }
        // mahlzeit expects thirteen columns, and bildDatei is the only one with notNull false.
        final HashMap<String, TableInfo.Column> _columnsMahlzeit = new HashMap<String, TableInfo.Column>(13);
        _columnsMahlzeit.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("gericht", new TableInfo.Column("gericht", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("kcal", new TableInfo.Column("kcal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("eiweissG", new TableInfo.Column("eiweissG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("kohlenhydrateG", new TableInfo.Column("kohlenhydrateG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("fettG", new TableInfo.Column("fettG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("bildDatei", new TableInfo.Column("bildDatei", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("quelle", new TableInfo.Column("quelle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("notiz", new TableInfo.Column("notiz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("konfidenz", new TableInfo.Column("konfidenz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("bestandteile", new TableInfo.Column("bestandteile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMahlzeit.put("mengeG", new TableInfo.Column("mengeG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMahlzeit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMahlzeit = new HashSet<TableInfo.Index>(1);
        _indicesMahlzeit.add(new TableInfo.Index("index_mahlzeit_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoMahlzeit = new TableInfo("mahlzeit", _columnsMahlzeit, _foreignKeysMahlzeit, _indicesMahlzeit);
        final TableInfo _existingMahlzeit = TableInfo.read(db, "mahlzeit");
        if (!_infoMahlzeit.equals(_existingMahlzeit)) {
          return new RoomOpenHelper.ValidationResult(false, "mahlzeit(com.dravivel.vorsatz.data.Mahlzeit).\n"
                  + " Expected:\n" + _infoMahlzeit + "\n"
                  + " Found:\n" + _existingMahlzeit);
        }
        // The column with primary-key position 1 must be id of type INTEGER; the same holds for
        // every table checked here except freund.
        final HashMap<String, TableInfo.Column> _columnsWasser = new HashMap<String, TableInfo.Column>(4);
        _columnsWasser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWasser.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWasser.put("ml", new TableInfo.Column("ml", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWasser.put("beweisId", new TableInfo.Column("beweisId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWasser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWasser = new HashSet<TableInfo.Index>(1);
        _indicesWasser.add(new TableInfo.Index("index_wasser_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoWasser = new TableInfo("wasser", _columnsWasser, _foreignKeysWasser, _indicesWasser);
        final TableInfo _existingWasser = TableInfo.read(db, "wasser");
        if (!_infoWasser.equals(_existingWasser)) {
          return new RoomOpenHelper.ValidationResult(false, "wasser(com.dravivel.vorsatz.data.WasserEintrag).\n"
                  + " Expected:\n" + _infoWasser + "\n"
                  + " Found:\n" + _existingWasser);
        }
        // training expects quelleId as non-null TEXT and beweisId as nullable INTEGER, as in its
        // CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsTraining = new HashMap<String, TableInfo.Column>(8);
        _columnsTraining.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraining.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraining.put("art", new TableInfo.Column("art", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraining.put("dauerMin", new TableInfo.Column("dauerMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraining.put("intensitaet", new TableInfo.Column("intensitaet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraining.put("notiz", new TableInfo.Column("notiz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraining.put("beweisId", new TableInfo.Column("beweisId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTraining.put("quelleId", new TableInfo.Column("quelleId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTraining = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTraining = new HashSet<TableInfo.Index>(1);
        _indicesTraining.add(new TableInfo.Index("index_training_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoTraining = new TableInfo("training", _columnsTraining, _foreignKeysTraining, _indicesTraining);
        final TableInfo _existingTraining = TableInfo.read(db, "training");
        if (!_infoTraining.equals(_existingTraining)) {
          return new RoomOpenHelper.ValidationResult(false, "training(com.dravivel.vorsatz.data.TrainingEintrag).\n"
                  + " Expected:\n" + _infoTraining + "\n"
                  + " Found:\n" + _existingTraining);
        }
        // Both reference columns are expected as nullable REAL; the DDL must keep them without NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsGesundheitswert = new HashMap<String, TableInfo.Column>(11);
        _columnsGesundheitswert.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("wert", new TableInfo.Column("wert", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("einheit", new TableInfo.Column("einheit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("referenzVon", new TableInfo.Column("referenzVon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("referenzBis", new TableInfo.Column("referenzBis", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("auffaellig", new TableInfo.Column("auffaellig", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("quelle", new TableInfo.Column("quelle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("bestaetigt", new TableInfo.Column("bestaetigt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGesundheitswert.put("notiz", new TableInfo.Column("notiz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGesundheitswert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGesundheitswert = new HashSet<TableInfo.Index>(2);
        _indicesGesundheitswert.add(new TableInfo.Index("index_gesundheitswert_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        _indicesGesundheitswert.add(new TableInfo.Index("index_gesundheitswert_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoGesundheitswert = new TableInfo("gesundheitswert", _columnsGesundheitswert, _foreignKeysGesundheitswert, _indicesGesundheitswert);
        final TableInfo _existingGesundheitswert = TableInfo.read(db, "gesundheitswert");
        if (!_infoGesundheitswert.equals(_existingGesundheitswert)) {
          return new RoomOpenHelper.ValidationResult(false, "gesundheitswert(com.dravivel.vorsatz.data.Gesundheitswert).\n"
                  + " Expected:\n" + _infoGesundheitswert + "\n"
                  + " Found:\n" + _existingGesundheitswert);
        }
        // medikament expects seven columns and no indexes.
        final HashMap<String, TableInfo.Column> _columnsMedikament = new HashMap<String, TableInfo.Column>(7);
        _columnsMedikament.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikament.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikament.put("dosis", new TableInfo.Column("dosis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikament.put("zeiten", new TableInfo.Column("zeiten", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikament.put("aktiv", new TableInfo.Column("aktiv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikament.put("hinweis", new TableInfo.Column("hinweis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedikament.put("intervallTage", new TableInfo.Column("intervallTage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedikament = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMedikament = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMedikament = new TableInfo("medikament", _columnsMedikament, _foreignKeysMedikament, _indicesMedikament);
        final TableInfo _existingMedikament = TableInfo.read(db, "medikament");
        if (!_infoMedikament.equals(_existingMedikament)) {
          return new RoomOpenHelper.ValidationResult(false, "medikament(com.dravivel.vorsatz.data.Medikament).\n"
                  + " Expected:\n" + _infoMedikament + "\n"
                  + " Found:\n" + _existingMedikament);
        }
        // med_einnahme expects two indexes, on medId and on ts.
        final HashMap<String, TableInfo.Column> _columnsMedEinnahme = new HashMap<String, TableInfo.Column>(4);
        _columnsMedEinnahme.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedEinnahme.put("medId", new TableInfo.Column("medId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedEinnahme.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedEinnahme.put("beweisId", new TableInfo.Column("beweisId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedEinnahme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMedEinnahme = new HashSet<TableInfo.Index>(2);
        _indicesMedEinnahme.add(new TableInfo.Index("index_med_einnahme_medId", false, Arrays.asList("medId"), Arrays.asList("ASC")));
        _indicesMedEinnahme.add(new TableInfo.Index("index_med_einnahme_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoMedEinnahme = new TableInfo("med_einnahme", _columnsMedEinnahme, _foreignKeysMedEinnahme, _indicesMedEinnahme);
        final TableInfo _existingMedEinnahme = TableInfo.read(db, "med_einnahme");
        if (!_infoMedEinnahme.equals(_existingMedEinnahme)) {
          return new RoomOpenHelper.ValidationResult(false, "med_einnahme(com.dravivel.vorsatz.data.MedEinnahme).\n"
                  + " Expected:\n" + _infoMedEinnahme + "\n"
                  + " Found:\n" + _existingMedEinnahme);
        }
        // aufgabe has three nullable columns here: faelligTs, erledigtTs and kalenderId.
        final HashMap<String, TableInfo.Column> _columnsAufgabe = new HashMap<String, TableInfo.Column>(9);
        _columnsAufgabe.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("titel", new TableInfo.Column("titel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("notiz", new TableInfo.Column("notiz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("faelligTs", new TableInfo.Column("faelligTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("erledigt", new TableInfo.Column("erledigt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("erledigtTs", new TableInfo.Column("erledigtTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("prioritaet", new TableInfo.Column("prioritaet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("bereich", new TableInfo.Column("bereich", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAufgabe.put("kalenderId", new TableInfo.Column("kalenderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAufgabe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAufgabe = new HashSet<TableInfo.Index>(1);
        _indicesAufgabe.add(new TableInfo.Index("index_aufgabe_faelligTs", false, Arrays.asList("faelligTs"), Arrays.asList("ASC")));
        final TableInfo _infoAufgabe = new TableInfo("aufgabe", _columnsAufgabe, _foreignKeysAufgabe, _indicesAufgabe);
        final TableInfo _existingAufgabe = TableInfo.read(db, "aufgabe");
        if (!_infoAufgabe.equals(_existingAufgabe)) {
          return new RoomOpenHelper.ValidationResult(false, "aufgabe(com.dravivel.vorsatz.data.Aufgabe).\n"
                  + " Expected:\n" + _infoAufgabe + "\n"
                  + " Found:\n" + _existingAufgabe);
        }
        // job expects four columns and no indexes.
        final HashMap<String, TableInfo.Column> _columnsJob = new HashMap<String, TableInfo.Column>(4);
        _columnsJob.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("centsProStunde", new TableInfo.Column("centsProStunde", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("aktiv", new TableInfo.Column("aktiv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJob = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJob = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJob = new TableInfo("job", _columnsJob, _foreignKeysJob, _indicesJob);
        final TableInfo _existingJob = TableInfo.read(db, "job");
        if (!_infoJob.equals(_existingJob)) {
          return new RoomOpenHelper.ValidationResult(false, "job(com.dravivel.vorsatz.data.Job).\n"
                  + " Expected:\n" + _infoJob + "\n"
                  + " Found:\n" + _existingJob);
        }
        // schicht expects indexes on jobId and epochTag, mirroring the two CREATE INDEX
        // statements.
        final HashMap<String, TableInfo.Column> _columnsSchicht = new HashMap<String, TableInfo.Column>(5);
        _columnsSchicht.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchicht.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchicht.put("epochTag", new TableInfo.Column("epochTag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchicht.put("minuten", new TableInfo.Column("minuten", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchicht.put("beweisId", new TableInfo.Column("beweisId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchicht = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSchicht = new HashSet<TableInfo.Index>(2);
        _indicesSchicht.add(new TableInfo.Index("index_schicht_jobId", false, Arrays.asList("jobId"), Arrays.asList("ASC")));
        _indicesSchicht.add(new TableInfo.Index("index_schicht_epochTag", false, Arrays.asList("epochTag"), Arrays.asList("ASC")));
        final TableInfo _infoSchicht = new TableInfo("schicht", _columnsSchicht, _foreignKeysSchicht, _indicesSchicht);
        final TableInfo _existingSchicht = TableInfo.read(db, "schicht");
        if (!_infoSchicht.equals(_existingSchicht)) {
          return new RoomOpenHelper.ValidationResult(false, "schicht(com.dravivel.vorsatz.data.Schicht).\n"
                  + " Expected:\n" + _infoSchicht + "\n"
                  + " Found:\n" + _existingSchicht);
        }
        // lerneinheit expects seven columns and one index on ts.
        final HashMap<String, TableInfo.Column> _columnsLerneinheit = new HashMap<String, TableInfo.Column>(7);
        _columnsLerneinheit.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLerneinheit.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLerneinheit.put("thema", new TableInfo.Column("thema", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLerneinheit.put("minuten", new TableInfo.Column("minuten", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLerneinheit.put("seiten", new TableInfo.Column("seiten", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLerneinheit.put("art", new TableInfo.Column("art", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLerneinheit.put("beweisId", new TableInfo.Column("beweisId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLerneinheit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLerneinheit = new HashSet<TableInfo.Index>(1);
        _indicesLerneinheit.add(new TableInfo.Index("index_lerneinheit_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoLerneinheit = new TableInfo("lerneinheit", _columnsLerneinheit, _foreignKeysLerneinheit, _indicesLerneinheit);
        final TableInfo _existingLerneinheit = TableInfo.read(db, "lerneinheit");
        if (!_infoLerneinheit.equals(_existingLerneinheit)) {
          return new RoomOpenHelper.ValidationResult(false, "lerneinheit(com.dravivel.vorsatz.data.Lerneinheit).\n"
                  + " Expected:\n" + _infoLerneinheit + "\n"
                  + " Found:\n" + _existingLerneinheit);
        }
        // beweis is the widest table after ritual, with sixteen expected columns; ritualId and
        // geprueftTs are the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsBeweis = new HashMap<String, TableInfo.Column>(16);
        _columnsBeweis.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("ritualId", new TableInfo.Column("ritualId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("ritualSchluessel", new TableInfo.Column("ritualSchluessel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("auftrag", new TableInfo.Column("auftrag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("dateiName", new TableInfo.Column("dateiName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("stand", new TableInfo.Column("stand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("urteil", new TableInfo.Column("urteil", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("gesehen", new TableInfo.Column("gesehen", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("konfidenz", new TableInfo.Column("konfidenz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("versuche", new TableInfo.Column("versuche", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("letzterFehler", new TableInfo.Column("letzterFehler", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("geprueftTs", new TableInfo.Column("geprueftTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("notiz", new TableInfo.Column("notiz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("quelle", new TableInfo.Column("quelle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeweis.put("nachpruefung", new TableInfo.Column("nachpruefung", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeweis = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeweis = new HashSet<TableInfo.Index>(2);
        _indicesBeweis.add(new TableInfo.Index("index_beweis_stand", false, Arrays.asList("stand"), Arrays.asList("ASC")));
        _indicesBeweis.add(new TableInfo.Index("index_beweis_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoBeweis = new TableInfo("beweis", _columnsBeweis, _foreignKeysBeweis, _indicesBeweis);
        final TableInfo _existingBeweis = TableInfo.read(db, "beweis");
        if (!_infoBeweis.equals(_existingBeweis)) {
          return new RoomOpenHelper.ValidationResult(false, "beweis(com.dravivel.vorsatz.data.Beweis).\n"
                  + " Expected:\n" + _infoBeweis + "\n"
                  + " Found:\n" + _existingBeweis);
        }
        // punkte_buchung expects five non-null columns apart from the key and one index on ts.
        final HashMap<String, TableInfo.Column> _columnsPunkteBuchung = new HashMap<String, TableInfo.Column>(5);
        _columnsPunkteBuchung.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunkteBuchung.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunkteBuchung.put("grund", new TableInfo.Column("grund", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunkteBuchung.put("punkte", new TableInfo.Column("punkte", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunkteBuchung.put("bereich", new TableInfo.Column("bereich", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPunkteBuchung = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPunkteBuchung = new HashSet<TableInfo.Index>(1);
        _indicesPunkteBuchung.add(new TableInfo.Index("index_punkte_buchung_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoPunkteBuchung = new TableInfo("punkte_buchung", _columnsPunkteBuchung, _foreignKeysPunkteBuchung, _indicesPunkteBuchung);
        final TableInfo _existingPunkteBuchung = TableInfo.read(db, "punkte_buchung");
        if (!_infoPunkteBuchung.equals(_existingPunkteBuchung)) {
          return new RoomOpenHelper.ValidationResult(false, "punkte_buchung(com.dravivel.vorsatz.data.PunkteBuchung).\n"
                  + " Expected:\n" + _infoPunkteBuchung + "\n"
                  + " Found:\n" + _existingPunkteBuchung);
        }
        // sperre expects ritualId and beendetTs as nullable and an index on beendetTs.
        final HashMap<String, TableInfo.Column> _columnsSperre = new HashMap<String, TableInfo.Column>(8);
        _columnsSperre.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSperre.put("ritualId", new TableInfo.Column("ritualId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSperre.put("ritualSchluessel", new TableInfo.Column("ritualSchluessel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSperre.put("auftrag", new TableInfo.Column("auftrag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSperre.put("beginnTs", new TableInfo.Column("beginnTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSperre.put("beendetTs", new TableInfo.Column("beendetTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSperre.put("ausstieg", new TableInfo.Column("ausstieg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSperre.put("stufe", new TableInfo.Column("stufe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSperre = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSperre = new HashSet<TableInfo.Index>(1);
        _indicesSperre.add(new TableInfo.Index("index_sperre_beendetTs", false, Arrays.asList("beendetTs"), Arrays.asList("ASC")));
        final TableInfo _infoSperre = new TableInfo("sperre", _columnsSperre, _foreignKeysSperre, _indicesSperre);
        final TableInfo _existingSperre = TableInfo.read(db, "sperre");
        if (!_infoSperre.equals(_existingSperre)) {
          return new RoomOpenHelper.ValidationResult(false, "sperre(com.dravivel.vorsatz.data.Sperre).\n"
                  + " Expected:\n" + _infoSperre + "\n"
                  + " Found:\n" + _existingSperre);
        }
        // nickname is expected as TEXT with primary-key position 1. No index appears in the set,
        // because the primary key needs no CREATE INDEX statement.
        final HashMap<String, TableInfo.Column> _columnsFreund = new HashMap<String, TableInfo.Column>(9);
        _columnsFreund.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("punkte", new TableInfo.Column("punkte", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("streak", new TableInfo.Column("streak", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("platz", new TableInfo.Column("platz", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("ichSelbst", new TableInfo.Column("ichSelbst", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("standTs", new TableInfo.Column("standTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("haenger", new TableInfo.Column("haenger", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFreund.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFreund = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFreund = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFreund = new TableInfo("freund", _columnsFreund, _foreignKeysFreund, _indicesFreund);
        final TableInfo _existingFreund = TableInfo.read(db, "freund");
        if (!_infoFreund.equals(_existingFreund)) {
          return new RoomOpenHelper.ValidationResult(false, "freund(com.dravivel.vorsatz.data.Freund).\n"
                  + " Expected:\n" + _infoFreund + "\n"
                  + " Found:\n" + _existingFreund);
        }
        // fortschritt_foto expects five columns and one index on ts.
        final HashMap<String, TableInfo.Column> _columnsFortschrittFoto = new HashMap<String, TableInfo.Column>(5);
        _columnsFortschrittFoto.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFortschrittFoto.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFortschrittFoto.put("pose", new TableInfo.Column("pose", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFortschrittFoto.put("dateiName", new TableInfo.Column("dateiName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFortschrittFoto.put("einschaetzung", new TableInfo.Column("einschaetzung", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFortschrittFoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFortschrittFoto = new HashSet<TableInfo.Index>(1);
        _indicesFortschrittFoto.add(new TableInfo.Index("index_fortschritt_foto_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoFortschrittFoto = new TableInfo("fortschritt_foto", _columnsFortschrittFoto, _foreignKeysFortschrittFoto, _indicesFortschrittFoto);
        final TableInfo _existingFortschrittFoto = TableInfo.read(db, "fortschritt_foto");
        if (!_infoFortschrittFoto.equals(_existingFortschrittFoto)) {
          return new RoomOpenHelper.ValidationResult(false, "fortschritt_foto(com.dravivel.vorsatz.data.FortschrittFoto).\n"
                  + " Expected:\n" + _infoFortschrittFoto + "\n"
                  + " Found:\n" + _existingFortschrittFoto);
        }
        // satz_log expects two indexes, on ts and on uebung.
        final HashMap<String, TableInfo.Column> _columnsSatzLog = new HashMap<String, TableInfo.Column>(6);
        _columnsSatzLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatzLog.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatzLog.put("uebung", new TableInfo.Column("uebung", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatzLog.put("gewichtKg", new TableInfo.Column("gewichtKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatzLog.put("wiederholungen", new TableInfo.Column("wiederholungen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatzLog.put("einheit", new TableInfo.Column("einheit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSatzLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSatzLog = new HashSet<TableInfo.Index>(2);
        _indicesSatzLog.add(new TableInfo.Index("index_satz_log_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        _indicesSatzLog.add(new TableInfo.Index("index_satz_log_uebung", false, Arrays.asList("uebung"), Arrays.asList("ASC")));
        final TableInfo _infoSatzLog = new TableInfo("satz_log", _columnsSatzLog, _foreignKeysSatzLog, _indicesSatzLog);
        final TableInfo _existingSatzLog = TableInfo.read(db, "satz_log");
        if (!_infoSatzLog.equals(_existingSatzLog)) {
          return new RoomOpenHelper.ValidationResult(false, "satz_log(com.dravivel.vorsatz.data.SatzLog).\n"
                  + " Expected:\n" + _infoSatzLog + "\n"
                  + " Found:\n" + _existingSatzLog);
        }
        // lauf_log is the last table checked, with six columns and one index on ts.
        final HashMap<String, TableInfo.Column> _columnsLaufLog = new HashMap<String, TableInfo.Column>(6);
        _columnsLaufLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaufLog.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaufLog.put("distanzM", new TableInfo.Column("distanzM", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaufLog.put("dauerSek", new TableInfo.Column("dauerSek", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaufLog.put("notiz", new TableInfo.Column("notiz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaufLog.put("quelleId", new TableInfo.Column("quelleId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLaufLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLaufLog = new HashSet<TableInfo.Index>(1);
        _indicesLaufLog.add(new TableInfo.Index("index_lauf_log_ts", false, Arrays.asList("ts"), Arrays.asList("ASC")));
        final TableInfo _infoLaufLog = new TableInfo("lauf_log", _columnsLaufLog, _foreignKeysLaufLog, _indicesLaufLog);
        final TableInfo _existingLaufLog = TableInfo.read(db, "lauf_log");
        if (!_infoLaufLog.equals(_existingLaufLog)) {
          return new RoomOpenHelper.ValidationResult(false, "lauf_log(com.dravivel.vorsatz.data.LaufLog).\n"
                  + " Expected:\n" + _infoLaufLog + "\n"
                  + " Found:\n" + _existingLaufLog);
        }
        // Reached only when all twenty tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6dfed63145cd783786cad11ef6fdd199", "5126142200e32b72b796623da3a150d1");
    // Context and file name come from the builder's DatabaseConfiguration; a null name gives an
    // in-memory database. The callback is the RoomOpenHelper built above, and it is through this
    // callback that the delegate methods are invoked.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory also comes from the builder, so a different SupportSQLiteOpenHelper.Factory can
    // be supplied without any change to this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes Room tracks so that observers of queries on them are notified.
  // The twenty names match the tables in createAllTables. A table left out of this list would be
  // written without notifying those observers. Both maps are empty because the schema has no FTS
  // shadow tables and no views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ritual","ritual_log","ziel","mahlzeit","wasser","training","gesundheitswert","medikament","med_einnahme","aufgabe","job","schicht","lerneinheit","beweis","punkte_buchung","sperre","freund","fortschritt_foto","satz_log","lauf_log");
  }

  // assertNotMainThread throws on the main thread unless main-thread queries were allowed on the
  // builder. All twenty deletes run in one transaction. If any statement throws,
  // setTransactionSuccessful is skipped and endTransaction in the finally block rolls everything
  // back, so either all tables are emptied or none is.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE without WHERE keeps the table definitions, the indexes and the AUTOINCREMENT
      // counters in sqlite_sequence. Ids therefore continue: if ritual last handed out id 5, the
      // first insert after clearing gets id 6.
      _db.execSQL("DELETE FROM `ritual`");
      _db.execSQL("DELETE FROM `ritual_log`");
      _db.execSQL("DELETE FROM `ziel`");
      _db.execSQL("DELETE FROM `mahlzeit`");
      _db.execSQL("DELETE FROM `wasser`");
      _db.execSQL("DELETE FROM `training`");
      _db.execSQL("DELETE FROM `gesundheitswert`");
      _db.execSQL("DELETE FROM `medikament`");
      _db.execSQL("DELETE FROM `med_einnahme`");
      _db.execSQL("DELETE FROM `aufgabe`");
      _db.execSQL("DELETE FROM `job`");
      _db.execSQL("DELETE FROM `schicht`");
      _db.execSQL("DELETE FROM `lerneinheit`");
      _db.execSQL("DELETE FROM `beweis`");
      _db.execSQL("DELETE FROM `punkte_buchung`");
      _db.execSQL("DELETE FROM `sperre`");
      // freund has no AUTOINCREMENT column, so no counter survives for it; room_master_table is
      // left untouched by this method.
      _db.execSQL("DELETE FROM `freund`");
      _db.execSQL("DELETE FROM `fortschritt_foto`");
      _db.execSQL("DELETE FROM `satz_log`");
      _db.execSQL("DELETE FROM `lauf_log`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally also releases it when a delete throws. It commits only
      // if setTransactionSuccessful was reached.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM rewrites the file to release the pages freed by the deletes, but SQLite refuses to
      // run it inside a transaction. If the caller already had an outer transaction open,
      // endTransaction closes only the inner level, inTransaction stays true, and VACUUM is
      // skipped, leaving the file at its old size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type-converter classes its implementation reports. Room uses
  // this map while initialising to match converter instances supplied on the builder with the DAOs
  // that need them. It has seventeen entries, one for each DAO getter below, and a new DAO needs
  // an entry here as well.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RitualDao.class, RitualDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RitualLogDao.class, RitualLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ZielDao.class, ZielDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MahlzeitDao.class, MahlzeitDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WasserDao.class, WasserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrainingDao.class, TrainingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GesundheitDao.class, GesundheitDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MedikamentDao.class, MedikamentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AufgabeDao.class, AufgabeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ArbeitDao.class, ArbeitDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LernDao.class, LernDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BeweisDao.class, BeweisDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FortschrittDao.class, FortschrittDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkoutDao.class, WorkoutDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PunkteDao.class, PunkteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SperreDao.class, SperreDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FreundDao.class, FreundDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set: no AutoMigrationSpec class has to be supplied on the builder for this
  // database.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so Room has no automatic migrations for this schema. Moving an older
  // file to version 9 then depends on Migration objects registered on the builder or on
  // destructive fallback; without either, opening such a file fails.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. The unlocked read returns at once after the first call. On the
  // slow path the lock on this is taken and the field is checked again, so two threads racing on
  // the first call end up with the same instance. The lock is the database object itself, shared
  // with any other code that synchronizes on it.
  @Override
  public RitualDao rituale() {
    if (_ritualDao != null) {
      // Reading the field a second time for the return is harmless, because nothing in this class
      // sets a DAO field back to null once it has been assigned.
      return _ritualDao;
    } else {
      synchronized(this) {
        if(_ritualDao == null) {
          // The DAO is given this database object. One VorsatzDb_Impl builds at most one
          // RitualDao_Impl; a second database instance would build its own.
          _ritualDao = new RitualDao_Impl(this);
        }
        // Returning from inside the synchronized block reads the value that this thread, or the
        // thread that held the lock before it, has just stored.
        return _ritualDao;
      }
    }
  }

  @Override
  public RitualLogDao ritualLogs() {
    if (_ritualLogDao != null) {
      return _ritualLogDao;
    } else {
      synchronized(this) {
        if(_ritualLogDao == null) {
          _ritualLogDao = new RitualLogDao_Impl(this);
        }
        return _ritualLogDao;
      }
    }
  }

  // Same pattern for ZielDao. Only the field and the implementation class differ between these
  // getters, so copying one to add a DAO needs a matching volatile field and an entry in
  // getRequiredTypeConverters.
  @Override
  public ZielDao ziele() {
    if (_zielDao != null) {
      return _zielDao;
    } else {
      synchronized(this) {
        if(_zielDao == null) {
          _zielDao = new ZielDao_Impl(this);
        }
        return _zielDao;
      }
    }
  }

  @Override
  public MahlzeitDao mahlzeiten() {
    if (_mahlzeitDao != null) {
      return _mahlzeitDao;
    } else {
      synchronized(this) {
        if(_mahlzeitDao == null) {
          _mahlzeitDao = new MahlzeitDao_Impl(this);
        }
        return _mahlzeitDao;
      }
    }
  }

  @Override
  public WasserDao wasser() {
    if (_wasserDao != null) {
      return _wasserDao;
    } else {
      synchronized(this) {
        if(_wasserDao == null) {
          _wasserDao = new WasserDao_Impl(this);
        }
        return _wasserDao;
      }
    }
  }

  @Override
  public TrainingDao training() {
    if (_trainingDao != null) {
      return _trainingDao;
    } else {
      synchronized(this) {
        if(_trainingDao == null) {
          _trainingDao = new TrainingDao_Impl(this);
        }
        return _trainingDao;
      }
    }
  }

  // The getter name gesundheit and the table name gesundheitswert differ; the DAO that a table
  // belongs to is not fixed by this class.
  @Override
  public GesundheitDao gesundheit() {
    if (_gesundheitDao != null) {
      return _gesundheitDao;
    } else {
      synchronized(this) {
        if(_gesundheitDao == null) {
          _gesundheitDao = new GesundheitDao_Impl(this);
        }
        return _gesundheitDao;
      }
    }
  }

  @Override
  public MedikamentDao medikamente() {
    if (_medikamentDao != null) {
      return _medikamentDao;
    } else {
      synchronized(this) {
        if(_medikamentDao == null) {
          _medikamentDao = new MedikamentDao_Impl(this);
        }
        return _medikamentDao;
      }
    }
  }

  @Override
  public AufgabeDao aufgaben() {
    if (_aufgabeDao != null) {
      return _aufgabeDao;
    } else {
      synchronized(this) {
        if(_aufgabeDao == null) {
          _aufgabeDao = new AufgabeDao_Impl(this);
        }
        return _aufgabeDao;
      }
    }
  }

  // ArbeitDao_Impl is constructed like the others. Which of the tables it reads or writes is
  // decided in that class, not here.
  @Override
  public ArbeitDao arbeit() {
    if (_arbeitDao != null) {
      return _arbeitDao;
    } else {
      synchronized(this) {
        if(_arbeitDao == null) {
          _arbeitDao = new ArbeitDao_Impl(this);
        }
        return _arbeitDao;
      }
    }
  }

  @Override
  public LernDao lernen() {
    if (_lernDao != null) {
      return _lernDao;
    } else {
      synchronized(this) {
        if(_lernDao == null) {
          _lernDao = new LernDao_Impl(this);
        }
        return _lernDao;
      }
    }
  }

  @Override
  public BeweisDao beweise() {
    if (_beweisDao != null) {
      return _beweisDao;
    } else {
      synchronized(this) {
        if(_beweisDao == null) {
          _beweisDao = new BeweisDao_Impl(this);
        }
        return _beweisDao;
      }
    }
  }

  @Override
  public FortschrittDao fortschritt() {
    if (_fortschrittDao != null) {
      return _fortschrittDao;
    } else {
      synchronized(this) {
        if(_fortschrittDao == null) {
          _fortschrittDao = new FortschrittDao_Impl(this);
        }
        return _fortschrittDao;
      }
    }
  }

  // WorkoutDao is created only when workout() is first called. Code that never calls it never
  // constructs WorkoutDao_Impl.
  @Override
  public WorkoutDao workout() {
    if (_workoutDao != null) {
      return _workoutDao;
    } else {
      synchronized(this) {
        if(_workoutDao == null) {
          _workoutDao = new WorkoutDao_Impl(this);
        }
        return _workoutDao;
      }
    }
  }

  @Override
  public PunkteDao punkte() {
    if (_punkteDao != null) {
      return _punkteDao;
    } else {
      synchronized(this) {
        if(_punkteDao == null) {
          _punkteDao = new PunkteDao_Impl(this);
        }
        return _punkteDao;
      }
    }
  }

  // SperreDao is created under the same lock as every other DAO, so first calls to different
  // getters on different threads wait for each other briefly.
  @Override
  public SperreDao sperren() {
    if (_sperreDao != null) {
      return _sperreDao;
    } else {
      synchronized(this) {
        if(_sperreDao == null) {
          _sperreDao = new SperreDao_Impl(this);
        }
        return _sperreDao;
      }
    }
  }

  // Last of the seventeen getters. freund is the table keyed by nickname, but how FreundDao uses
  // that key is decided in its implementation.
  @Override
  public FreundDao freunde() {
    if (_freundDao != null) {
      return _freundDao;
    } else {
      synchronized(this) {
        if(_freundDao == null) {
          _freundDao = new FreundDao_Impl(this);
        }
        return _freundDao;
      }
    }
  }
}
