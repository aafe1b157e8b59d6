/*
 * Builds the body tab as a Compose screen fed by the flows of KoerperModell, and shows one of four
 * views: the lab-report camera, a running workout, a pose photo series, or the normal scrolling
 * list. The early returns set the priority, so an open report camera wins over a workout, and a
 * workout wins over a pose series. Text inputs and toggles live in remembered state and are passed
 * as State objects to item classes, which read and write them. User actions go back to the model
 * through its methods, such as reading a report, booking an intake or syncing the watch.
 */
package com.dravivel.vorsatz.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.data.Gesundheitswert
import com.dravivel.vorsatz.data.Medikament
import com.dravivel.vorsatz.data.Uebungen
import com.dravivel.vorsatz.proof.BeweisKamera

/**
 * Der Koerper-Reiter: Trainingsplan, Gesundheitswerte, Fortschrittsfotos, Medikamente und Trainings.
 */
@Composable
fun KoerperScreen(modell: KoerperModell = viewModel()) {
    // The State object itself, not just its value, is passed to several item classes so they read
    // the current stand when they recompose.
    val standZustand = modell.stand.collectAsState()
    val stand by standZustand
    // With emptyList() as the initial value, the first frames show empty sections until the flow
    // emits.
    val werteZustand = modell.werte.collectAsState(emptyList())
    val werte by werteZustand
    val unbestaetigte = modell.unbestaetigte.collectAsState(emptyList()).value
    val medikamente = modell.medikamente.collectAsState(emptyList()).value
    val trainings by modell.trainings.collectAsState(emptyList())
    val zusatzfarben = lokaleZusatzfarben.current

    val befundKameraZustand = remember { mutableStateOf(false) }
    var befundKamera by befundKameraZustand
    val wertName = remember { mutableStateOf("") }
    val wertZahl = remember { mutableStateOf("") }
    val wertEinheit = remember { mutableStateOf("") }
    val medNameEingabe = remember { mutableStateOf("") }
    val dosisEingabe = remember { mutableStateOf("") }
    val intervallEingabe = remember { mutableStateOf("1") }
    val notizEingabe = remember { mutableStateOf("") }
    val minutenEingabe = remember { mutableStateOf("45") }
    // Keyed on the model's zuhause flag, so a new plan value resets the local choice, while
    // toggles in between only change this local state.
    val zuhauseZustand = remember(stand.plan.zuhause) { mutableStateOf(stand.plan.zuhause) }
    var zuhauseAuswahl by zuhauseZustand
    // -1 heisst: keine Pose-Serie laeuft
    val posenIndex = remember { mutableStateOf(-1) }
    var poseIndex by posenIndex

    val fortschrittFotos = modell.fortschrittFotos.collectAsState(emptyList())

    // The result lambda ignores which permissions were granted and calls uhrAbgleichen after any
    // return from the permission dialog.
    val benoetigteRechte = PermissionController.createRequestPermissionResultContract()
    val rechteZurueck = rememberLauncherForActivityResult(benoetigteRechte) { modell.uhrAbgleichen() }
    // The Unit key runs pruefeUhr once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { modell.pruefeUhr() }

    if (befundKamera) {
        // The camera is closed before befundEinlesen runs, and the danach callback is handed on
        // unchanged.
        BeweisKamera(
            auftrag = "Der Laborbefund, gut ausgeleuchtet",
            schliessen = { befundKamera = false },
            abgesendet = { daten, danach ->
                befundKamera = false
                modell.befundEinlesen(daten, danach)
            },
        )
        // Returning here keeps the workout and the list out of composition while the report camera
        // is open.
        return
    }

    // Ein laufendes Workout ersetzt die Ansicht
    stand.aktivesWorkout?.let { index ->
        val tag = stand.plan.tage.getOrNull(index) ?: return
        // Keyed on the day index, so each workout day starts with an empty map. The same map is
        // shared by every exercise card and the closing item, so sets entered in a card are
        // visible to AbschlussItem.
        val saetze = remember(index) { mutableStateMapOf<String, String>() }

        LazyColumn(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { PlanTagKopf(tag, zusatzfarben) }

            // Eine Karte pro bekannter Uebung des Tages
            tag.uebungen.forEachIndexed { ui, uebung ->
                val bekannt = Uebungen.nach(uebung.schluessel) ?: return@forEachIndexed
                item(key = "wk$ui") {
                    with(KoerperItem(uebung, bekannt, standZustand, zusatzfarben, saetze, ui)) { Content() }
                }
            }

            // AbschlussItem returns a function that is invoked with the current LazyItemScope.
            item { AbschlussItem(tag, saetze, modell)(this) }
        }
        return
    }

    // Eine Pose-Serie ersetzt die Ansicht, aehnlich dem Workout
    if (poseIndex in Pose.entries.indices) {
        val pose = Pose.entries[poseIndex]
        BeweisKamera(
            auftrag = "Pose ${poseIndex + 1} von ${Pose.entries.size}: ${pose.auftrag}",
            schliessen = { poseIndex = -1 },
            abgesendet = { daten, danach ->
                modell.sichereFortschritt(pose, daten, danach)
                poseIndex = if (poseIndex < Pose.entries.lastIndex) poseIndex + 1 else -1
            },
        )
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { KoerperWerteItem(standZustand, werteZustand) }

        item { with(BefundFotoItem(befundKameraZustand)) { Content() } }

        item { with(TrainingsplanItem(modell, zuhauseZustand, standZustand)) { Item() } }

        // The switch only changes the local choice. TrainingsplanItem sees it through the shared
        // zuhauseZustand.
        item { ZuhauseSchalter(zuhauseAuswahl, onWechsel = { zuhauseAuswahl = it }) }

        // Die Tage des Trainingsplans
        if (stand.plan.tage.isEmpty()) {
            item { Leerhinweis("Noch kein Trainingsplan. Erstelle einen — zuhause oder fürs Studio.") }
        }
        // Keys are based on the day's position, so reordering days reuses item state by position.
        stand.plan.tage.forEachIndexed { index, tag ->
            item(key = "plantag$index") { PlanTagKarte(tag, modell, index, zusatzfarben) }
        }

        // Shown only while the model reports that a lab report is being processed.
        if (stand.befundLaeuft) {
            item { Leerhinweis("Der PC liest den Befund — das dauert einen Moment.") }
        }
        if (stand.meldung.isNotBlank()) {
            item { MeldungKarte(standZustand, zusatzfarben) }
        }

        // Noch nicht bestaetigte Werte von Hand bestaetigen
        if (unbestaetigte.isNotEmpty()) {
            item { Abschnitt("Aus dem Befund — bitte prüfen") }
            // The prefixes offen, med and tr keep ids from different lists unique inside one
            // LazyColumn, which Compose requires for keys.
            items(unbestaetigte.size, key = { "offen${unbestaetigte[it].id}" }) { i ->
                GesundheitswertItem(unbestaetigte, zusatzfarben, modell)(this, i)
            }
        }

        item { Abschnitt("Training") }
        item { ZeitraumKarte(stand, zusatzfarben) }
        item { LaufEintragItem(modell) }
        item { FortschrittAbschnitt(posenIndex) }
        item { FotoVergleichKarte(fortschrittFotos, zusatzfarben, modell, standZustand) }
        item { Trennlinie() }
        item { with(WertEintragItem(zusatzfarben, modell, wertName, wertZahl, wertEinheit)) { Content() } }
        // Keeps only confirmed values, up to the first 30 in the order the flow delivers them.
        val bestaetigte = werte.filter { it.bestaetigt }.take(30)
        if (bestaetigte.isEmpty()) item { Leerhinweis("Noch keine bestätigten Werte.") }
        // Sharing the contentType lets the lazy list reuse compositions between these cards.
        items(bestaetigte, key = { it.id }, contentType = KoerperItemType) { wert -> GesundheitswertKarte(wert, modell, zusatzfarben) }

        item { Abschnitt("Uhr") }
        // The permission launcher is passed in so the watch item can start the request; its result
        // triggers uhrAbgleichen.
        item { with(UhrItem(zusatzfarben, rechteZurueck, modell, standZustand)) { Content() } }
        item { Trennlinie() }
        item { with(MedikamentEingabeItem(zusatzfarben, medNameEingabe, dosisEingabe, modell, intervallEingabe)) { Content() } }
        // Medikamente mit Einnahme und Loeschen
        items(medikamente.size, key = { "med${medikamente[it].id}" }) { i ->
            MedikamentItem(medikamente, modell)(this, i)
        }

        item { Trennlinie() }
        item { with(NachtragItem(modell, notizEingabe, minutenEingabe)) { Item() } }
        // The first 15 trainings in the order the flow emits them.
        val letzteTrainings = trainings.take(15)
        items(letzteTrainings.size, key = { "tr${letzteTrainings[it].id}" }) { i ->
            TrainingEintragItem(letzteTrainings)(this, i)
        }

        item { Trennlinie() }

    }
}

/** Eine Karte eines Medikaments: Intervall, Name, Dosis, eine Schaltflaeche fuer die Einnahme und eine zum Loeschen. */
@Composable
internal fun MedZeile(medikament: Medikament, modell: KoerperModell) {
    // Each tap on Einnahme calls einnahmeBuchen again, and the delete icon removes the medication
    // through the model without a confirmation step.
    val zusatzfarben = lokaleZusatzfarben.current
    Karte(innen = PaddingValues(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // The interval label appears only for intervals above one day, so daily
                // medications show no label.
                if (medikament.intervallTage > 1) {
                    Text(
                        "alle ${medikament.intervallTage} Tage",
                        color = zusatzfarben.textLeise,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Text(medikament.name, style = MaterialTheme.typography.titleMedium)
                // A blank dose adds no line, so the card shows just the name.
                if (medikament.dosis.isNotBlank()) {
                    Text(
                        medikament.dosis,
                        color = zusatzfarben.textLeise,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            TextButton(onClick = { modell.einnahmeBuchen(medikament) }) {
                Text("Einnahme")
            }
            IconButton(onClick = { modell.medikamentLoeschen(medikament) }) {
                MedZeileLoeschen(zusatzfarben)
            }
        }
    }
}

/**
 * Die bekannte Referenzspanne eines Werts als Anhang an die Zeile.
 *
 * Ohne bekannte Spanne bleibt der Text leer.
 */
internal fun referenzText(w: Gesundheitswert): String = when {
    // The leading two spaces separate the note from the value it is appended to. With von 4.0 and
    // bis 10.0 the result is "  (Referenz 4.0 bis 10.0)". If only bis is 5.0, the next branch
    // gives "  (bis 5.0)".
    w.referenzVon != null && w.referenzBis != null -> "  (Referenz ${w.referenzVon} bis ${w.referenzBis})"
    w.referenzBis != null -> "  (bis ${w.referenzBis})"
    w.referenzVon != null -> "  (ab ${w.referenzVon})"
    else -> ""
}
