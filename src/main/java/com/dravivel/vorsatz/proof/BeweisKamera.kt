/*
 * Shows a proof task, captures a photo through the system camera app into a fixed cache file, and
 * hands the photo's bytes and Exif rotation to the caller. The button first checks the camera
 * permission. If it is granted, the capture starts directly. Otherwise the permission launcher
 * asks, then starts the capture on a grant or sets a warning on a denial. The capture callback
 * reads the rotation, then the bytes, then deletes the file, in that order. meldung is the only
 * local state: the button clears it on each press, and it is shown below the button while it is
 * not blank.
 */
package com.dravivel.vorsatz.proof

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.dravivel.vorsatz.ui.lokaleZusatzfarben
import java.io.File

/**
 * Das Beweisfoto: zeigt [auftrag] und nimmt das Foto mit der Kamera-App des Systems auf.
 * [abgesendet] bekommt die JPEG-Bytes und die Drehung in Grad aus den Exif-Daten;
 * [hart] zeichnet den Bildschirm als Teil einer Sperre.
 */
@Composable
fun BeweisKamera(
    auftrag: String,
    hart: Boolean = false,
    schliessen: () -> Unit,
    abgesendet: (jpeg: ByteArray, drehung: Int) -> Unit,
) {
    val kontext = LocalContext.current
    val zusatz = lokaleZusatzfarben.current
    var meldung by remember { mutableStateOf("") }
    // Die Kamera-App schreibt in diese Datei im Cache, freigegeben über den FileProvider.
    val datei = remember { File(kontext.cacheDir, "beweis_foto.jpg") }

    val aufnahme = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { aufgenommen ->
        // A cancel in the camera app leaves this screen open for another try.
        if (aufgenommen) {
            // The rotation must be read from the file's Exif data before the file is deleted, or
            // there is nothing left to read; rotationDegrees yields 0, 90, 180 or 270.
            val drehung = ExifInterface(datei.path).rotationDegrees
            val daten = datei.readBytes()
            // The photo leaves the cache once its bytes are in memory; the next capture writes to
            // the same file name again.
            datei.delete()
            abgesendet(daten, drehung)
        }
    }
    // The URI authority is the package name plus ".dateien" and must match a FileProvider declared
    // with that authority; getUriForFile throws IllegalArgumentException for a file outside the
    // paths that provider shares.
    fun ausloesen() = aufnahme.launch(FileProvider.getUriForFile(kontext, kontext.packageName + ".dateien", datei))

    // The manifest lists CAMERA, so the camera app may only be asked once it is granted.
    val erlaubnis = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { erteilt ->
        if (erteilt) ausloesen() else meldung = "Ohne Kamera-Erlaubnis gibt es kein Beweisfoto."
    }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // hart switches both the label text and its colour to mark the photo as part of a lock.
        Text(
            if (hart) "Beweis für die Sperre" else "Beweisfoto",
            color = if (hart) zusatz.hart else MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(12.dp))
        Text(auftrag, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        Button(
            onClick = {
                meldung = ""
                if (ContextCompat.checkSelfPermission(kontext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) ausloesen()
                else erlaubnis.launch(Manifest.permission.CAMERA)
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
        ) { Text("Foto aufnehmen") }
        if (meldung.isNotBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(meldung, color = zusatz.warnung, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(8.dp))
        // Cancelling only calls schliessen; the file and abgesendet are not touched.
        TextButton(onClick = schliessen) { Text("Abbrechen") }
    }
}
