/*
 * Builds the work screen as one lazily composed list from the model's state, jobs and shifts. It
 * also works out how much of the usable monthly limit is already used, then passes these values
 * and the model to separate section composables. The text inputs for the shift form and the
 * new-job form are kept here in remembered state and handed down with change callbacks.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun ArbeitScreen(modell: ArbeitModell = viewModel()) {
    val stand by modell.stand.collectAsState()
    // Jobs and shifts render as empty lists until their flows first emit. The stand flow is
    // collected without an initial value, so it must be a StateFlow.
    val jobs by modell.jobs.collectAsState(emptyList())
    val schichten by modell.schichten.collectAsState(emptyList())
    val z = lokaleZusatzfarben.current

    // Plain remember keeps these inputs across recompositions but not across configuration
    // changes.
    var gewaehlterJob by remember { mutableStateOf(0L) }
    var stunden by remember { mutableStateOf("") }
    var jobName by remember { mutableStateOf("") }
    var jobLohn by remember { mutableStateOf("") }

    // Usable limit after subtracting the buffer; at least 1 so the share never divides by zero
    val nutzCap = (stand.limitCents - stand.pufferCents).coerceAtLeast(1)
    // With 30000 cents earned, a limit of 53800 and a buffer of 3800, nutzCap is 50000 and the
    // share is 0.6. Nothing clamps the result, so it goes above 1 once the usable limit is
    // exceeded.
    val anteil = stand.monatCents.toFloat() / nutzCap

    LazyColumn(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            ArbeitScreenHeader(
                z = z,
                anteil = anteil,
                nutzCap = nutzCap,
                stand = stand,
                schichten = schichten,
                modell = modell
            )
        }
        item {
            ArbeitScreenEintragenTitel()
        }
        item {
            ArbeitScreenForm(
                modell = modell,
                jobs = jobs,
                gewaehlterJob = gewaehlterJob,
                onGewaehlterJobChange = { gewaehlterJob = it },
                stunden = stunden,
                onStundenChange = { stunden = it }
            )
        }
        item {
            ArbeitScreenSchichtenTitel()
        }
        if (schichten.isEmpty()) {
            item {
                ArbeitScreenEmpty()
            }
        }
        // Only the first 25 shifts are listed. The "s" and "j" prefixes keep shift keys and job
        // keys distinct when a shift and a job share an id, since keys must be unique across the
        // whole LazyColumn.
        items(schichten.take(25), key = { "s${it.id}" }) { s ->
            ArbeitScreenSchichtRow(
                schicht = s,
                jobs = jobs,
                modell = modell,
                z = z
            )
        }
        item {
            ArbeitScreenBerufeTitel()
        }
        items(jobs, key = { "j${it.id}" }) { job ->
            ArbeitScreenJobRow(
                job = job,
                modell = modell,
                z = z
            )
        }
        item {
            ArbeitScreenBottom(
                modell = modell,
                jobName = jobName,
                onJobNameChange = { jobName = it },
                jobLohn = jobLohn,
                onJobLohnChange = { jobLohn = it }
            )
        }
        item {
            ArbeitScreenLuftUnten()
        }
    }
}
