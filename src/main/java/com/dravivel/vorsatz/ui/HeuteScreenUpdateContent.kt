/*
 * Announces a newer VersionInfo and offers two actions. Aktualisieren passes an APK URL to
 * AppUpdate.starte. Im Browser öffnen opens UpdatePruefer.adresse with an ACTION_VIEW intent. The
 * URL depends on whether the package name ends in ".neo".
 */
package com.dravivel.vorsatz.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import android.content.Intent
import android.net.Uri
import com.dravivel.vorsatz.data.AppUpdate
import com.dravivel.vorsatz.data.UpdatePruefer
import com.dravivel.vorsatz.data.VersionInfo

@Composable
internal fun ColumnScope.HeuteScreenUpdateContent(
    neu: VersionInfo,
    zusatz: Zusatzfarben,
    kontext: Context,
) {
    Text("Neue Version verfügbar", style = MaterialTheme.typography.titleMedium)
    Text(
        "Vorsatz ${neu.versionName} ist da. Ein Tipp lädt sie und Android fragt " +
            "einmal nach — deine Daten bleiben.",
        style = MaterialTheme.typography.bodyMedium, color = zusatz.textLeise,
    )
    Luft(8.dp)
    // Die Neo-Variante lädt die Neo-APK; nicht erlaubte URLs fallen auf die APK des Update-Servers zurück.
    val istNeo = kontext.packageName.endsWith(".neo")
    // The variant's URL is kept only if AppUpdate::erlaubt accepts it. Otherwise the URL is built
    // from adresse with trailing slashes trimmed, so "base/" or "base//" both give
    // "base/vorsatz.apk", or "base/vorsatz-neo.apk" for the Neo package.
    val url = (if (istNeo) neu.urlNeo else neu.url)
        .takeIf(AppUpdate::erlaubt)
        ?: UpdatePruefer.adresse.trimEnd('/') + "/" + if (istNeo) "vorsatz-neo.apk" else "vorsatz.apk"
    // Keyed on kontext and url, so the lambda is rebuilt only when the context or the chosen URL
    // changes.
    val herunterladen = remember(kontext, url) { { AppUpdate.starte(kontext, url) } }
    Button(onClick = herunterladen) { Text("Aktualisieren") }
    // Öffnet die Download-Seite im Browser.
    val zurSeite = remember(kontext) {
        { kontext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(UpdatePruefer.adresse))) }
    }
    // Uses the plain adresse, not the computed APK URL, so this path skips both the Neo check and
    // erlaubt.
    TextButton(onClick = zurSeite) { Text("Im Browser öffnen") }
}
