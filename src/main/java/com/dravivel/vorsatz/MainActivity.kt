/*
 * Entry activity that sets up notification channels and scheduling, then shows one of four screens
 * chosen from the stored settings: login, goal choice, setup, or the main app. An incoming intent
 * may carry a ritual id. That id is accepted only if the intent also carries this install's
 * private token and a proof flag. The accepted id is held in Compose state so the main app opens
 * on that ritual. On every resume, a pending lock found in storage starts the lock activity again.
 */
package com.dravivel.vorsatz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.dravivel.vorsatz.data.EinstellungenSpeicher
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.enforce.Benachrichtigung
import com.dravivel.vorsatz.enforce.Planer
import com.dravivel.vorsatz.enforce.SperrActivity
import com.dravivel.vorsatz.ui.Aufbau
import com.dravivel.vorsatz.ui.Design
import com.dravivel.vorsatz.ui.EinrichtungScreen
import com.dravivel.vorsatz.ui.LoginScreen
import com.dravivel.vorsatz.ui.VorsatzApp
import com.dravivel.vorsatz.ui.VorsatzTheme
import com.dravivel.vorsatz.ui.ZielWahlScreen
import java.security.SecureRandom
import kotlinx.coroutines.launch

/**
 * Das Ritual ist nur mit Nachweis der eigenen Absicht erreichbar
 * (Marke + ritual_id aus dem Intent).
 */
class MainActivity : ComponentActivity() {

    /**
     * Ritual id from the last accepted intent, where 0 means none. Because it is Compose state,
     * changing it recomposes the content and hands VorsatzApp the new start ritual.
     */
    private val ritual = mutableStateOf(0L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        Benachrichtigung.kanaeleAnlegen(this)
        // Intents are read after setup, so onNewIntent and onCreate share the same acceptance
        // rule.
        Planer.richteEin(this)
        liesAbsicht(intent)

        val speicher = EinstellungenSpeicher(this)
        setContent {
            // Stays null until the settings flow first emits, which the branch below treats as
            // still loading.
            val einstellungen by speicher.strom.collectAsState(initial = null)
            val design = einstellungen?.design ?: "SYSTEM"
            val aufbau = einstellungen?.aufbau ?: "WEICH"

            VorsatzTheme(Design.von(design), Aufbau.von(aufbau)) {
                when {
                    // solange die Einstellungen laden, wird nichts angezeigt
                    einstellungen == null -> {}
                    // The branches are checked in order, so an unfinished setup is never reached
                    // before login and goal choice are done.
                    !einstellungen!!.angemeldet -> LoginScreen(beiErfolg = {})
                    einstellungen!!.lebensziele.isBlank() -> ZielWahlScreen()
                    !einstellungen!!.einrichtungFertig -> EinrichtungScreen()
                    else -> VorsatzApp(startRitual = if (ritual.value > 0) ritual.value else null)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        liesAbsicht(intent)
    }

    /**
     * Übernimmt die Ritual-ID nur, wenn die Absicht die eigene Marke trägt;
     * ohne gesetzten Beweis wird das Ritual zurückgesetzt.
     */
    private fun liesAbsicht(absicht: Intent?) {
        // An intent whose token differs from the stored one, including a null intent, returns
        // early and leaves the current ritual untouched.
        if (absicht?.getStringExtra(EXTRA_MARKE) != marke(this) || absicht == null) return
        val ritualId = absicht.getLongExtra(EXTRA_RITUAL, 0L)
        val beweis = absicht.getBooleanExtra(EXTRA_BEWEIS, false)
        // For example, with a matching token, ritual_id 42 and beweis absent, the value is reset
        // to 0 and the app starts without a ritual.
        ritual.value = if (beweis) ritualId else 0L
    }

    companion object {
        const val EXTRA_MARKE = "marke"
        const val EXTRA_RITUAL = "ritual_id"
        const val EXTRA_BEWEIS = "beweis"

        /**
         * Zufällige Marke (16 Bytes als Hex), die einmal erzeugt und in den
         * SharedPreferences "absicht" abgelegt wird.
         */
        fun marke(context: Context): String {
            val prefs = context.getSharedPreferences("absicht", Context.MODE_PRIVATE)
            // The first call creates 16 random bytes, rendered as 32 hex characters, and stores
            // them. Later calls return the stored string unchanged.
            return prefs.getString(EXTRA_MARKE, null) ?: run {
                val neu = ByteArray(16).also { SecureRandom().nextBytes(it) }
                    .joinToString("") { "%02x".format(it) }
                prefs.edit().putString(EXTRA_MARKE, neu).apply()
                neu
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Eine liegengebliebene offene Sperre -> die Sperre erneut starten.
        lifecycleScope.launch {
            val speicher = Speicher(this@MainActivity)
            if (speicher.offeneSperreEinmal() != null) {
                SperrActivity.starte(this@MainActivity)
            }
        }
    }
}
