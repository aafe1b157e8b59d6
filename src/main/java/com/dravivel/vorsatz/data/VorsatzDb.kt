/*
 * Defines the app's Room database with twenty entity tables at schema version 9, and exposes one
 * accessor per DAO. The companion keeps a single shared instance: `hole` opens it on first use and
 * registers the chain of migrations from version 1 up to 9. `schreibeAlles` flushes the
 * write-ahead log into the main file. `schliesse` closes the database and clears the instance, so
 * the next `hole` call builds and opens a fresh one.
 */
package com.dravivel.vorsatz.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising `version` needs a matching Migration added in `hole`; with no destructive fallback, Room
 * refuses to open a file whose version has no path. Because `exportSchema` is false, no schema
 * JSON is written.
 */
@Database(
    entities = [
        Aufgabe::class, Beweis::class, Sperre::class, Freund::class,
        PunkteBuchung::class,
        Mahlzeit::class, WasserEintrag::class,
        FortschrittFoto::class, TrainingEintrag::class, LaufLog::class, SatzLog::class,
        Ziel::class, Ritual::class, RitualLog::class,
        Gesundheitswert::class, Medikament::class, MedEinnahme::class,
        Job::class, Schicht::class, Lerneinheit::class,
    ],
    version = 9,
    exportSchema = false
)
/**
 * Enum columns such as `Bereich` or `BeweisStand` are stored as text through these converters.
 */
@TypeConverters(Wandler::class)
abstract class VorsatzDb : RoomDatabase() {
    /**
     * Room generates the implementations; each call returns the DAO bound to this database
     * instance.
     */
    abstract fun aufgaben(): AufgabeDao
    abstract fun beweise(): BeweisDao
    abstract fun sperren(): SperreDao
    abstract fun freunde(): FreundDao
    abstract fun punkte(): PunkteDao
    abstract fun mahlzeiten(): MahlzeitDao
    abstract fun wasser(): WasserDao
    abstract fun lernen(): LernDao
    abstract fun fortschritt(): FortschrittDao
    abstract fun training(): TrainingDao
    abstract fun workout(): WorkoutDao
    abstract fun ziele(): ZielDao
    abstract fun rituale(): RitualDao
    abstract fun ritualLogs(): RitualLogDao
    abstract fun gesundheit(): GesundheitDao
    abstract fun medikamente(): MedikamentDao
    abstract fun arbeit(): ArbeitDao

    companion object {
        @Volatile private var instanz: VorsatzDb? = null

        // Echte Migrationen statt destruktiver: fehlt eine Wanderung,
        // scheitert der Start, statt Daten still zu löschen.
        private val WANDERUNG_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only allows adding a NOT NULL column when it has a default, so existing
                // proofs get an empty note.
                db.execSQL("ALTER TABLE beweis ADD COLUMN notiz TEXT NOT NULL DEFAULT ''")
            }
        }

        private val WANDERUNG_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // This SQL must match the `FortschrittFoto` entity exactly, because Room checks
                // the table against the entity on open and throws on a mismatch. The index name
                // follows Room's index_table_column pattern.
                db.execSQL("CREATE TABLE IF NOT EXISTS fortschritt_foto (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ts INTEGER NOT NULL, pose TEXT NOT NULL, dateiName TEXT NOT NULL, einschaetzung TEXT NOT NULL DEFAULT '')")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_fortschritt_foto_ts ON fortschritt_foto (ts)")
            }
        }

        private val WANDERUNG_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // One step creates both tables and their indexes, so a version-3 file gains
                // `satz_log` and `lauf_log` together.
                db.execSQL("CREATE TABLE IF NOT EXISTS satz_log (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ts INTEGER NOT NULL, uebung TEXT NOT NULL, gewichtKg REAL NOT NULL, wiederholungen INTEGER NOT NULL, einheit TEXT NOT NULL DEFAULT '')")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_satz_log_ts ON satz_log (ts)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_satz_log_uebung ON satz_log (uebung)")
                db.execSQL("CREATE TABLE IF NOT EXISTS lauf_log (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ts INTEGER NOT NULL, distanzM INTEGER NOT NULL, dauerSek INTEGER NOT NULL, notiz TEXT NOT NULL DEFAULT '')")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_lauf_log_ts ON lauf_log (ts)")
            }
        }

        private val WANDERUNG_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing meals get 0 grams.
                db.execSQL("ALTER TABLE mahlzeit ADD COLUMN mengeG REAL NOT NULL DEFAULT 0")
            }
        }

        private val WANDERUNG_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing medications get an interval of 1 day.
                db.execSQL("ALTER TABLE medikament ADD COLUMN intervallTage INTEGER NOT NULL DEFAULT 1")
            }
        }

        private val WANDERUNG_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing friends get haenger 0 and an empty userId.
                db.execSQL("ALTER TABLE freund ADD COLUMN haenger INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE freund ADD COLUMN userId TEXT NOT NULL DEFAULT ''")
            }
        }

        private val WANDERUNG_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both tables gain `quelleId`, and existing rows default to an empty string.
                db.execSQL("ALTER TABLE training ADD COLUMN quelleId TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE lauf_log ADD COLUMN quelleId TEXT NOT NULL DEFAULT ''")
            }
        }

        private val WANDERUNG_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing proofs get an empty source and `nachpruefung` 0.
                db.execSQL("ALTER TABLE beweis ADD COLUMN quelle TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE beweis ADD COLUMN nachpruefung INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Double-checked locking: the fast path returns the cached instance without locking, and
         * the second check inside the lock stops two threads from both building one. Room chains
         * the registered steps, so a version-6 file runs 6→7, 7→8 and 8→9 in that order. The
         * application context keeps the database from holding an Activity.
         */
        fun hole(context: Context): VorsatzDb = instanz ?: synchronized(this) {
            instanz ?: Room.databaseBuilder(
                context.applicationContext, VorsatzDb::class.java, "vorsatz.db"
            ).addMigrations(WANDERUNG_1_2, WANDERUNG_2_3, WANDERUNG_3_4,
                WANDERUNG_4_5, WANDERUNG_5_6, WANDERUNG_6_7,
                WANDERUNG_7_8, WANDERUNG_8_9).build().also { instanz = it }
        }

        /** WAL in die Hauptdatei schreiben. Best effort; Fehler werden ignoriert. */
        fun schreibeAlles(context: Context) {
            // `runCatching` swallows any failure, including one from opening the database in
            // `hole`, and the result is discarded.
            runCatching {
                hole(context).query("PRAGMA wal_checkpoint(TRUNCATE)", arrayOf()).use { it.moveToFirst() }
            }
        }

        /** Schließt die offene Datenbank und verwirft die Instanz. */
        fun schliesse() = synchronized(this) {
            // This takes the same monitor as `hole`, so closing cannot interleave with building.
            // The next `hole` call then opens a new instance.
            instanz?.close()
            instanz = null
        }
    }
}
