/*
 * Shows the food screen: the day's nutrition card, meal capture by photo, party drinks, the logged
 * meals, suggestions and the week plan. All data comes from an EssenModell. `stand` is collected
 * as a StateFlow and `mahlzeiten` as a Flow, and every user action goes back through a model call
 * such as `lade`, `erfasseMahlzeit`, `feierEintragen`, `korrigiere` or `neuAuswerten`. Local flags
 * decide what is on screen. An open camera replaces everything else. A returned photo opens a
 * description dialog, and confirming it starts the analysis. A chosen meal opens a correction
 * dialog over the list.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.data.Mahlzeit
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.net.WochenTag
import com.dravivel.vorsatz.proof.BeweisKamera

/**
 * Fixed drink choices for the party dialog. The instances also serve as keys in the dialog's count
 * map, so the map handed to `feierEintragen` refers to these exact entries. Only the name and kcal
 * values are read in this file.
 */
private val GETRAENKE = listOf(
    EssenModell.Getraenk("Bier 0,5 l", 215, 2.5, 18.0, 0.0),
    EssenModell.Getraenk("Bier 0,33 l", 142, 1.7, 12.0, 0.0),
    EssenModell.Getraenk("Radler 0,5 l", 240, 1.0, 30.0, 0.0),
    EssenModell.Getraenk("Wein 0,2 l", 165, 0.2, 5.2, 0.0),
    EssenModell.Getraenk("Sekt 0,1 l", 80, 0.1, 1.4, 0.0),
    EssenModell.Getraenk("Shot 4 cl", 90, 0.0, 2.0, 0.0),
    EssenModell.Getraenk("Longdrink", 200, 0.0, 20.0, 0.0),
    EssenModell.Getraenk("Cocktail", 250, 0.0, 25.0, 0.0),
    EssenModell.Getraenk("Alkoholfrei 0,5 l", 125, 1.0, 26.0, 0.0),
)

/**
 * Without an argument, `viewModel()` supplies the EssenModell scoped to the current
 * ViewModelStoreOwner, so the same model survives recomposition and configuration changes.
 */
@Composable
fun EssenScreen(modell: EssenModell = viewModel()) {
    // The State holder is kept as well as the delegated value because several list items receive
    // `standState` and read it themselves.
    val standState = modell.stand.collectAsState()
    val stand by standState
    // Until the flow first emits, the list is empty, so "Noch nichts eingetragen." can appear
    // briefly even when meals exist.
    val mahlzeiten = modell.mahlzeiten.collectAsState(initial = emptyList()).value
    val zusatz = lokaleZusatzfarben.current

    // These flags are kept as MutableState objects because the item composables get the holders
    // themselves. The delegates below read and write the same state.
    val kamera = remember { mutableStateOf(false) }
    val snack = remember { mutableStateOf(false) }
    val feier = remember { mutableStateOf(false) }
    var kameraOffen by kamera
    var snackModus by snack
    var feierOffen by feier
    // Holds the captured image bytes and the rotation reported by the camera. While non-null, the
    // description dialog is shown.
    var foto by remember { mutableStateOf<Pair<ByteArray, Int>?>(null) }
    // Cleared each time the camera delivers a new photo, so an old description never carries over
    // to the next capture.
    var notiz by remember { mutableStateOf("") }
    // The list rows receive this holder. While it is non-null, the correction dialog is shown for
    // that meal.
    val korrekturState = remember { mutableStateOf<Mahlzeit?>(null) }
    var korrektur by korrekturState

    // Runs `lade` once when the screen enters composition. It is called before the camera branch's
    // early return, so it stays composed while the camera is open, and closing the camera does not
    // reload.
    LaunchedEffect(Unit) { modell.lade() }

    // Solange die Kamera offen ist, zeigt der Screen nur sie.
    if (kameraOffen) {
        // The prompt depends on the snack flag. `snackModus` stays set after capture and is read
        // again when the photo is confirmed.
        BeweisKamera(
            if (snackModus) "Der Snack — kurz hinhalten reicht" else "Dein Teller — möglichst von oben",
            schliessen = { kameraOffen = false },
            abgesendet = { daten, qualitaet ->
                kameraOffen = false
                notiz = ""
                foto = daten to qualitaet
            },
        )
        // Skips the dialogs and the list completely. The states remembered above this point keep
        // their values because they are composed on both paths.
        return
    }

    // Drawn over the list. Only "Eintragen" logs the drinks, and both buttons close the dialog.
    if (feierOffen) {
        FeierDialog(
            beiFertig = { anzahl ->
                modell.feierEintragen(anzahl)
                feierOffen = false
            },
            beiAbbruch = { feierOffen = false },
        )
    }

    // Confirming passes the trimmed note, which may be empty, along with the snack flag as it
    // stands at that moment. Cancelling or dismissing just drops the photo.
    foto?.let { (bild, qualitaet) ->
        AlertDialog(
            onDismissRequest = { foto = null },
            confirmButton = {
                Button(onClick = {
                    modell.erfasseMahlzeit(bild, qualitaet, notiz.trim(), snackModus)
                    foto = null
                }) { Text("Auswerten") }
            },
            dismissButton = {
                TextButton(onClick = { foto = null }) { Text("Abbrechen") }
            },
            title = { Text("Foto beschreiben") },
            text = {
                Column {
                    Text(
                        "Eine kurze Beschreibung hilft bei der Auswertung — du kannst sie auch leer lassen.",
                        color = zusatz.textLeise,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Luft(10.dp)
                    OutlinedTextField(
                        value = notiz,
                        onValueChange = { notiz = it },
                        label = { Text("Beschreibung (optional)") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )
    }

    // Every field state is keyed on `m.id`. Picking a different meal resets the fields to that
    // meal's values, while recompositions for the same meal keep the user's edits.
    korrektur?.let { m ->
        var beschreibung by remember(m.id) { mutableStateOf("") }
        var name by remember(m.id) { mutableStateOf(m.gericht) }
        var mengeText by remember(m.id) {
            // A missing amount (0 or less) is shown as an empty field. `removeSuffix(".0")` turns
            // 250.0 into "250", but 250.5 stays "250.5".
            mutableStateOf(if (m.mengeG > 0) m.mengeG.toString().removeSuffix(".0") else "")
        }
        var kcalText by remember(m.id) { mutableStateOf(m.kcal.toString()) }
        var ewText by remember(m.id) { mutableStateOf(m.eiweissG.toString().removeSuffix(".0")) }
        var khText by remember(m.id) { mutableStateOf(m.kohlenhydrateG.toString().removeSuffix(".0")) }
        var fettText by remember(m.id) { mutableStateOf(m.fettG.toString().removeSuffix(".0")) }

        // Text that does not parse falls back to the meal's stored value, for example "abc" in
        // kcal keeps `m.kcal`. The amount is the exception: empty or bad text becomes 0.0.
        AlertDialog(
            onDismissRequest = { korrektur = null },
            confirmButton = {
                Button(onClick = {
                    modell.korrigiere(
                        m,
                        name.trim(),
                        mengeText.toDoubleOrNull() ?: 0.0,
                        kcalText.toIntOrNull() ?: m.kcal,
                        ewText.toDoubleOrNull() ?: m.eiweissG,
                        khText.toDoubleOrNull() ?: m.kohlenhydrateG,
                        fettText.toDoubleOrNull() ?: m.fettG,
                    )
                    korrektur = null
                }) { Text("Speichern") }
            },
            dismissButton = {
                TextButton(onClick = { korrektur = null }) { Text("Abbrechen") }
            },
            title = { Text("Mahlzeit korrigieren") },
            text = {
                Column {
                    Text(
                        "Sag, was es wirklich war — der PC wertet das Foto damit neu aus. Oder setze die Werte direkt.",
                        color = zusatz.textLeise,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Luft(10.dp)
                    OutlinedTextField(
                        value = beschreibung,
                        onValueChange = { beschreibung = it },
                        label = { Text("Was war es?") },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // Re-analysis is offered only for meals with a stored image and only once a
                    // description is entered. It closes the dialog without saving any values
                    // edited in the fields below.
                    if (m.bildDatei != null) {
                        Luft(6.dp)
                        OutlinedButton(
                            onClick = {
                                modell.neuAuswerten(m, beschreibung.trim())
                                korrektur = null
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = beschreibung.isNotBlank(),
                        ) { Text("Neu auswerten lassen") }
                    }

                    Luft(12.dp)
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        singleLine = true,
                        label = { Text("Gericht") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Luft(6.dp)
                    // Typing an amount rescales the other fields. Text that is not a positive
                    // number, or a meal stored without an amount, leaves them unchanged.
                    OutlinedTextField(
                        value = mengeText,
                        onValueChange = { neu ->
                            mengeText = neu
                            val neueMenge = neu.toDoubleOrNull()
                            // Bei bekannter Menge die Werte anteilig mitziehen
                            if (m.mengeG > 0 && neueMenge != null && neueMenge > 0) {
                                // Scaling always starts from the meal's stored values, not the
                                // current field text, so manual edits to kcal or macros are
                                // overwritten on the next amount change. Example: `mengeG` 200,
                                // `kcal` 400, new amount 300 gives a factor of 1.5 and 600 kcal.
                                // `toInt` truncates, so 12.5 g protein × 1.5 = 18.75 becomes "18".
                                val faktor = neueMenge / m.mengeG
                                kcalText = (m.kcal * faktor).toInt().toString()
                                ewText = (m.eiweissG * faktor).toInt().toString()
                                khText = (m.kohlenhydrateG * faktor).toInt().toString()
                                fettText = (m.fettG * faktor).toInt().toString()
                            }
                        },
                        singleLine = true,
                        label = { Text("Menge (g)") },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    Luft(6.dp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = kcalText,
                            onValueChange = { kcalText = it },
                            singleLine = true,
                            label = { Text("kcal") },
                            modifier = Modifier.weight(1f),
                        )
                        OutlinedTextField(
                            value = ewText,
                            onValueChange = { ewText = it },
                            singleLine = true,
                            label = { Text("Eiweiss g") },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Luft(6.dp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = khText,
                            onValueChange = { khText = it },
                            singleLine = true,
                            label = { Text("KH g") },
                            modifier = Modifier.weight(1f),
                        )
                        OutlinedTextField(
                            value = fettText,
                            onValueChange = { fettText = it },
                            singleLine = true,
                            label = { Text("Fett g") },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Luft(6.dp)
                    Text(
                        "Mit Mengenangabe merkt sich dein PC die Werte je 100 g und trifft " +
                            "dieses Essen künftig von allein.",
                        color = zusatz.textLeise,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            },
        )
    }

    // The order of the items below is the screen order: nutrition card, capture buttons, status,
    // meals, refresh, suggestion, then the week plan.
    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { EssenNaehrwertKarte(standState, zusatz, modell) }
        item { EssenTellerButtonItem(snack, kamera) }
        item { EssenAktionenItem(snack, kamera, feier) }
        // The progress bar shows while a capture is running. The refresh button is disabled during
        // that time.
        if (stand.erfassungLaeuft) item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        // The status item appears only when the model has a message to show.
        if (stand.meldung.isNotBlank()) {
            item { EssenStandItem(zusatz, standState) }
        }
        item { Text("Mahlzeiten", style = MaterialTheme.typography.titleMedium) }
        if (mahlzeiten.isEmpty()) item { Text("Noch nichts eingetragen.") }
        // One row per meal. Each row gets the model and the correction holder, so tapping or
        // deleting a row happens without passing through this function.
        items(
            mahlzeiten.size,
            key = EssenItemsKey({ it.id }, mahlzeiten),
            contentType = EssenItemsContentType(EssenItemsNoContentType, mahlzeiten),
        ) { EssenItemsContent(mahlzeiten, modell, korrekturState)(this, it) }
        item {
            // Disabled while a capture runs, so `lade` cannot start during an analysis.
            OutlinedButton(
                onClick = { modell.lade() },
                enabled = !stand.erfassungLaeuft,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Aktualisieren") }
        }
        item { VorschlagAbschnitt(modell, standState)(this) }
        item { VorschlagInhalt(standState, zusatz)(this) }
        item { WochenplanAbschnitt(modell, standState)(this) }
        item {
            Column {
                // Plans made today (age 0) show no age line.
                if (stand.wochenplanAlterTage > 0) {
                    Text(
                        "vor ${stand.wochenplanAlterTage} Tagen erstellt",
                        color = zusatz.textLeise,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // Copied to a local value so the null check smart-casts. `stand.wochenplan` itself is a
        // property read that Kotlin cannot smart-cast.
        val plan = stand.wochenplan
        if (plan == null) {
            item { Text("Noch kein Wochenplan.") }
        } else {
            // The warning card starts at a plan age of seven days, so a plan exactly one week old
            // already gets it.
            if (stand.wochenplanAlterTage >= 7) {
                item { EssenWarnungKarte(standState, zusatz) }
            }
            // Day 0 of the plan is Monday (Zeit.wochentagIndex), as on Heute, so today's card is
            // highlighted and opened.
            items(
                plan.tage.size,
                key = EssenWochenplanKey({ i, _ -> i }, plan.tage),
                contentType = EssenWochenplanContentType(plan.tage),
            ) { EssenWochenplanItem(plan.tage)(this, it) }
            // The reasoning item appears when the plan has either hints or a justification.
            if (plan.hinweise.isNotEmpty() || plan.begruendung.isNotBlank()) {
                item { EssenBegruendungItem(plan, zusatz) }
            }
        }
        // Bottom spacing so the last card is not flush with the screen edge.
        item { Luft(16.dp) }
    }
}

/** Eine Karte pro Tag, Tippen klappt auf. Heute ist anfangs aufgeklappt. */
@Composable
internal fun WochenTagKarte(tag: WochenTag, heute: Boolean) {
    val zusatz = lokaleZusatzfarben.current
    // Keyed on the day's name and seeded from `heute` only once. If `heute` later changes for the
    // same day, the open state does not follow it.
    var offen by remember(tag.tag) { mutableStateOf(heute) }
    // The day total sums every planned meal, whether or not the card is expanded.
    val kcal = tag.mahlzeiten.sumOf { it.kcal }

    // The whole card toggles on tap. Today's card gets the primary colour, and other days pass
    // null.
    Karte(
        modifier = Modifier.clickable { offen = !offen },
        farbe = if (heute) MaterialTheme.colorScheme.primary else null,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                tag.tag + if (heute) " · heute" else "",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            Text("$kcal kcal", color = zusatz.textLeise, style = MaterialTheme.typography.labelMedium)
        }
        if (offen) {
            Luft(8.dp)
            tag.mahlzeiten.forEach { mahlzeit ->
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                    Text(
                        mahlzeit.zeit,
                        modifier = Modifier.padding(end = 8.dp),
                        color = zusatz.textLeise,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Column(Modifier.weight(1f)) {
                        Text(mahlzeit.name, style = MaterialTheme.typography.bodyMedium)
                        Text(
                            "${mahlzeit.kcal} kcal · ${mahlzeit.eiweissG.toInt()} g Eiweiß",
                            color = zusatz.textLeise,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }
}

// ── Alkohol ─────────────────────────────────────────────────────────────────

@Composable
private fun FeierDialog(beiFertig: (Map<EssenModell.Getraenk, Int>) -> Unit, beiAbbruch: () -> Unit) {
    val zusatz = lokaleZusatzfarben.current
    // A snapshot state map, so each count change recomposes the counts and the total. It starts
    // empty on every opening because it is remembered only within the dialog.
    val anzahl = remember { mutableStateMapOf<EssenModell.Getraenk, Int>() }
    // Drinks without an entry count as 0. Example: 2 × "Bier 0,5 l" and 1 × "Shot 4 cl" give 2·215
    // + 90 = 520 kcal.
    val summe = GETRAENKE.sumOf { (anzahl[it] ?: 0) * it.kcal }

    AlertDialog(
        onDismissRequest = beiAbbruch,
        confirmButton = {
            Button(onClick = { beiFertig(anzahl.toMap()) }, enabled = summe > 0) { Text("Eintragen") }
        },
        dismissButton = { TextButton(onClick = beiAbbruch) { Text("Abbrechen") } },
        title = { Text("Was hattest du?") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "Feiern macht Spaß und gehört dazu. Trag ein, was du hattest — dann stimmt die Bilanz, und gut ist.",
                    color = zusatz.textLeise,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Luft(10.dp)
                GETRAENKE.forEach { getraenk ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(getraenk.name, style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "${getraenk.kcal} kcal",
                                color = zusatz.textLeise,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // Clamped at zero, but the entry is still written. A drink reduced back to
                        // 0 therefore stays in the map passed to `beiFertig` with a count of 0.
                        TextButton(onClick = {
                            anzahl[getraenk] = ((anzahl[getraenk] ?: 0) - 1).coerceAtLeast(0)
                        }) { Text("−") }
                        Text((anzahl[getraenk] ?: 0).toString(), style = MaterialTheme.typography.titleMedium)
                        TextButton(onClick = {
                            anzahl[getraenk] = (anzahl[getraenk] ?: 0) + 1
                        }) { Text("+") }
                    }
                }
                Luft(6.dp)
                Text("Zusammen: $summe kcal", style = MaterialTheme.typography.titleMedium)
            }
        },
    )
}

/**
 * Shows one macro as whole grams against its goal, plus a bar. The fraction is `ist / ziel`
 * unclamped, so 150 of 100 g passes 1.5. A goal of 0 or less passes 0 instead of dividing by zero.
 */
@Composable
internal fun Makro(name: String, ist: Double, ziel: Double, farbe: Color) {
    val zusatz = lokaleZusatzfarben.current
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(name, style = MaterialTheme.typography.labelMedium)
            Text(
                "${ist.toInt()} / ${ziel.toInt()} g",
                color = zusatz.textLeise,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Luft(4.dp)
        Balken(if (ziel > 0) (ist / ziel).toFloat() else 0f, farbe)
    }
}

// ── Eine Mahlzeit (Tippen = korrigieren) ────────────────────────────────────

@Composable
internal fun MahlzeitZeile(m: Mahlzeit, beiLoeschen: () -> Unit, beiTipp: () -> Unit) {
    val zusatz = lokaleZusatzfarben.current
    Karte(innen = PaddingValues(14.dp)) {
        // Only the text column and its row are tappable for correction. The delete button inside
        // the row handles its own click and calls `beiLoeschen` instead.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = beiTipp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(Zeit.uhrzeitVon(m.ts), color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall)
                // The amount is appended only when known (greater than 0) and is truncated to
                // whole grams.
                Text(
                    m.gericht + if (m.mengeG > 0) " · ${m.mengeG.toInt()} g" else "",
                    style = MaterialTheme.typography.titleMedium,
                )
                Luft(4.dp)
                // All macro values are truncated with `toInt`, so 12.9 g is shown as 12 g.
                Text(
                    "${m.kcal} kcal · ${m.eiweissG.toInt()} g Eiweiß · " +
                        "${m.kohlenhydrateG.toInt()} g KH · ${m.fettG.toInt()} g Fett",
                    color = zusatz.textLeise,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The ingredient line is omitted when the meal has no components text.
                if (m.bestandteile.isNotBlank()) {
                    Luft(4.dp)
                    Text(m.bestandteile, color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall)
                }
            }
            IconButton(onClick = beiLoeschen) { MahlzeitZeileCloseIcon(zusatz)() }
        }
    }
}
