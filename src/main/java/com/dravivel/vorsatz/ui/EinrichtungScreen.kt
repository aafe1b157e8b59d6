/*
 * Shows the setup screen: each permission from Rechte.stand with its reason, then either an
 * "Erteilt" label or a button to grant it. The rechte list is kept in state and rebuilt from
 * Rechte.stand on first composition, on every resume and after each runtime permission answer, so
 * grants made on system pages appear on return. Runtime permissions go through one
 * RequestPermission launcher; other entries open the page given by Rechte.systemseite. The final
 * button always calls modell.fertig whether or not mandatory permissions are missing; only its
 * label changes.
 */
package com.dravivel.vorsatz.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.enforce.Rechte

/**
 * Letzter Schritt vor der App: die Rechte für Erinnerung, Beweis und Sperre, je mit Grund und
 * dem Weg dorthin. Weiter geht es auch, wenn noch etwas fehlt; Heute erinnert dann daran.
 */
@Composable
fun EinrichtungScreen(modell: EinrichtungModell = viewModel()) {
    val kontext = LocalContext.current
    val z = lokaleZusatzfarben.current
    // The initial value is computed once; later updates come only from the resume effect and the
    // launcher callback.
    var rechte by remember { mutableStateOf(Rechte.stand(kontext)) }
    // Nach der Rückkehr aus einer Systemseite oder dem Rechte-Dialog neu prüfen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { rechte = Rechte.stand(kontext) }
    // The grant answer itself is ignored and the whole list is re-read, which covers a denial as
    // well.
    val erfragen = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        rechte = Rechte.stand(kontext)
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Luft(24.dp)
            Text("Einrichten", style = MaterialTheme.typography.headlineMedium)
            Text(
                "Damit Erinnerung, Beweis und Sperre greifen, braucht die App diese Rechte.",
                color = z.textLeise,
                style = MaterialTheme.typography.bodyMedium
            )
            Luft(8.dp)

            // A mandatory permission that is not yet granted gets the warning colour for its card;
            // every other card passes null as its colour.
            rechte.forEach { r ->
                Karte(farbe = if (r.pflicht && !r.erteilt) z.warnung else null) {
                    Text(r.titel, style = MaterialTheme.typography.titleMedium)
                    Text(r.grund, color = z.textLeise, style = MaterialTheme.typography.bodyMedium)
                    Luft(8.dp)
                    if (r.erteilt) {
                        Text("Erteilt", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                    } else {
                        // Only notifications and camera are requested inside the app; every other
                        // id is handed to startActivity with its system page.
                        OutlinedButton(onClick = {
                            when (r.id) {
                                // Benachrichtigungen fehlen nur ab Android 13, dort sind sie ein Laufzeitrecht.
                                Rechte.BENACHRICHTIGUNGEN -> erfragen.launch(Manifest.permission.POST_NOTIFICATIONS)
                                Rechte.KAMERA -> erfragen.launch(Manifest.permission.CAMERA)
                                else -> kontext.startActivity(Rechte.systemseite(kontext, r.id))
                            }
                        }) { Text("Erteilen") }
                        // Ab Android 13 sperrt das System die Bedienungshilfe erst, bis sie in der
                        // App-Info ("Eingeschränkte Einstellungen zulassen") freigegeben ist.
                        if (r.id == Rechte.WAECHTER && Rechte.brauchtFreigabeInAppInfo()) {
                            Text(
                                "Ausgegraut? Erst in der App-Info oben rechts „Eingeschränkte Einstellungen zulassen“.",
                                color = z.textLeise,
                                style = MaterialTheme.typography.labelSmall
                            )
                            // Opens the app details page, where the restricted setting can be
                            // allowed.
                            TextButton(onClick = { kontext.startActivity(Rechte.appInfo(kontext)) }) { Text("App-Info") }
                        }
                    }
                }
            }

            Luft(8.dp)
            Button(
                onClick = { modell.fertig() },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                // fehlendePflichten is queried straight from the context on each recomposition,
                // apart from the rechte state; an empty result shows "Fertig", anything else
                // "Später einrichten".
                Text(
                    if (Rechte.fehlendePflichten(kontext).isEmpty()) "Fertig" else "Später einrichten",
                    fontWeight = FontWeight.SemiBold
                )
            }
            Luft(24.dp)
        }
    }
}
