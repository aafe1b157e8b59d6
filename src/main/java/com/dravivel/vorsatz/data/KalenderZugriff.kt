/*
 * Reads event occurrences and writable calendars from the Android calendar provider, and inserts
 * and deletes events, all through the context's ContentResolver on the IO dispatcher. Each suspend
 * method first checks the runtime permission it needs: read for the two queries, write for insert
 * and delete. When the permission is missing it returns an empty list, null or false instead of
 * throwing. A SecurityException from the provider is caught the same way. Only the context is
 * kept, so calls need no fixed order, but trageEin needs a calendar id such as one from
 * schreibbareKalender, and loesche takes an event id such as one returned by trageEin.
 */
package com.dravivel.vorsatz.data

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kalender-Schnittstelle: lesen + Eintragen ins Geräte-Kalender-Konto.
 */
class KalenderZugriff(private val context: Context) {

    /**
     * Read anew from the context on each access; nothing is cached.
     */
    private val cr get() = context.contentResolver

    fun darfLesen() = ContextCompat.checkSelfPermission(
        context, Manifest.permission.READ_CALENDAR
    ) == PackageManager.PERMISSION_GRANTED

    fun darfSchreiben() = ContextCompat.checkSelfPermission(
        context, Manifest.permission.WRITE_CALENDAR
    ) == PackageManager.PERMISSION_GRANTED

    /** Termine im Zeitfenster. Ohne Berechtigung: leere Liste. */
    suspend fun termine(von: Long, bis: Long): List<Termin> = withContext(Dispatchers.IO) {
        if (!darfLesen()) return@withContext emptyList()
        val projektion = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.CALENDAR_DISPLAY_NAME
        )
        // The Instances URI takes the window start and end in epoch milliseconds as two appended
        // path segments, for example von=1000 and bis=5000 give .../instances/when/1000/5000. The
        // provider then returns one row per occurrence in that window, so a recurring event can
        // appear several times with the same EVENT_ID.
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
            .also { ContentUris.appendId(it, von); ContentUris.appendId(it, bis) }
            .build()

        val out = mutableListOf<Termin>()
        try {
            // The cursor indices 0 to 6 below follow the projection order, so reordering the
            // projection breaks the mapping. A null cursor leaves the list empty.
            cr.query(uri, projektion, null, null, "${CalendarContract.Instances.BEGIN} ASC")
                ?.use { c ->
                    while (c.moveToNext()) {
                        // A null title becomes "(ohne Titel)" and a null location or calendar name
                        // becomes an empty string. ALL_DAY counts as true only when its value is
                        // exactly 1.
                        out += Termin(
                            id = c.getLong(0),
                            titel = c.getString(1) ?: "(ohne Titel)",
                            beginn = c.getLong(2),
                            ende = c.getLong(3),
                            ort = c.getString(4).orEmpty(),
                            ganztags = c.getInt(5) == 1,
                            kalender = c.getString(6).orEmpty()
                        )
                    }
                }
        } catch (e: SecurityException) {
            // Rows read before the exception stay in out and are still returned.
            Log.w(TAG, "Kalender nicht lesbar: ${e.message}")
        }
        out
    }

    suspend fun schreibbareKalender(): List<Kalenderquelle> = withContext(Dispatchers.IO) {
        if (!darfLesen()) return@withContext emptyList()
        val projektion = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.ACCOUNT_NAME
        )
        // Keeps only calendars whose access level is at least contributor, so every returned
        // calendar accepts new events. The constant is written into the selection text, so no
        // selection arguments are needed.
        val sel = "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= " +
            "${CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}"
        val out = mutableListOf<Kalenderquelle>()
        try {
            cr.query(CalendarContract.Calendars.CONTENT_URI, projektion, sel, null, null)
                ?.use { c ->
                    while (c.moveToNext()) out += Kalenderquelle(
                        c.getLong(0), c.getString(1).orEmpty(), c.getString(2).orEmpty()
                    )
                }
        } catch (e: SecurityException) {
            Log.w(TAG, "Kalenderliste nicht lesbar: ${e.message}")
        }
        out
    }

    /** Trägt einen Vorsatz ein; liefert die Event-ID oder null. */
    suspend fun trageEin(
        kalenderId: Long,
        titel: String,
        beginn: Long,
        dauerMin: Int,
        beschreibung: String = ""
    ): Long? = withContext(Dispatchers.IO) {
        if (!darfSchreiben() || kalenderId <= 0) return@withContext null
        val werte = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, kalenderId)
            put(CalendarContract.Events.TITLE, titel)
            put(CalendarContract.Events.DESCRIPTION, beschreibung)
            put(CalendarContract.Events.DTSTART, beginn)
            // The duration is converted to milliseconds as a Long, for example dauerMin 90 gives
            // beginn + 5_400_000.
            put(CalendarContract.Events.DTEND, beginn + dauerMin * 60_000L)
            // The provider requires a time zone for inserted events, so the device's current
            // default zone id is used.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        try {
            // The returned URI ends with the new row id. A null URI or a non-numeric last segment
            // yields null.
            cr.insert(CalendarContract.Events.CONTENT_URI, werte)?.lastPathSegment
                ?.toLongOrNull()
        } catch (e: SecurityException) {
            Log.w(TAG, "Termin nicht eintragbar: ${e.message}")
            null
        }
    }

    suspend fun loesche(terminId: Long): Boolean = withContext(Dispatchers.IO) {
        if (!darfSchreiben()) return@withContext false
        try {
            val uri = ContentUris.withAppendedId(
                CalendarContract.Events.CONTENT_URI, terminId
            )
            // Returns true only if at least one row was deleted, so an unknown id gives false.
            cr.delete(uri, null, null) > 0
        } catch (_: SecurityException) {
            false
        }
    }

    companion object {
        private const val TAG = "VorsatzKalender"
    }
}
