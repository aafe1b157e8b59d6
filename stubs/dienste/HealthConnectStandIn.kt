// Steht fuer Health Connect auf dem Geraet: den Systemdienst "healthconnect" (daran erkennt getSdkStatus, dass es da ist)
// und den HealthConnectClient, den data/UhrVerbindung.kt liest. Schritte und Trainingseinheiten liegen im Speicher
// ([schritte], [einheiten]); aggregate zaehlt die Schritte im Zeitfenster der Anfrage, readRecords liefert die Eintraege
// der Art im Fenster, getGrantedPermissions die Health-Rechte aus dem Manifest, die der App (wie ab Android 14 als
// Laufzeitrechte) erteilt sind. Was UhrVerbindung nicht ruft, wirft.
// Start: @get:Rule val uhr = HealthConnectStandIn() meldet den Dienst beim Host an und setzt UhrVerbindung.klientFuer;
// danach gilt wieder HealthConnectClient.getOrCreate.
package com.dravivel.vorsatz.stubs

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.test.core.app.ApplicationProvider
import com.dravivel.vorsatz.data.UhrVerbindung
import org.junit.rules.ExternalResource
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import kotlin.reflect.KClass

class HealthConnectStandIn : ExternalResource(), HealthConnectClient, PermissionController {
    val schritte = mutableListOf<StepsRecord>()
    val einheiten = mutableListOf<ExerciseSessionRecord>()
    private val kontext: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var vorher: (Context) -> HealthConnectClient

    override fun before() {
        Shadow.extract<ShadowContextImpl>((kontext as Application).baseContext).setSystemService("healthconnect", this)
        vorher = UhrVerbindung.klientFuer
        UhrVerbindung.klientFuer = { this }
    }

    override fun after() {
        UhrVerbindung.klientFuer = vorher
    }

    override val permissionController: PermissionController get() = this

    override suspend fun getGrantedPermissions(): Set<String> =
        kontext.packageManager.getPackageInfo(kontext.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
            .filter { it.startsWith("android.permission.health.") && kontext.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
            .toSet()

    private fun imFenster(r: IntervalRecord, f: TimeRangeFilter) =
        f.startTime?.let { r.startTime >= it } != false && f.endTime?.let { r.startTime < it } != false

    /**
     * Only the step total is returned, whatever metrics or data-origin filter the request names;
     * Health Connect's aggregate answers each requested metric.
     */
    override suspend fun aggregate(request: AggregateRequest): AggregationResult {
        // Das Zeitfenster der Anfrage ist in der Bibliothek intern; gelesen wird es wie dort.
        val fenster = AggregateRequest::class.java.getMethod("getTimeRangeFilter\$connect_client_release").invoke(request) as TimeRangeFilter
        val summe = schritte.filter { imFenster(it, fenster) }.sumOf { it.count }
        return AggregationResult(mapOf(StepsRecord.COUNT_TOTAL.metricKey to summe), emptyMap(), emptySet())
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        val art: List<IntervalRecord> = when (request.recordType) {
            ExerciseSessionRecord::class -> einheiten
            StepsRecord::class -> schritte
            else -> emptyList()
        }
        return ReadRecordsResponse(art.filter { imFenster(it, request.timeRangeFilter) } as List<T>, null)
    }

    private fun fehlt(): Nothing = throw UnsupportedOperationException("Nicht im Stand-in: UhrVerbindung ruft das nicht")
    override suspend fun revokeAllPermissions() = fehlt()
    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse = fehlt()
    override suspend fun updateRecords(records: List<Record>) = fehlt()
    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) = fehlt()
    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) = fehlt()
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = fehlt()
    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = fehlt()
    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = fehlt()
    override suspend fun getChangesToken(request: ChangesTokenRequest): String = fehlt()
    override suspend fun getChanges(changesToken: String): ChangesResponse = fehlt()
}
