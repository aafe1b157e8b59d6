package com.dravivel.vorsatz.enforce

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import com.dravivel.vorsatz.data.Einstellungen
import com.dravivel.vorsatz.data.Speicher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Die echten Zähne: eine Bedienungshilfe, die nur „Fenster wechselt" hört und
 * die App hinter dem Block immer wieder ins sichtbare Vordergrund holt.
 */
class Wachdienst : AccessibilityService() {

    /**
     * With SupervisorJob, a failing collector or the minute loop does not cancel the other
     * coroutines.
     */
    private val bereich = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @Volatile private var konfig: Einstellungen? = null
    private var letzterAnstoss = 0L
    // Spaß-Zählung: gerade aktive App + seit wann, und der letzte Sofort-Riegel.
    private var vordergrund = ""
    private var vordergrundSeit = 0L
    private var letzterRiegel = 0L

    override fun onServiceConnected() {
        super.onServiceConnected()
        laeuft = true
        val speicher = Speicher(applicationContext)
        bereich.launch {
            speicher.offeneSperre().collect { offen ->
                // Merker setzen; bei offener Sperre die Sperr-Activity zeigen.
                gesperrt = offen != null
                if (offen != null) SperrActivity.starte(applicationContext)
            }
        }
        bereich.launch {
            speicher.einstellungen.strom.collect { konfig = it }
        }
        // Minuten-Takt, der GARANTIERTE Zeitstrom: Eskalationen prüfen UND das
        // Spaß-Konto weiterführen, ohne auf ein Fenstereignis zu warten
        // (eine lange Videositzung feuert sonst lange nur das Ereignis zu Beginn).
        bereich.launch {
            while (isActive) {
                // Each step is caught separately, so one failure neither skips the other step nor
                // ends the loop.
                try { Eskalation.pruefe(applicationContext) } catch (e: Throwable) { Log.w(TAG, "Minutenlauf: ${e.message}") }
                try { spassMinute() } catch (e: Throwable) { Log.w(TAG, "Spasskonto: ${e.message}") }
                delay(60_000)
            }
        }
        Log.i(TAG, "Waechter verbunden")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null || event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val paket = event.packageName?.toString() ?: return

        // Zuerst das Spaß-Konto: JEDES Fenster (auch die Sperr-Activity unten)
        // schaltet die Zählung auf die neue App um.
        wechsleVordergrund(paket)

        if (gesperrt) {
            // The own package is exempt. Otherwise showing the lock screen would trigger another
            // relaunch of itself.
            if (paket in ERLAUBT || paket == packageName) return
            // Atempause zwischen Anstößen — sonst kämpfen Sperr-Activity und
            // Besänftigungs-App in einer engen Schleife.
            val jetzt = SystemClock.elapsedRealtime()
            // elapsedRealtime ignores wall-clock changes, so the 400 ms pause between relaunches
            // cannot be cut short by moving the clock.
            if (jetzt - letzterAnstoss < 400) return
            letzterAnstoss = jetzt
            SperrActivity.starte(applicationContext, true)
        } else {
            pruefeSpassRiegel(paket)
        }
    }

    /**
     * Zählung beim App-Wechsel: Vordergrund je Durchlauf nur aus diesem Strom. Synchronisiert mit
     * [spassMinute], die auf einem anderen Faden läuft: sonst buchten beide dieselbe Spanne.
     */
    @Synchronized
    private fun wechsleVordergrund(paket: String) {
        // System UI windows leave the current app and its start time untouched, so pulling down
        // the notification shade does not end a fun session.
        if (paket == "com.android.systemui") return   // Überlagerungen lösen nicht aus
        val jetzt = SystemClock.elapsedRealtime()
        // Time is booked only when leaving a fun app. A start value of 0 means no start has been
        // recorded yet, so nothing is booked from boot.
        if (vordergrund.isNotBlank() && vordergrund != paket && vordergrundSeit > 0 &&
            istSpassApp(vordergrund)
        ) {
            SpassRegeln.buche(applicationContext, jetzt - vordergrundSeit)
        }
        if (vordergrund != paket) {
            vordergrund = paket
            vordergrundSeit = jetzt
        }
    }

    /**
     * Zeitstrom des Spaß-Kontos, jede Minute: läuft der Bildschirm, wächst das
     * Konto für die sichtbare App — auch wenn die App im Vordergrund bleibt und
     * kein App-Wechsel-Ereignis mehr feuert.
     */
    @Synchronized
    private fun spassMinute() {
        val jetzt = SystemClock.elapsedRealtime()
        val wach = getSystemService(PowerManager::class.java)?.isInteractive == true
        if (!wach) {
            // Moving the start forward while the screen is off keeps that dark interval out of the
            // next booking.
            vordergrundSeit = jetzt   // Pause zählt nie mit
            return
        }
        if (istSpassApp(vordergrund) && vordergrundSeit > 0) {
            SpassRegeln.buche(applicationContext, jetzt - vordergrundSeit)
            // Restarting the span after each booking keeps the next app switch from counting the
            // same minute twice.
            vordergrundSeit = jetzt
            pruefeSpassRiegel(vordergrund)   // Vordergrund führt selbst in den Riegel
        }
    }

    private fun istSpassApp(paket: String): Boolean {
        // Until the first settings arrive, no app counts as a fun app and no time is booked.
        val k = konfig ?: return false
        if (!k.spassAn) return false
        return paket in SpassRegeln.paketliste(k.spassApps)
    }

    /** Spaß-Budget leer → Sofort-Riegel drüber. */
    private fun pruefeSpassRiegel(paket: String) {
        val k = konfig ?: return
        if (!k.spassAn || paket !in SpassRegeln.paketliste(k.spassApps)) return
        if (SpassRegeln.uebrigMs(applicationContext, k.spassBudgetMin) > 0) return
        val jetzt = SystemClock.elapsedRealtime()
        // At most one push-up screen opens per 1.5 s, even when the minute tick and a window event
        // both find the budget empty.
        if (jetzt - letzterRiegel < 1500) return
        letzterRiegel = jetzt
        LiegestuetzActivity.starte(applicationContext)
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        laeuft = false
        bereich.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "VorsatzWaechter"
        @Volatile var laeuft = false
            private set
        // Schneller Merker, ob gerade eine Sperre offen ist.
        @Volatile var gesperrt = false
            private set

        private val ERLAUBT = setOf(
            "com.android.systemui",                 // Nachrichten kommen dort hoch
            "com.android.dialer",
            "com.google.android.dialer",
            "com.samsung.android.dialer",
            "com.samsung.android.incallui",
            "com.android.incallui",
            "com.android.server.telecom",
            "com.android.emergency",
            "com.android.phone"
        )

        fun eingeschaltet(context: Context): Boolean {
            // Entries in the setting are colon-separated "package/class" names. Matching ignores
            // case.
            val meinService = "${context.packageName}/${Wachdienst::class.java.name}"
            val aktiv = Settings.Secure.getInt(
                context.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0
            ) == 1
            if (!aktiv) return false
            val liste = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ) ?: return false
            val teiler = TextUtils.SimpleStringSplitter(':').apply { setString(liste) }
            return generateSequence { if (teiler.hasNext()) teiler.next() else null }
                .any { it.equals(meinService, ignoreCase = true) }
        }
    }
}
