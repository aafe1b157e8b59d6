// Steht fuer den Kalender-Provider des Geraets (Authority com.android.calendar), den data/KalenderZugriff.kt ueber
// CalendarContract abfragt und beschreibt. Die Zeilen liegen in einer SQLite-Datenbank im Speicher.
// Start: Robolectric.buildContentProvider(KalenderStandIn::class.java).create(CalendarContract.AUTHORITY)
// Tabellen: calendars (_id, calendar_displayName, account_name, calendar_access_level) und events (_id, calendar_id,
// title, description, dtstart, dtend, eventTimezone, eventLocation, allDay); Zeilen kommen per insert wie beim Geraet.
// instances/when/<von>/<bis>: jedes Event, das das Fenster schneidet (ohne Wiederholungen), mit event_id, begin, end
// und dem Namen seines Kalenders. events/<id> und calendars/<id> meinen die eine Zeile.
package com.dravivel.vorsatz.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class KalenderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, account_name TEXT, calendar_access_level INTEGER)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER NOT NULL, title TEXT, description TEXT, " +
            "dtstart INTEGER NOT NULL, dtend INTEGER, eventTimezone TEXT NOT NULL, eventLocation TEXT, allDay INTEGER DEFAULT 0)")
        db.execSQL("CREATE VIEW instances AS SELECT e._id AS event_id, e.title AS title, e.dtstart AS \"begin\", e.dtend AS \"end\", " +
            "e.eventLocation AS eventLocation, e.allDay AS allDay, c.calendar_displayName AS calendar_displayName " +
            "FROM events e JOIN calendars c ON c._id = e.calendar_id")
        return true
    }

    /** Tabelle und Bedingung zur Adresse; eine angehaengte Id waehlt die eine Zeile. */
    private fun ziel(uri: Uri, sel: String?, args: Array<out String>?): Triple<String, String?, Array<String>?> {
        val s = uri.pathSegments
        val (tabelle, eigene, eigeneArgs) = when {
            s[0] == "instances" -> Triple("instances", "\"begin\" < ? AND \"end\" > ?", listOf(s[3], s[2]))
            s.size > 1 -> Triple(s[0], "_id = ?", listOf(s[1]))
            else -> Triple(s[0], null, emptyList())
        }
        val bedingung = listOfNotNull(eigene, sel).joinToString(" AND ") { "($it)" }.ifEmpty { null }
        return Triple(tabelle, bedingung, (eigeneArgs + args.orEmpty()).toTypedArray().ifEmpty { null })
    }

    override fun query(uri: Uri, projektion: Array<out String>?, sel: String?, args: Array<out String>?, sortierung: String?): Cursor {
        val (tabelle, bedingung, werte) = ziel(uri, sel, args)
        return db.query(tabelle, projektion?.map { it }?.toTypedArray(), bedingung, werte, null, null, sortierung)
    }

    override fun insert(uri: Uri, werte: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insertOrThrow(uri.pathSegments[0], null, werte))

    override fun delete(uri: Uri, sel: String?, args: Array<out String>?): Int {
        val (tabelle, bedingung, werte) = ziel(uri, sel, args)
        return db.delete(tabelle, bedingung, werte)
    }

    override fun update(uri: Uri, werte: ContentValues?, sel: String?, args: Array<out String>?): Int {
        val (tabelle, bedingung, w) = ziel(uri, sel, args)
        return db.update(tabelle, werte, bedingung, w)
    }

    /**
     * Every address gets no MIME type here, whereas the device's calendar provider names a type
     * for its event and calendar addresses.
     */
    override fun getType(uri: Uri): String? = null
}
