/*
 * Builds the sections and cards of the friends screen as stateless composables that read
 * FreundeStand and send every action to FreundeModell. Text the user types belongs to the caller,
 * which passes in a value and a change callback. The one exception is the poke draft in
 * FreundeKarteInhalt, which each card remembers for itself. Buttons that start model actions such
 * as setting a nickname, requesting a friend or syncing are disabled while stand.laedt is true, so
 * they cannot be tapped again until the running load ends. The four Bereich functions only wrap
 * Abschnitt with a fixed heading.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Freund
import com.dravivel.vorsatz.game.Punkte
import com.dravivel.vorsatz.net.ProfilZeile
import com.dravivel.vorsatz.net.StupsZeile

// Die Abschnitte und Karten des Freunde-Bildschirms.

@Composable
fun StupsBereich() = Abschnitt("Stupser")

/**
 * A fixed heading, like its neighbours; these carry no state and take no parameters.
 */
@Composable
fun nameVergebenBereich() = Abschnitt("Dein Nickname")

@Composable
fun freundeBereich() = Abschnitt("Freunde")

@Composable
fun anfragenBereich() = Abschnitt("Anfragen an dich")

/** Ohne Nickname kein Konto-Profil: hier wird er vergeben. */
@Composable
fun nameEingabe(
    zusatz: Zusatzfarben,
    nickname: String,
    aendern: (String) -> Unit,
    modell: FreundeModell,
    stand: FreundeStand,
) {
    // Everything in this form sits in one Karte, so the hint, the field and the button stack
    // vertically with 8dp gaps.
    Karte {
        Text(
            "Unter diesem Namen finden dich deine Freunde. Nicknames beachten Groß-/Kleinschreibung.",
            color = zusatz.textLeise,
            style = MaterialTheme.typography.bodyMedium,
        )
        Luft(8.dp)
        OutlinedTextField(
            value = nickname,
            onValueChange = aendern,
            label = { Text("Nickname") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Luft(8.dp)
        // The button needs a non-blank nickname and no running load. The click passes the nickname
        // exactly as typed, because nothing here trims it.
        Button(onClick = { modell.setzeNickname(nickname) }, enabled = nickname.isNotBlank() && !stand.laedt) {
            Text("Namen vergeben")
        }
    }
}

/** Einen Freund über seinen Nickname anfragen. */
@Composable
fun freundSuche(modell: FreundeModell, suche: String, aendern: (String) -> Unit, stand: FreundeStand) {
    Karte {
        OutlinedTextField(
            value = suche,
            onValueChange = aendern,
            label = { Text("Nickname eines Freundes") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Luft(8.dp)
        // Same rule as the nickname form: blank text or a running load disables the button, and
        // the search text goes to freundAnfragen untrimmed.
        Button(onClick = { modell.freundAnfragen(suche) }, enabled = suche.isNotBlank() && !stand.laedt) {
            Text("Anfragen")
        }
    }
}

/** Rangliste mit dem Konto abgleichen. */
@Composable
fun FreundeScreenAktionenKarte(modell: FreundeModell, zusatz: Zusatzfarben, stand: FreundeStand) {
    Karte {
        Text("Rangliste", style = MaterialTheme.typography.titleMedium)
        Text(
            "Punkte, Level und Serie gehen an deine Freunde, ihre kommen zurück.",
            color = zusatz.textLeise,
            style = MaterialTheme.typography.bodyMedium,
        )
        Luft(8.dp)
        // The one laedt flag both disables the button and swaps its label, so during a sync the
        // user sees "Gleicht ab ..." on a button that cannot be pressed.
        Button(onClick = { modell.abgleichen() }, enabled = !stand.laedt) {
            Text(if (stand.laedt) "Gleicht ab ..." else "Jetzt abgleichen")
        }
    }
}

/** Schalter: Freunde sehen, wenn Pflichten liegen bleiben. */
@Composable
fun FreundeScreenVerwaltungKarte(modell: FreundeModell, stand: FreundeStand) {
    Karte {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text column all the width the switch leaves, which keeps the
            // switch at the right edge.
            Column(Modifier.weight(1f)) {
                Text("Eskalation an Freunde", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Verpasste Pflichten der letzten Tage sehen dann auch deine Freunde.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The switch is controlled: it shows stand.eskalation and only asks the model for a
            // change, so it flips on screen only when the model's state carries the new value.
            Switch(checked = stand.eskalation, onCheckedChange = { modell.setzeEskalation(it) })
        }
    }
}

/** Fehler oder Rückmeldung der letzten Aktion. */
@Composable
fun meldungKarte(zusatz: Zusatzfarben, stand: FreundeStand) {
    // This card does not decide whether it appears. It shows stand.fehler in the warning colour
    // every time it is called.
    Karte(farbe = zusatz.warnung) {
        Text(stand.fehler, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Ein Stups an mich, mit Abhaken. */
@Composable
fun ColumnScope.FreundeStupsInhalt(zeile: StupsZeile, modell: FreundeModell) {
    Text(zeile.text, style = MaterialTheme.typography.bodyMedium)
    // Only the poke's id goes to stupsGelesen; the text is display only.
    TextButton(onClick = { modell.stupsGelesen(zeile.id) }) { Text("Gelesen") }
}

/** Eine offene Freundschaftsanfrage. */
@Composable
fun ColumnScope.FreundeProfilInhalt(zeile: ProfilZeile, modell: FreundeModell) {
    Text(zeile.nickname, style = MaterialTheme.typography.titleMedium)
    // Level and points of the person asking, for example level 4 and 120 points give "Level 4 ·
    // 120 Punkte".
    Text("Level ${zeile.level} · ${zeile.punkte} Punkte", style = MaterialTheme.typography.bodyMedium)
    Luft(8.dp)
    // Accepting sends only the request's id, and this card offers no other answer.
    Button(onClick = { modell.annehmen(zeile.id) }) { Text("Annehmen") }
}

/** Ein Platz der Rangliste; andere lassen sich anstupsen. */
@Composable
fun ColumnScope.FreundeKarteInhalt(freund: Freund, zusatz: Zusatzfarben, modell: FreundeModell) {
    // The rank place comes first: platz 3 makes the line start with "3. " followed by the
    // nickname.
    Text("${freund.platz}. ${freund.nickname}", style = MaterialTheme.typography.titleMedium)
    // The rank label comes from Punkte.rang for the friend's level and sits between the level and
    // the streak.
    Text(
        "${freund.punkte} Punkte · Level ${freund.level} · ${Punkte.rang(freund.level)} · ${freund.streak} Tage Serie",
        color = zusatz.textLeise,
        style = MaterialTheme.typography.bodyMedium,
    )
    // The missed-duties line appears only when haenger is above zero, and it uses the warning
    // colour.
    if (freund.haenger > 0) {
        Text("${freund.haenger} Pflichten verpasst", color = zusatz.warnung, style = MaterialTheme.typography.labelSmall)
    }
    // The own row returns early, so it gets no poke field or button. Because the return comes
    // before remember, the draft state exists only on other people's rows.
    if (freund.ichSelbst) return
    // Each card keeps its own draft, and the draft lives only while this card stays composed.
    var text by remember { mutableStateOf("") }
    Luft(8.dp)
    OutlinedTextField(
        value = text,
        onValueChange = { text = it },
        label = { Text("Stups (bis 200 Zeichen)") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    // The text goes to stupsSenden as typed, and the field clears right after the call returns.
    TextButton(onClick = { modell.stupsSenden(freund, text); text = "" }) { Text("Anstupsen") }
}
