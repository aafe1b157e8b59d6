/*
 * Builds the cards of the settings screen from the current Einstellungen e and sends every change
 * to EinstellungenModell. Text fields keep local MutableState keyed on their stored value, so a
 * changed stored value resets the field while unsaved edits otherwise survive recomposition.
 * Larger cards hand these states to item classes that render the content; smaller ones draw chips,
 * switches and permission rows directly. Messages from modell.stand are collected as Compose state
 * and shown below the cards that can produce them.
 */
package com.dravivel.vorsatz.ui

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.BeweisStand
import com.dravivel.vorsatz.data.Einstellungen
import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.data.Ton
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.Rechte
import com.dravivel.vorsatz.enforce.SpassRegeln

// Die Karten des Einstellungen-Bildschirms; sie setzen die Einstellungen*-Teile zusammen.

/** Verbindung zum PC, aufklappbar, mit Prüfen. */
@Composable
fun AllgemeinKarte(zusatz: Zusatzfarben, e: Einstellungen, modell: EinstellungenModell) {
    // offen is not keyed, so the panel stays open or closed across changes to e; it starts closed
    // on each new composition.
    val offen = remember { mutableStateOf(false) }
    val adresse = remember(e.pcAdresse) { mutableStateOf(e.pcAdresse) }
    val geheimnis = remember(e.pcGeheimnis) { mutableStateOf(e.pcGeheimnis) }
    // The StateFlow is collected here and passed down, so the content recomposes when stand
    // changes.
    val stand = modell.stand.collectAsState()
    Karte {
        with(EinstellungenKarteInhalt(offen, zusatz, adresse, geheimnis, e, modell, stand)) { Inhalt() }
    }
}

/** Farbwelt und Kartenaufbau. */
@Composable
fun DarstellungKarte(zusatz: Zusatzfarben, e: Einstellungen, modell: EinstellungenModell) {
    Karte {
        Text("Design", style = MaterialTheme.typography.titleMedium)
        Reihe {
            Design.entries.forEach { d ->
                FilterChip(selected = Design.von(e.design) == d, onClick = { modell.setzeDesign(d.name) }, label = { Text(d.anzeige) })
            }
        }
        Luft(10.dp)
        Text("Aufbau", style = MaterialTheme.typography.titleMedium)
        Reihe {
            // Aufbau.von falls back to WEICH, so an unknown stored name shows the WEICH chip as
            // selected; the label turns KANTIG into Kantig.
            Aufbau.entries.forEach { a ->
                FilterChip(
                    selected = Aufbau.von(e.aufbau) == a,
                    onClick = { modell.setzeAufbau(a.name) },
                    label = { Text(a.name.lowercase().replaceFirstChar { it.uppercase() }) },
                )
            }
        }
        Text("Gilt sofort für die ganze App.", color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall)
    }
}

/** Ton der Erinnerungen, die Rechte des Wächters und ob Sperren erlaubt sind. */
@Composable
fun ErinnerungKarte(
    kontext: Context,
    zusatz: Zusatzfarben,
    e: Einstellungen,
    modell: EinstellungenModell,
    stand: EinstellungenStand,
) {
    Karte {
        Text("Ton", style = MaterialTheme.typography.titleMedium)
        Reihe {
            Ton.entries.forEach { t ->
                FilterChip(selected = e.ton == t, onClick = { modell.setzeTon(t) }, label = { Text(t.anzeige) })
            }
        }
        Luft(10.dp)
        // The on/off state comes from stand as passed in; a row offers its settings button only
        // while the right is off.
        RechtZeile("Wächter (Bedienungshilfe)", stand.wachdienstAn, zusatz) {
            kontext.startActivity(Rechte.bedienungshilfen(kontext))
        }
        RechtZeile("Anzeige über anderen Apps", stand.overlayErlaubt, zusatz) {
            kontext.startActivity(Rechte.overlayEinstellung(kontext))
        }
        Luft(10.dp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Sperren erlauben", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Bleibt eine Pflicht liegen, sperrt die App, bis der Beweis da ist.",
                    color = zusatz.textLeise,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The switch shows only e.sperrenErlaubt, so a toggle appears once the model has
            // stored the new value and e comes back with it.
            Switch(checked = e.sperrenErlaubt, onCheckedChange = { modell.setzeSperren(it) })
        }
    }
}

/** Zeitbudget der Spaß-Apps samt heutigem Verbrauch. */
@Composable
fun BenachrichtigungKarte(e: Einstellungen, kontext: Context, modell: EinstellungenModell, zusatz: Zusatzfarben) {
    // Numbers become editable text; keying on the stored value refreshes a field after a saved
    // change.
    val budget = remember(e.spassBudgetMin) { mutableStateOf(e.spassBudgetMin.toString()) }
    val wdh = remember(e.spassWiederholungen) { mutableStateOf(e.spassWiederholungen.toString()) }
    val gutschrift = remember(e.spassGutschriftMin) { mutableStateOf(e.spassGutschriftMin.toString()) }
    // Consumption is read from SpassRegeln again on every recomposition and passed on in minutes.
    val verbrauchtMin = SpassRegeln.verbrauchtMs(kontext) / 60_000
    Karte {
        with(EinstellungenKarte(modell, e, budget, wdh, gutschrift, zusatz, verbrauchtMin, SpassRegeln.paketliste(e.spassApps))) {
            Inhalt()
        }
    }
}

/** Was der Coach auf dem PC braucht: Lebensziele, Profil, Tagesziele und der Tagesplan. */
@Composable
fun LazyItemScope.CoachingKarte(e: Einstellungen, modell: EinstellungenModell) {
    // Zero or less counts as not set and shows an empty field instead of 0.
    val alter = remember(e.alter) { mutableStateOf(if (e.alter > 0) e.alter.toString() else "") }
    val gewicht = remember(e.gewichtKg) { mutableStateOf(if (e.gewichtKg > 0) e.gewichtKg.toString() else "") }
    val groesse = remember(e.groesseCm) { mutableStateOf(if (e.groesseCm > 0) e.groesseCm.toString() else "") }
    val geschlecht = remember(e.geschlecht) { mutableStateOf(e.geschlecht) }
    val trainingsstand = remember(e.trainingsstand) { mutableStateOf(e.trainingsstand) }
    val einschraenkungen = remember(e.einschraenkungen) { mutableStateOf(e.einschraenkungen) }
    val kcal = remember(e.kcalZiel) { mutableStateOf(e.kcalZiel.toString()) }
    val eiweiss = remember(e.eiweissZielG) { mutableStateOf(e.eiweissZielG.toString()) }
    val wasser = remember(e.wasserZielMl) { mutableStateOf(e.wasserZielMl.toString()) }
    val meldung = modell.stand.collectAsState().value.meldung
    // Das letzte Lebensziel bleibt: ohne eines schickt der Start wieder zur Zielwahl.
    val ziele = e.lebensziele.split(",").map { it.trim() }.filter { it.isNotBlank() }
    // The stored string is split on commas with spaces trimmed and blanks dropped, so "a, ,b"
    // gives [a, b]; a toggle stores the list joined with plain commas, and an added goal goes to
    // the end.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Karte {
            Text("Lebensziele", style = MaterialTheme.typography.titleMedium)
            Reihe {
                Lebensziele.ALLE.forEach { z ->
                    val an = z.schluessel in ziele
                    // A chip that is on is disabled only while it is the sole goal, e.g. with [a,
                    // b] either can be removed but with [a] it cannot; chips that are off always
                    // stay enabled.
                    FilterChip(
                        selected = an,
                        enabled = !an || ziele.size > 1,
                        onClick = { modell.setzeLebensziele((if (an) ziele - z.schluessel else ziele + z.schluessel).joinToString(",")) },
                        label = { Text(z.name) },
                    )
                }
            }
        }
        with(EinstellungenItem(einschraenkungen, modell, alter, gewicht, groesse, geschlecht, trainingsstand)) { invoke() }
        einstellungenZielKarte(kcal, eiweiss, wasser, modell, e)(this@CoachingKarte)
        if (meldung.isNotBlank()) Text(meldung, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Konto, Export und Import; darunter die Rückmeldung dazu. */
@Composable
fun LazyItemScope.SicherungKarte(modell: EinstellungenModell, e: Einstellungen, zusatz: Zusatzfarben) {
    // The same stand.meldung is shown under CoachingKarte, so a message can appear below both
    // cards.
    val meldung = modell.stand.collectAsState().value.meldung
    EinstellungenExportItem(modell, e, zusatz)(this)
    if (meldung.isNotBlank()) Text(meldung, style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun SperreEintrag(sperre: Sperre, zusatz: Zusatzfarben) {
    Karte { EinstellungenSperreInhalt(zusatz, sperre) }
}

/** Ein Beweis im Verlauf: Auftrag, Zeit, Stand und das Urteil. */
@Composable
fun BeweisEintrag(beweis: Beweis, zusatz: Zusatzfarben) {
    Karte {
        Text(beweis.auftrag, style = MaterialTheme.typography.titleMedium)
        Text(
            "${Zeit.kurzesDatum(Zeit.tagVon(beweis.ts))} ${Zeit.uhrzeitVon(beweis.ts)} · " + when (beweis.stand) {
                BeweisStand.WARTET -> "wartet auf Prüfung"
                BeweisStand.BESTANDEN -> "bestanden"
                BeweisStand.ABGELEHNT -> "abgelehnt"
            },
            color = if (beweis.stand == BeweisStand.ABGELEHNT) zusatz.hart else zusatz.textLeise,
            style = MaterialTheme.typography.labelSmall,
        )
        // The verdict line is left out while urteil is blank.
        if (beweis.urteil.isNotBlank()) Text(beweis.urteil, style = MaterialTheme.typography.bodySmall)
    }
}

/** Waagrecht blätternde Reihe von Chips. */
@Composable
private fun Reihe(inhalt: @Composable () -> Unit) {
    // horizontalScroll lets the chips run past the screen width instead of being squeezed.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { inhalt() }
}

/** Ein Recht mit Stand; fehlt es, führt ein Knopf in die Systemseite. */
@Composable
private fun RechtZeile(titel: String, an: Boolean, zusatz: Zusatzfarben, oeffnen: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(titel, style = MaterialTheme.typography.bodyMedium)
            Text(if (an) "an" else "aus", color = if (an) zusatz.textLeise else zusatz.warnung, style = MaterialTheme.typography.labelSmall)
        }
        // When the right is on, only the label "an" shows and there is no button.
        if (!an) TextButton(onClick = oeffnen) { Text("Einschalten") }
    }
}
