/*
 * Lets the user prove one duty by photo, or on word of honour when the PC is offline. The screen
 * moves through camera, food question, offline choice, waiting and result, all held in zustand. On
 * start the duty is loaded by id; if the device cannot judge it and a PC is configured, the PC's
 * reachability decides whether the camera or the offline choice comes first. A photo goes through
 * reicheEin, which shows the device's verdict at once or polls the database for the PC's verdict.
 * All state is remembered Compose state, so it survives recomposition but is lost when the screen
 * leaves composition.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.BeweisStand
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.enforce.Benachrichtigung
import com.dravivel.vorsatz.enforce.Planer
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.proof.BeweisAblauf
import com.dravivel.vorsatz.proof.BeweisKamera
import com.dravivel.vorsatz.proof.GeraeteUrteil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BeweisScreen(ritualId: Long, beiFertig: () -> Unit) {
    val context = LocalContext.current
    // Remembered so one store and one submission flow serve every recomposition, instead of a new
    // one being created on each redraw.
    val speicher = remember { Speicher(context) }
    val ablauf = remember { BeweisAblauf(context) }
    val scope = rememberCoroutineScope()
    val zusatzfarben = lokaleZusatzfarben.current

    var ritual by remember { mutableStateOf<Ritual?>(null) }
    var zustand by remember { mutableStateOf(Zustand.KAMERA) }
    var meldung by remember { mutableStateOf("") }
    // Holds the photo bytes and the rotation from the camera, but only between taking a food photo
    // and answering the question dialog.
    var foto by remember { mutableStateOf<Pair<ByteArray, Int>?>(null) }
    var notiz by remember { mutableStateOf("") }
    // True only after the device rejected a photo; it makes the result screen offer a retry
    // button.
    var nochmalErlaubt by remember { mutableStateOf(false) }

    // Switches to the waiting view before the coroutine starts, so the camera is gone while the
    // submission runs.
    fun reicheEin(r: Ritual, daten: ByteArray, drehung: Int, text: String) {
        zustand = Zustand.WARTET
        // Cleared so a retry button from an earlier rejection does not carry over into this
        // submission's result.
        nochmalErlaubt = false
        scope.launch {
            // Entweder urteilt das Handy sofort, oder es wird auf das Urteil des PCs gewartet.
            val ergebnis = ablauf.einreichenMitUrteil(r, daten, drehung, text)
            val beweisId = ergebnis.id
            // Asks the scheduler to check proofs right away, whether or not the device has already
            // judged this one.
            Planer.jetztBeweisePruefen(context)
            val urteil = ergebnis.urteil
            // A non-null verdict means the device judged itself; on rejection the photo stays
            // queued for the PC and a new photo is offered.
            if (urteil != null) {
                meldung = if (urteil.erfuellt)
                    "Angenommen. ${urteil.gesehen}\n\nDer PC prüft später nach."
                else
                    "${urteil.begruendung}\n\nDas Foto bleibt für den PC in der Warteschlange — oder du machst gleich ein besseres."
                nochmalErlaubt = !urteil.erfuellt
                zustand = Zustand.ERGEBNIS
                return@launch
            }
            // Stays true until a stored verdict has been seen, so the timeout message below is
            // shown only when none arrived.
            var offen = true
            // Polls at most 30 times with 1500 ms pauses, i.e. about 45 seconds; a proof whose
            // stand has left WARTET carries the PC's verdict.
            repeat(30) {
                delay(1500)
                val b = speicher.db.beweise().nach(beweisId)
                if (b != null && b.stand != BeweisStand.WARTET) {
                    meldung = if (b.stand == BeweisStand.BESTANDEN)
                        "Angenommen. ${b.gesehen}"
                    else
                        "Abgelehnt. ${b.urteil}"
                    zustand = Zustand.ERGEBNIS
                    offen = false
                }
            }
            // The state check keeps the timeout message from replacing a screen that is no longer
            // waiting.
            if (offen && zustand == Zustand.WARTET) {
                meldung = "Der PC hat noch nicht geantwortet. Das Foto bleibt in der Warteschlange und wird abgenommen, sobald er erreichbar ist."
                zustand = Zustand.ERGEBNIS
            }
        }
    }

    // Ehrenwort: sofort erledigt, aber nur die Hälfte der Punkte.
    fun aufEhrenwort(r: Ritual) {
        scope.launch {
            // Marks the duty done with a multiplier of 0.5, so it counts at once but for half the
            // points of a photo proof.
            speicher.erledige(r, multiplikator = 0.5)
            // Withdraws this duty's notification, since it no longer needs doing.
            Benachrichtigung.nimmZurueck(context, r.id)
            // Nur eine offene Sperre dieser Pflicht abnehmen — andere offene Sperren bleiben.
            speicher.offeneSperreEinmal()?.let {
                // The lock is closed with ausstieg = false only when the single open lock returned
                // belongs to this duty.
                if (it.ritualId == r.id) speicher.sperreSchliessen(ausstieg = false)
            }
            meldung = "Auf Ehrenwort erledigt — halbe Punkte. Mit Foto gibt es das nächste Mal die vollen."
            zustand = Zustand.ERGEBNIS
        }
    }

    // Keyed on ritualId, so the load and the reachability check run again if a different duty id
    // is passed in.
    LaunchedEffect(ritualId) {
        val r = speicher.db.rituale().nach(ritualId)
        ritual = r
        // A deleted duty goes straight to the result screen; the camera never opens without a
        // duty.
        if (r == null) {
            meldung = "Diese Pflicht gibt es nicht mehr."
            zustand = Zustand.ERGEBNIS
            return@LaunchedEffect
        }
        // Kann das Gerät nicht selbst urteilen, vorab prüfen, ob der PC erreichbar ist.
        val geraetUrteilt = GeraeteUrteil.konzepteFuer(r) != null
        val einstellungen = speicher.einstellungen.jetzt()
        // Without a configured PC there is no reachability check, and the screen stays on the
        // camera. A photo submitted while the check runs keeps its screen.
        if (!geraetUrteilt && einstellungen.pcEingerichtet) {
            // The state check means a user who already took a photo while the check ran keeps
            // their screen instead of being sent to the offline choice.
            if (!PcClient(einstellungen).erreichbar() && zustand == Zustand.KAMERA) zustand = Zustand.OFFLINE
        }
    }

    // Copied into a local value so the nullable duty can be smart-cast in the branches below.
    val r = ritual
    when (zustand) {
        Zustand.KAMERA -> {
            // Nothing is drawn until the duty has loaded.
            if (r != null) {
                // The shown task falls back to the duty's title when its proof instruction is
                // blank.
                BeweisKamera(
                    auftrag = r.beweisAuftrag.ifBlank { r.titel },
                    schliessen = beiFertig,
                    abgesendet = { daten, drehung ->
                        if (r.bereich == Bereich.ESSEN) {
                            // Beim Essen wird vor dem Einreichen nach einer kurzen Beschreibung gefragt.
                            notiz = ""
                            // The photo is kept so the question dialog can submit it together with
                            // the note.
                            foto = daten to drehung
                            zustand = Zustand.FRAGE
                        } else {
                            reicheEin(r, daten, drehung, "")
                        }
                    }
                )
            }
        }

        Zustand.FRAGE -> {
            val f = foto
            // The dialog's r!! relies on FRAGE being entered only from the camera branch, which
            // runs only with a loaded duty.
            if (f != null) {
                // An empty onDismissRequest means back or a tap outside does nothing; only the two
                // buttons leave the dialog.
                AlertDialog(
                    onDismissRequest = { },
                    title = { Text("Das ist kein Urteil über deinen Ernährungsplan.") },
                    text = {
                        Column {
                            Text(
                                "Eine kurze Beschreibung hilft bei der Auswertung — du kannst sie auch leer lassen.",
                                color = zusatzfarben.textLeise,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Luft(10.dp)
                            OutlinedTextField(
                                value = notiz,
                                onValueChange = { notiz = it },
                                label = { Text("Was ist es, wo hast du es gekauft? (freiwillig)") },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    },
                    confirmButton = {
                        Button(onClick = {
                            reicheEin(r!!, f.first, f.second, notiz.trim())
                            foto = null
                        }) { Text("Foto einreichen") }
                    },
                    dismissButton = {
                        TextButton(onClick = {
                            foto = null
                            zustand = Zustand.KAMERA
                        }) { Text("Neu fotografieren") }
                    }
                )
            }
        }

        // Entered only from the start check, when the device cannot judge and the configured PC
        // did not answer.
        Zustand.OFFLINE -> {
            Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "Dein PC ist gerade nicht erreichbar.",
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
                Luft(8.dp)
                Text(
                    "Du kannst trotzdem fotografieren — geprüft wird, sobald der PC wieder da ist. " +
                        "Oder du gibst dein Ehrenwort: sofort erledigt, aber nur halbe Punkte.",
                    color = zusatzfarben.textLeise,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
                Luft(24.dp)
                // Going to the camera anyway still submits through reicheEin; the result then
                // comes from the device or from the PC later.
                Button(
                    onClick = { zustand = Zustand.KAMERA },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Ich mache trotzdem ein Foto") }
                Luft(8.dp)
                // Word of honour does nothing while the duty is null, so no half points are booked
                // without a duty.
                OutlinedButton(
                    onClick = {
                        if (r != null) aufEhrenwort(r)
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Auf mein Ehrenwort") }
                Luft(8.dp)
                TextButton(onClick = beiFertig, modifier = Modifier.fillMaxWidth()) {
                    Text("Später versuchen")
                }
            }
        }

        // Shown while reicheEin runs; its coroutine updates zustand to the result when a verdict
        // or the timeout arrives.
        Zustand.WARTET -> {
            Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Luft(20.dp)
                Text(
                    "Der Beweis wird geprüft.",
                    style = MaterialTheme.typography.titleMedium
                )
                Luft(6.dp)
                Text(
                    "Das Foto liegt verschlüsselt auf dem Handy und geht nur an deinen eigenen PC.",
                    color = zusatzfarben.textLeise,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
                Luft(24.dp)
                // Leaving the screen removes it from composition, which cancels the scope's
                // coroutines and ends the polling for this view.
                TextButton(onClick = beiFertig, modifier = Modifier.fillMaxWidth()) {
                    Text("In den Hintergrund")
                }
            }
        }

        // Shows whatever message the last path set: device verdict, PC verdict, timeout, missing
        // duty or word of honour.
        Zustand.ERGEBNIS -> {
            Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    meldung,
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
                Luft(20.dp)
                // The retry button appears only after a device rejection and clears the flag so it
                // is not shown again after the next result.
                if (nochmalErlaubt) {
                    Button(
                        onClick = { nochmalErlaubt = false; zustand = Zustand.KAMERA },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Nochmal fotografieren") }
                    Luft(8.dp)
                }
                // Every path ends through beiFertig; the screen itself never leaves on its own.
                TextButton(onClick = beiFertig, modifier = Modifier.fillMaxWidth()) {
                    Text("Zurück")
                }
            }
        }
    }
}
