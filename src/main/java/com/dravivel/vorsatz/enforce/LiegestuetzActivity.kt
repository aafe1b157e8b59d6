package com.dravivel.vorsatz.enforce

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.EinstellungenSpeicher
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.ui.Aufbau
import com.dravivel.vorsatz.ui.Design
import com.dravivel.vorsatz.ui.VorsatzTheme
import kotlinx.coroutines.launch

/**
 * Zählbildschirm zum Freikaufen: Nach den Liegestützen wird eine Zeitgutschrift
 * geschrieben und der Freikauf gebucht.
 */
class LiegestuetzActivity : ComponentActivity() {

    companion object {
        /**
         * NEW_TASK lets this start from a context that is not an activity, such as a worker or
         * service. EXCLUDE_FROM_RECENTS keeps the screen out of the recent-apps list.
         */
        fun starte(context: Context) {
            context.startActivity(
                Intent(context, LiegestuetzActivity::class.java)
                    .addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val einstellungenSpeicher = EinstellungenSpeicher(this)
        setContent {
            // The initial value is null until the first settings arrive, so the defaults below (20
            // repetitions, 15 minutes) show on the first frame.
            val einstellungen by einstellungenSpeicher.strom.collectAsState(initial = null)
            VorsatzTheme(
                design = Design.von(einstellungen?.design ?: "SYSTEM"),
                aufbau = Aufbau.von(einstellungen?.aufbau ?: "WEICH")
            ) {
                Zaehlbildschirm(
                    wiederholungen = einstellungen?.spassWiederholungen ?: 20,
                    gutschriftMin = einstellungen?.spassGutschriftMin ?: 15,
                    onFertig = { ziel, gutschrift ->
                        lifecycleScope.launch {
                            // Minutes are turned into milliseconds: 15 min becomes 900 000 ms. The
                            // Long literal keeps the multiplication out of Int range.
                            SpassRegeln.schreibeGut(this@LiegestuetzActivity, gutschrift * 60_000L)
                            // This runs only after the credit has been written, so a booking never
                            // lands without its credit.
                            Speicher(this@LiegestuetzActivity).buche(
                                text = "Freigekauft: $ziel Liegestütze",
                                geldCent = -3,
                                bereich = Bereich.SONSTIGES
                            )
                            // This closes only after both writes finish. Because the coroutine is
                            // tied to the lifecycle, destroying the activity earlier cancels any
                            // unfinished write.
                            finish()
                        }
                    },
                    onHeimat = {
                        // Zum Startbildschirm wechseln, ohne Gutschrift
                        startActivity(
                            Intent(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_HOME)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                        finish()
                    }
                )
            }
        }
    }
}
