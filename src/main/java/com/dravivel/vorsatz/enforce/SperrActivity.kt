/*
 * Shows a full-screen lock that keeps coming back to the front while Wachdienst.gesperrt is true,
 * and closes only when the open lock from Speicher disappears or the user confirms the emergency
 * exit. SperrActivity sets window flags, swallows Back and restarts itself through starte from
 * onUserLeaveHint and onStop; starte skips repeated launches within 400 ms unless sofort is set.
 * Sperrbildschirm observes speicher.offeneSperre(): a null value shows a spinner, and a present
 * lock shows the task, the elapsed minutes and the level. A photo proof goes through BeweisAblauf,
 * either judged on the device when the lock has a ritual, or queued and then polled in the
 * database for up to 90 seconds. Calling beiEnde runs finish(), which is the only way the screen
 * closes.
 */
package com.dravivel.vorsatz.enforce

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import com.dravivel.vorsatz.data.BeweisStand
import com.dravivel.vorsatz.data.EinstellungenSpeicher
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.proof.BeweisAblauf
import com.dravivel.vorsatz.proof.BeweisKamera
import com.dravivel.vorsatz.ui.Aufbau
import com.dravivel.vorsatz.ui.Design
import com.dravivel.vorsatz.ui.Stufenanzeige
import com.dravivel.vorsatz.ui.VorsatzTheme
import com.dravivel.vorsatz.ui.lokaleZusatzfarben
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Die Sperre.
 *
 * Lässt sich nicht mit Zurück verlassen und kommt wieder nach vorn,
 * solange der Wächter gesperrt hält.
 */
class SperrActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setShowWhenLocked and setTurnScreenOn exist only from API 27 (O_MR1); older versions get
        // the same effect from the deprecated window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }
        // Applies on every version, so the display does not time out while the lock is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Zurück tut nichts.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Back is swallowed while this activity is shown. finish() via beiEnde is the
                // way out.
                override fun handleOnBackPressed() = Unit
            },
        )

        val speicher = EinstellungenSpeicher(this)
        setContent {
            // Erscheinungsbild aus den Einstellungen übernehmen.
            val e by speicher.strom.collectAsState(initial = null)
            // collectAsState starts with null, so the first frames use the defaults "SYSTEM" and
            // "WEICH" until the stored settings arrive.
            VorsatzTheme(
                design = Design.von(e?.design ?: "SYSTEM"),
                aufbau = Aufbau.von(e?.aufbau ?: "WEICH"),
            ) {
                // finish() is passed in as beiEnde, so the composable decides when the activity
                // ends without holding a reference to it.
                Sperrbildschirm(beiEnde = { finish() })
            }
        }
    }

    /** Holt die Sperre zurück, wenn sie verlassen wird, solange gesperrt ist. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // sofort is not set here, so this launch is skipped if another launch happened less than
        // 400 ms earlier.
        if (Wachdienst.gesperrt) starte(this)
    }

    /**
     * Verschwindet die Sperre aus dem Blick, ohne beendet zu werden, und ist
     * noch gesperrt, wird sie sofort neu gestartet.
     */
    override fun onStop() {
        super.onStop()
        // isFinishing excludes the stop that follows finish(); without that check, a finish()
        // called while still locked would reopen the lock at once.
        if (!isFinishing && Wachdienst.gesperrt) starte(this, sofort = true)
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance and every caller of
         * starte. Its value is SystemClock.elapsedRealtime in milliseconds, which wall-clock
         * changes do not affect.
         */
        private var letzterStart: Long = 0L

        /**
         * Öffnet die Sperre oder bringt sie nach vorn.
         *
         * @param sofort `true` überspringt den Schutz gegen doppelte Starts
         * innerhalb von 400 ms.
         */
        fun starte(context: Context, sofort: Boolean = false) {
            val jetzt = SystemClock.elapsedRealtime()
            // Example: a launch at 10 000 ms followed by a call at 10 300 ms gives a difference of
            // 300 < 400, so the call returns without updating letzterStart. A call at 10 450 ms
            // launches.
            if (!sofort && jetzt - letzterStart < 400L) return
            letzterStart = jetzt
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as a
            // service calling starte.
            context.startActivity(
                Intent(context, SperrActivity::class.java)
                    .addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            // Holt eine vorhandene Sperre nach vorn statt sie zu stapeln.
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            // Ohne Übergangsanimation.
                            Intent.FLAG_ACTIVITY_NO_ANIMATION,
                    ),
            )
        }
    }
}

/**
 * Der Sperrbildschirm.
 *
 * Raus geht es mit einem Beweis, dass die Aufgabe erledigt ist, oder über
 * den Notausgang, der Punkte kostet und sichtbar bleibt.
 */
@Composable
fun Sperrbildschirm(beiEnde: () -> Unit) {
    val kontext = LocalContext.current
    // remember creates Speicher and BeweisAblauf once per composition instead of on every
    // recomposition.
    val speicher = remember { Speicher(kontext) }
    val ablauf = remember { BeweisAblauf(kontext) }
    val bereich = rememberCoroutineScope()
    val zusatz = lokaleZusatzfarben.current

    // null here means both "not loaded yet" and "no open lock"; the effect below tells the two
    // apart with hatteSperre.
    val sperreZustand = speicher.offeneSperre().collectAsState(initial = null)
    var kamera by remember { mutableStateOf(false) }
    var wartet by remember { mutableStateOf(false) }
    var meldung by remember { mutableStateOf("") }
    var notausgang by remember { mutableStateOf(false) }
    // Updated every second by the loop below, which drives the minutes shown under the task.
    var jetzt by remember { mutableStateOf(Zeit.jetzt()) }

    // Nur solange das Fenster offen ist.
    LaunchedEffect(Unit) {
        // The loop ends only when the composable leaves the composition and the LaunchedEffect is
        // cancelled.
        while (true) {
            jetzt = Zeit.jetzt()
            delay(1_000)
        }
    }

    // Sobald die Sperre gelöst ist, gehen wir, ohne dass gedrückt werden muss.
    val hatteSperre = remember { mutableStateOf(false) }

    val sperre = sperreZustand.value
    // The effect restarts whenever sperre changes. If no lock ever arrives, it waits 2.5 s and
    // then ends. If a lock arrives during that delay, the restart cancels the waiting coroutine.
    // If a seen lock later becomes null, the screen closes immediately.
    LaunchedEffect(sperre) {
        if (sperreZustand.value != null) hatteSperre.value = true
        else if (hatteSperre.value) beiEnde()
        // Es war nie eine da: kurz warten, ob noch eine kommt, sonst geht
        // die App zu.
        else {
            delay(2_500)
            if (!hatteSperre.value) beiEnde()
        }
    }
    // return skips everything below, so the rest of the function can treat sperre as non-null.
    if (sperre == null) {
        // Nicht schwarz: während geprüft wird, darf der Spieler wissen,
        // dass das Ding arbeitet.
        Box(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary) }
        return
    }

    // The camera replaces the whole lock screen; the return at the end keeps the normal layout
    // from being composed as well.
    if (kamera) {
        BeweisKamera(
            auftrag = sperre.auftrag,
            hart = true,
            schliessen = { kamera = false },
            abgesendet = { daten, drehung ->
                kamera = false
                wartet = true
                meldung = "Der Beweis wird geprüft."

                bereich.launch {
                    // Gibt es ein Ritual, urteilt das Gerät selbst; dann
                    // sieht der Spieler das Ergebnis sofort.
                    val lokal = sperre.ritualId?.let { speicher.db.rituale().nach(it) }
                    // Stays null when the lock has no ritualId or no ritual is found, which leads
                    // to the queued path below.
                    val ergebnis = lokal?.let {
                        ablauf.einreichenMitUrteil(it, daten, drehung)
                    }
                    val lokalesUrteil = ergebnis?.urteil
                    // A local verdict is shown at once without polling; Planer.jetztBeweisePruefen
                    // is still triggered for the stored proof.
                    if (lokalesUrteil != null) {
                        Planer.jetztBeweisePruefen(kontext)
                        wartet = false
                        meldung =
                            if (lokalesUrteil.erfuellt) "Angenommen. ${lokalesUrteil.gesehen}"
                            else "${lokalesUrteil.begruendung} Noch einmal fotografieren?"
                        return@launch
                    }
                    // Reuses the id from einreichenMitUrteil when it returned a result without a
                    // verdict; otherwise it submits through einreichen.
                    val id = ergebnis?.id
                        ?: ablauf.einreichen(lokal, sperre.auftrag, sperre.ritualSchluessel, daten, drehung)
                    Planer.jetztBeweisePruefen(kontext)

                    // Warten, aber begrenzt: der Bildschirm darf nicht
                    // endlos stehen, wenn der PC gerade nicht da ist. Der
                    // Beweis bleibt in der Warteschlange.
                    var entschieden = false
                    // 60 rounds of 1 500 ms cap the wait at 90 s. The loop does not stop early, so
                    // meldung reflects the last state it read.
                    repeat(60) {
                        delay(1_500)
                        val beweis = speicher.db.beweise().nach(id)
                        if (beweis != null && beweis.stand != BeweisStand.WARTET) {
                            entschieden = true
                            wartet = false
                            meldung = if (beweis.stand == BeweisStand.ABGELEHNT)
                                "Abgelehnt. ${beweis.urteil}" else "Angenommen."
                        }
                    }
                    // Runs when no poll saw a state other than WARTET; the button comes back so
                    // the user can try again.
                    if (!entschieden) {
                        wartet = false
                        meldung = "Noch keine Abnahme. Ist der PC erreichbar? " +
                                "Der Beweis bleibt in der Warteschlange."
                    }
                }
            },
        )
        return
    }

    // Integer division truncates: for example, 125 000 ms since beginTs gives 2 minutes.
    val minuten = ((jetzt - sperre.beginnTs) / 60_000).toInt()

    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,  // vertical wirkt erst auf fillMaxSize
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Gesperrt", color = zusatz.hart, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(12.dp))
            Text(
                sperre.auftrag,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.displaySmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            Text("Seit ${Zeit.verzug(minuten)}", color = zusatz.textLeise,
                style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(16.dp))
            Stufenanzeige(sperre.stufe)
            Spacer(Modifier.height(40.dp))

            // While a proof is pending, the proof button is hidden, so no second submission can
            // start.
            if (wartet) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.height(16.dp))
                Text(meldung, color = zusatz.textLeise,
                    style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            } else {
                Button(
                    onClick = { kamera = true },
                    modifier = Modifier.fillMaxWidth().height(64.dp),
                    shape = RoundedCornerShape(16.dp),
                ) { Text("Beweisen, dass die Aufgabe erledigt ist") }
                // The result of the last attempt, accepted or rejected, stays under the button
                // until a new attempt replaces it.
                if (meldung.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Text(meldung, color = zusatz.warnung,
                        style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
                }
            }
        }

        // Der Notausgang steht da, klein — und kostet.
        TextButton(
            onClick = { notausgang = true },
            modifier = Modifier.align(Alignment.BottomCenter),
        ) { Text("Notausgang — kostet Punkte und bleibt sichtbar",
            color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall) }
    }

    // Confirming needs two taps, the TextButton and then "Trotzdem raus"; dismissing only hides
    // the dialog.
    if (notausgang) {
        AlertDialog(
            onDismissRequest = { notausgang = false },
            title = { Text("Ausgang") },
            text = { Text(
                "Du bekommst einen roten Smiley. Die Geschichte des Tages steht danach " +
                    "anders da — und das ist keine Interpretation, das ist die Liste.")
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        notausgang = false
                        bereich.launch {
                            // Runs before beiEnde in the same coroutine, so the lock is closed in
                            // Speicher before the activity finishes.
                            speicher.sperreSchliessen(true)
                            beiEnde()
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = zusatz.hart),
                ) { Text("Trotzdem raus") }
            },
            dismissButton = {
                TextButton(onClick = { notausgang = false }) { Text("Doch ranmachen") }
            },
        )
    }
}
