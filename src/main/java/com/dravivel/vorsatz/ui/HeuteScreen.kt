/*
 * Composes the Today screen as one LazyColumn driven by HeuteModell's state flow. The flow is
 * collected once at the top. The snapshot st decides which items are added, while the State object
 * itself goes to item composables that read it when they compose. Every item has a fixed string
 * key, and duty rows use their ritual id, so rows keep their identity when hints appear or vanish.
 * PflichtKarte draws one duty with its buttons, RingKarte draws the progress ring and the totals,
 * and HeuteScreenWarnungInhalt draws the unreachable-PC notice with a retry. Navigation leaves
 * through beiBeweis and beiEssen.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.BeweisArt
import com.dravivel.vorsatz.data.Pflicht
import com.dravivel.vorsatz.data.Zeit

/**
 * Der Tag auf einen Blick: Hinweise, der Tagesring, die Pflichten von heute, offene Beweise,
 * Fälliges, Wasser und der Essensplan. [beiBeweis] bekommt die Ritual-Id, [beiEssen] führt zum Essen.
 */
@Composable
fun HeuteScreen(
    modell: HeuteModell = viewModel(),
    beiBeweis: (Long) -> Unit,
    beiEssen: () -> Unit,
) {
    // collectAsState yields a State. Below, st is this composition's snapshot, whereas items that
    // receive stand read its current value when they compose.
    val stand = modell.stand.collectAsState()
    val zusatz = lokaleZusatzfarben.current
    val st = stand.value

    // Sobald die Einstellungen geladen sind: antwortet der eingerichtete PC?
    LaunchedEffect(st.einstellungen.pcEingerichtet) {
        // The effect restarts whenever pcEingerichtet changes, so the check runs when it turns
        // true and again after any switch off and back on; while it is false nothing runs.
        if (st.einstellungen.pcEingerichtet) modell.pruefeVerbindung()
    }

    LazyColumn(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The update item exists only while neueVersion is non-null.
        st.neueVersion?.let { neu -> item(key = "update") { HeuteScreenUpdateItem(neu, zusatz) } }
        // Added on every composition with no condition.
        item(key = "fehlend") { HeuteScreenFehlendItem(zusatz) }
        // Vor dem ersten Laden sind die Einstellungen noch leer, der Hinweis käme zu früh.
        if (!st.laedt && !st.einstellungen.pcEingerichtet) {
            item(key = "fehler") { HeuteScreenFehlerItem(zusatz)(this) }
        }
        // pcErreichbar is compared with false on purpose, so a null value shows no warning and
        // only a reported false does.
        if (st.einstellungen.pcEingerichtet && st.pcErreichbar == false) {
            item(key = "warnung") { HeuteScreenWarnungItem(zusatz, modell, stand)(this) }
        }
        item(key = "ring") { HeuteScreenRingItem(stand, beiEssen) }

        item(key = "pflichten") { Abschnitt("Pflichten heute") }
        // The empty hint waits for loading to finish, so an empty list during a load does not
        // announce a free day.
        if (!st.laedt && st.pflichten.isEmpty()) {
            item(key = "keine") { Leerhinweis("Heute steht keine Pflicht an.") }
        }
        val pflichten = st.pflichten
        // Each duty row's key is its ritual id, so ids must be unique among today's duties, and
        // the cast expects every element to be a Pflicht.
        items(
            count = pflichten.size,
            key = HeuteScreenItemsKey({ (it as Pflicht).ritual.id }, pflichten),
            contentType = HeuteScreenItemsType(HeuteScreenItemsNoType, pflichten),
        ) { i -> PflichtKarte(pflichten[i], zusatz, modell, beiBeweis, beiEssen) }

        // Only a positive count of open proofs adds this card.
        if (st.offeneBeweise > 0) {
            item(key = "beweise") { Karte { HeuteScreenBeweiseContent(zusatz, modell, stand) } }
        }
        // The heading and its card are added together whenever either list has entries.
        if (st.praeparateFaellig.isNotEmpty() || st.aufgabenHeute.isNotEmpty()) {
            item(key = "faellig") { Abschnitt("Heute fällig") }
            item(key = "faelligKarte") {
                Karte {
                    for (name in st.praeparateFaellig) {
                        Text("Einnehmen: $name", style = MaterialTheme.typography.bodyMedium)
                    }
                    for (a in st.aufgabenHeute) {
                        // A task without faelligTs shows only its title; one with a due time gets
                        // " · bis " plus that time.
                        Text(
                            a.titel + (a.faelligTs?.let { " · bis ${Zeit.uhrzeitVon(it)}" } ?: ""),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
        item(key = "wasser") {
            Karte {
                // A goal of zero or less switches to a plain daily total and hides the bar, which
                // also keeps the division below from running with a zero goal.
                val ziel = st.einstellungen.wasserZielMl
                Text("Wasser", style = MaterialTheme.typography.titleMedium)
                Text(
                    if (ziel > 0) "${st.wasserMl} von $ziel ml" else "${st.wasserMl} ml heute",
                    style = MaterialTheme.typography.bodyMedium, color = zusatz.textLeise,
                )
                if (ziel > 0) {
                    Luft(8.dp)
                    // For example, 750 of 2000 ml gives a factor of 0.375. Once the goal is passed
                    // the factor rises above 1 (2500/2000 = 1.25), because nothing here caps it.
                    Balken(faktor = st.wasserMl.toFloat() / ziel, farbe = zusatz.fuer(Bereich.WASSER))
                }
                Luft(8.dp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each button adds a fixed amount through wasserNachtragen: 200, 300 or 500
                    // ml.
                    listOf(200, 300, 500).forEach { ml ->
                        OutlinedButton(onClick = { modell.wasserNachtragen(ml) }) { Text("+$ml ml") }
                    }
                }
            }
        }
        // The meal-plan heading and card appear only when today's plan has entries, and the card
        // reads stand when it composes.
        if (st.wochenplanHeute.isNotEmpty()) {
            item(key = "essen") { Abschnitt("Essensplan heute") }
            item(key = "essenKarte") { HeuteScreenEssenItem(beiEssen, stand, zusatz)(this) }
        }
        // A closing spacer, so the last card does not sit flush at the bottom.
        item(key = "ende") { Luft(16.dp) }
    }
}

/** Eine Pflicht von heute: Titel, Uhrzeit und Stand, offen dazu Beweis und Abhaken. */
@Composable
private fun PflichtKarte(
    p: Pflicht,
    zusatz: Zusatzfarben,
    modell: HeuteModell,
    beiBeweis: (Long) -> Unit,
    beiEssen: () -> Unit,
) {
    val r = p.ritual
    // Overdue duties take their card colour from stufenfarbe for their stufe, with the warning
    // colour passed along. All other duties pass null.
    Karte(farbe = if (p.ueberfaellig) zusatz.stufenfarbe(p.stufe, zusatz.warnung) else null) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(r.titel, style = MaterialTheme.typography.titleMedium)
                Text(
                    Zeit.uhrzeit(r.uhrzeit) + " · " + when (p.log?.ausgang) {
                        Ausgang.ERLEDIGT -> "erledigt"
                        Ausgang.VERPASST -> "verpasst"
                        Ausgang.AUSGESTIEGEN -> "Notausgang"
                        null -> if (p.ueberfaellig) "überfällig seit ${Zeit.verzug(p.verzugMin)}" else "offen"
                    },
                    style = MaterialTheme.typography.bodySmall, color = zusatz.textLeise,
                )
            }
            // The label shows what the duty is worth, for example "+10", in its area's colour.
            Etikett("+${r.punkte}", zusatz.fuer(r.bereich))
        }
        if (p.ueberfaellig) {
            Luft(8.dp)
            // The level display appears only for overdue duties and is measured against the
            // ritual's maxStufe.
            Stufenanzeige(stufe = p.stufe, max = r.maxStufe)
        }
        // Nur offene Pflichten lassen sich abhaken oder belegen.
        if (p.log == null) {
            Luft(8.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The proof button exists only for rituals that need a photo.
                if (r.beweisArt == BeweisArt.FOTO) {
                    // remember keyed on p and beiBeweis keeps one click handler across
                    // recompositions until either of them changes.
                    Button(onClick = remember(p, beiBeweis) { HeuteScreenBeweisAktion(beiBeweis, p) }) {
                        Text("Beweis")
                    }
                }
                // This button shows for every area; only its label changes, reading "Essen
                // erfassen" for food duties.
                OutlinedButton(onClick = remember(p, beiEssen, modell) { HeuteScreenEssenAktion(p, beiEssen, modell) }) {
                    Text(if (r.bereich == Bereich.ESSEN) "Essen erfassen" else "Erledigt")
                }
            }
        }
    }
}

/** Der Tagesring: erledigte Pflichten; darunter Punkte, Level, Serie und die Tageswerte. */
@Composable
fun RingKarte(stand: HeuteStand, beiEssen: () -> Unit) {
    val zusatz = lokaleZusatzfarben.current
    // Example: 3 of 4 duties done gives a factor of 0.75, while an empty list gives 0 instead of
    // the NaN that 0/0 would produce.
    val erledigt = stand.pflichten.count { it.erledigt }
    // Ohne Pflichten bleibt der Ring leer.
    val faktor = if (stand.pflichten.isEmpty()) 0f else erledigt.toFloat() / stand.pflichten.size
    Karte {
        Ring(faktor = faktor, farbe = MaterialTheme.colorScheme.primary, modifier = Modifier.fillMaxWidth()) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("$erledigt/${stand.pflichten.size}", style = MaterialTheme.typography.headlineMedium)
                Text("Pflichten", style = MaterialTheme.typography.labelSmall, color = zusatz.textLeise)
            }
        }
        Luft()
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Kennzahl(wert = "${stand.punkte}", beschriftung = "Punkte")
            Kennzahl(wert = "${stand.level}", beschriftung = "Level")
            Kennzahl(wert = "${stand.serie}", beschriftung = "Tage Serie")
        }
        Luft()
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            val kcalZiel = stand.einstellungen.kcalZiel
            // Tapping the kcal figure calls beiEssen. A kcal goal above zero turns the label into
            // "von <goal> kcal".
            Kennzahl(
                wert = "${stand.essen.kcal}",
                beschriftung = if (kcalZiel > 0) "von $kcalZiel kcal" else "kcal",
                modifier = Modifier.clickable { beiEssen() },
            )
            // A negative step count shows a dash instead of a number.
            Kennzahl(wert = if (stand.schritte < 0) "–" else "${stand.schritte}", beschriftung = "Schritte")
            // This week's training count over the planned days, for example "2/3".
            Kennzahl(wert = "${stand.trainingsWoche}/${stand.trainingsPlanTage}", beschriftung = "Training Woche")
            // -1 = Spielzeit aus.
            if (stand.spassUebrigMin >= 0) {
                Kennzahl(wert = "${stand.spassUebrigMin} min", beschriftung = "Spielzeit frei")
            }
        }
    }
}

/** Der PC ist eingerichtet, antwortet aber nicht: erneut nachsehen lassen. */
@Composable
internal fun ColumnScope.HeuteScreenWarnungInhalt(
    zusatz: Zusatzfarben,
    modell: HeuteModell,
    stand: State<HeuteStand>,
) {
    Text("Der PC antwortet nicht.", style = MaterialTheme.typography.titleMedium)
    // stand.value is read as this composes, so the proof count follows the latest state.
    Text(
        "${stand.value.offeneBeweise} Beweise und die Pläne warten, bis er wieder erreichbar ist.",
        style = MaterialTheme.typography.bodyMedium, color = zusatz.textLeise,
    )
    // The inner lambda is remembered per modell, so the button keeps the same callback until the
    // model changes.
    TextButton(onClick = remember(modell) { { modell.pruefeVerbindung() } }) {
        Text("Erneut prüfen")
    }
}
