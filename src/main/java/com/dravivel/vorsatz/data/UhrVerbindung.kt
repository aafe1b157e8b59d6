/*
 * Reads steps and exercise sessions from Health Connect and never writes any records. verfuegbar
 * checks the SDK status. rechteDa additionally requires both read permissions in rechte. The read
 * methods use a client created lazily through the replaceable factory klientFuer. The reads catch
 * nothing themselves, so their errors reach the caller unless rechteDa was checked first.
 */
package com.dravivel.vorsatz.data

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant

/** Die Uhr über Health Connect: Schritte und Trainingseinheiten, nur lesend. */
class UhrVerbindung(private val context: Context) {

    /** Die Leserechte, um die der Körper-Bildschirm bittet. */
    val rechte = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
        HealthPermission.getReadPermission(ExerciseSessionRecord::class),
    )

    /**
     * Created on first use, so klientFuer must be set before the first permission check or read.
     * Later changes to klientFuer do not affect an instance that has already built its client.
     */
    private val klient by lazy { klientFuer(context) }

    fun verfuegbar(): Boolean =
        HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    /** Ohne Health Connect gibt es keine Rechte; eine Ausnahme dabei heißt ebenfalls nein. */
    suspend fun rechteDa(): Boolean = verfuegbar() &&
        runCatching { klient.permissionController.getGrantedPermissions().containsAll(rechte) }.getOrDefault(false)

    /**
     * Sums the step count between the bounds Zeit gives for today. A day without step records
     * gives 0, because a missing aggregate value maps to 0L.
     */
    suspend fun schritteHeute(): Long {
        val heute = Zeit.heuteTag()
        val antwort = klient.aggregate(
            AggregateRequest(
                setOf(StepsRecord.COUNT_TOTAL),
                TimeRangeFilter.between(
                    Instant.ofEpochMilli(Zeit.beginnVonTag(heute)), Instant.ofEpochMilli(Zeit.endeVonTag(heute))
                ),
            )
        )
        return antwort[StepsRecord.COUNT_TOTAL] ?: 0L
    }

    /**
     * TimeRangeFilter.after keeps sessions after the instant von, given in epoch milliseconds.
     * Only the records of this one response are returned; no further page is requested.
     */
    suspend fun einheitenSeit(von: Long): List<ExerciseSessionRecord> =
        klient.readRecords(
            ReadRecordsRequest(ExerciseSessionRecord::class, TimeRangeFilter.after(Instant.ofEpochMilli(von)))
        ).records

    /**
     * klientFuer is shared by all instances, so replacing it changes where every client not yet
     * created comes from.
     */
    companion object {
        /** Woher der Klient kommt: auf dem Gerät von Health Connect selbst; ein Host ohne den Dienst setzt hier seinen ein. */
        var klientFuer: (Context) -> HealthConnectClient = { HealthConnectClient.getOrCreate(it) }
    }
}
