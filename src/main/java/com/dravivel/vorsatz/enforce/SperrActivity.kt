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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.dravivel.vorsatz.data.EinstellungenSpeicher
import com.dravivel.vorsatz.ui.Aufbau
import com.dravivel.vorsatz.ui.Design
import com.dravivel.vorsatz.ui.VorsatzTheme

/**
 * Die Sperre.
 *
 * Lässt sich nicht mit Zurück verlassen und kommt wieder nach vorn,
 * solange der Wächter gesperrt hält.
 */
class SperrActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setShowWhenLocked and setTurnScreenOn exist from API 27. Older versions need the
        // deprecated window flags.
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
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Zurück tut nichts.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Back is swallowed while this activity is shown. finish() via onBeenden is the
                // way out.
                override fun handleOnBackPressed() = Unit
            },
        )

        val speicher = EinstellungenSpeicher(this)
        setContent {
            // Erscheinungsbild aus den Einstellungen übernehmen.
            val e by speicher.strom.collectAsState(initial = null)
            VorsatzTheme(
                design = Design.von(e?.design ?: "SYSTEM"),
                aufbau = Aufbau.von(e?.aufbau ?: "WEICH"),
            ) {
                Sperrbildschirm(onBeenden = { finish() })
            }
        }
    }

    /** Holt die Sperre zurück, wenn sie verlassen wird, solange gesperrt ist. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving by Home relaunches the lock, subject to the 400 ms guard.
        if (Wachdienst.gesperrt) starte(this)
    }

    /**
     * Verschwindet die Sperre aus dem Blick, ohne beendet zu werden, und ist
     * noch gesperrt, wird sie sofort neu gestartet.
     */
    override fun onStop() {
        super.onStop()
        // isFinishing keeps a deliberate finish() from relaunching. sofort bypasses the guard,
        // because onUserLeaveHint may have started it moments ago.
        if (!isFinishing && Wachdienst.gesperrt) starte(this, sofort = true)
    }

    companion object {
        /**
         * The timestamp is shared by all callers in the process. Its initial 0 lets the first call
         * through.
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
            // With a start at 10,000 ms, a non-immediate call at 10,300 ms is dropped and one at
            // 10,400 ms goes through.
            if (!sofort && jetzt - letzterStart < 400L) return
            letzterStart = jetzt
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
