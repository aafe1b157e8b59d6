/*
 * Shows a full-screen camera view that counts push-ups. Once a target count is reached, it grants
 * time credit and books a points entry. LiegestuetzActivity reads the settings from
 * EinstellungenSpeicher and passes the target count and the credit minutes into Zaehlbildschirm.
 * It also supplies two callbacks: one writes the credit and records the booking before finishing,
 * the other leaves to the home screen without credit. Zaehlbildschirm binds a front-camera preview
 * and analysis stream, feeds every frame to PoseZaehler, and mirrors the counter's callback values
 * into Compose state that drives the big number, the status line and the skeleton overlay.
 */
package com.dravivel.vorsatz.enforce

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.EinstellungenSpeicher
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.proof.PoseZaehler
import com.dravivel.vorsatz.proof.Skelett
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
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and
         * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the screen out of the recent-apps list.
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
            // collectAsState starts at null, so until the first settings emission the screen uses
            // the fallbacks below: design SYSTEM, layout WEICH, 20 repetitions and 15 minutes of
            // credit. A later emission recomposes with the stored values.
            val einstellungen by einstellungenSpeicher.strom.collectAsState(initial = null)
            VorsatzTheme(
                design = Design.von(einstellungen?.design ?: "SYSTEM"),
                aufbau = Aufbau.von(einstellungen?.aufbau ?: "WEICH")
            ) {
                Zaehlbildschirm(
                    anzahl = einstellungen?.spassWiederholungen ?: 20,
                    minuten = einstellungen?.spassGutschriftMin ?: 15,
                    onGeschafft = { ziel, gutschrift ->
                        lifecycleScope.launch {
                            // Credit is converted from minutes to milliseconds, so the default 15
                            // becomes 15 × 60_000 = 900_000 ms. It is written first, then the
                            // booking, and finish() comes last, so the activity stays open until
                            // both writes have returned.
                            SpassRegeln.schreibeGut(this@LiegestuetzActivity, gutschrift * 60_000L)
                            // Each buy-out is recorded as a fixed -3 points in Bereich.SONSTIGES,
                            // with the target count in the reason text.
                            Speicher(this@LiegestuetzActivity).buche(
                                grund = "Freigekauft: $ziel Liegestütze",
                                punkte = -3,
                                bereich = Bereich.SONSTIGES
                            )
                            finish()
                        }
                    },
                    onWeiter = {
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

/**
 * Der Zählbildschirm: Liegestütze werden per Kamera gezählt.
 */
@Composable
private fun Zaehlbildschirm(
    anzahl: Int,
    minuten: Int,
    onGeschafft: (Int, Int) -> Unit,
    onWeiter: () -> Unit,
) {
    val context = LocalContext.current
    val lebenszyklusbesitzer = LocalLifecycleOwner.current

    // These values are written only by the PoseZaehler callback below and are read for the count,
    // the status text and the overlay colour; remember keeps them across recompositions.
    var zaehlung by remember { mutableIntStateOf(0) }
    var oben by remember { mutableStateOf(false) }
    var koerperImBild by remember { mutableStateOf(false) }
    var imStuetz by remember { mutableStateOf(false) }
    var skelett by remember { mutableStateOf<Skelett?>(null) }
    var gemeldet by remember { mutableStateOf(false) }

    // Permission is only checked here, on each composition, and never requested. When it is
    // missing, no camera is bound and the status line shows the no-camera message instead.
    val kameraFrei = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.CAMERA,
    ) == PackageManager.PERMISSION_GRANTED

    // Einmal melden, sobald die Zielzahl erreicht ist.
    if (zaehlung >= anzahl && !gemeldet) {
        // gemeldet is set before onGeschafft is called, so later recompositions trigger the
        // callback only once, even when the count keeps rising past the target. The reported count
        // is anzahl, not a possibly higher zaehlung.
        gemeldet = true
        onGeschafft(anzahl, minuten)
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        if (kameraFrei) {
            // remember keeps a single PoseZaehler for the life of this composition, so every frame
            // goes to the same counter and its running count survives recomposition.
            val zaehler = remember {
                PoseZaehler(context) { neueZahl, neuOben, neuBild, neuStuetz, neuesSkelett ->
                    zaehlung = neueZahl
                    oben = neuOben
                    koerperImBild = neuBild
                    imStuetz = neuStuetz
                    skelett = neuesSkelett
                }
            }
            // Keyed on Unit, the effect runs once; onDispose closes the counter when the screen
            // leaves composition.
            DisposableEffect(Unit) {
                onDispose { zaehler.schliesse() }
            }
            // The factory runs once to create the PreviewView. Camera binding happens later, on
            // the main executor, when ProcessCameraProvider is ready.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    val vorschau = PreviewView(ctx)
                    val anbieterFuture = ProcessCameraProvider.getInstance(ctx)
                    anbieterFuture.addListener({
                        val anbieter = anbieterFuture.get()
                        val anzeige = Preview.Builder().build().apply {
                            setSurfaceProvider(vorschau.surfaceProvider)
                        }
                        // STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while the analyzer is
                        // still busy, so counting works on the newest image rather than a backlog.
                        // RGBA_8888 sets the pixel format handed to fuettere.
                        val analyse = ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                            .build()
                            .apply {
                                // The analyzer runs on the main executor, so fuettere is called on
                                // the main thread for each frame.
                                setAnalyzer(ContextCompat.getMainExecutor(ctx)) { bild ->
                                    zaehler.fuettere(bild)
                                }
                            }
                        // unbindAll clears any use cases bound earlier on this provider. The
                        // preview and the analysis are then bound together to the lifecycle owner,
                        // which starts and stops the camera along with it.
                        anbieter.unbindAll()
                        anbieter.bindToLifecycle(
                            lebenszyklusbesitzer,
                            CameraSelector.DEFAULT_FRONT_CAMERA,
                            anzeige,
                            analyse,
                        )
                    }, ContextCompat.getMainExecutor(ctx))
                    vorschau
                },
            )
            // Skelett-Overlay: zeigt live, dass er auch wirklich ganz zu sehen ist.
            skelett?.let { s ->
                Canvas(Modifier.fillMaxSize()) {
                    val breite = size.width
                    val hoehe = size.height
                    // PreviewView zeigt seitenverhältnisgetreu (center crop).
                    val bildAspekt = s.bildAspekt
                    // The image is scaled to cover the canvas, with its height normalised to 1,
                    // and the larger of the two scale factors wins. Example: a 1080×1920 canvas
                    // with bildAspekt 0.75 gives max(1440, 1920) = 1920, so dw = 1440, dh = 1920,
                    // ox = -180 and oy = 0. The image then overflows by 180 px on each side,
                    // matching the preview's crop.
                    val skala = maxOf(breite / bildAspekt, hoehe / 1f)
                    val dw = bildAspekt * skala
                    val dh = skala
                    val ox = (breite - dw) / 2f
                    val oy = (hoehe - dh) / 2f

                    // Maps a landmark index to a canvas position: punkte holds normalised x,y
                    // pairs, with index i stored at 2i and 2i+1. x is flipped as 1 - x to match
                    // the mirrored front-camera preview, so for example x = 0.25 lands at ox +
                    // 0.75 × dw.
                    fun p(index: Int): Offset {
                        // Frontkamera wird gespiegelt
                        val x = ox + (1f - s.punkte[index * 2]) * dw
                        val y = oy + s.punkte[index * 2 + 1] * dh
                        return Offset(x, y)
                    }

                    // The colour switches on imStuetz, so the user sees live whether the counter
                    // accepts the current position.
                    val farbe = if (imStuetz) {
                        Color(0xFF6FE3A5)
                    } else {
                        Color(0xFFFFB86B)
                    }
                    // Each pair connects two landmark indices in punkte. The joint list below
                    // draws a dot for exactly the indices used here.
                    val kanten = listOf(
                        15 to 13, 13 to 11, 16 to 14, 14 to 12,
                        11 to 12,
                        11 to 23, 12 to 24, 23 to 24,
                        23 to 25, 25 to 27, 24 to 26, 26 to 28,
                    )
                    for ((von, nach) in kanten) {
                        drawLine(farbe, p(von), p(nach), strokeWidth = 8f, cap = StrokeCap.Round)
                    }
                    for (gelenk in listOf(11, 12, 13, 14, 15, 16, 23, 24, 25, 26, 27, 28)) {
                        drawCircle(farbe, radius = 10f, center = p(gelenk))
                    }
                }
            }
        }

        // ── Bedienoberfläche ──
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Zeit ist um.", color = Color.White, style = MaterialTheme.typography.headlineMedium)
                Text(
                    "$anzahl Liegestütze = +$minuten Minuten. " +
                        "Handy seitlich anlehnen (2–3 m), ganzer Körper von Kopf bis Fuß im Bild — " +
                        "gezählt wird nur im echten Stütz.",
                    color = Color.White.copy(alpha = 0.85f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = zaehlung.toString(),
                    color = Color.White,
                    style = MaterialTheme.typography.displaySmall.let {
                        // riesige Zahl
                        it.copy(fontSize = it.fontSize * 2)
                    },
                )
                // The first matching case wins, in this order: missing permission, body not in
                // view, not yet in position, the oben hint, and otherwise the target count shown
                // under the big number.
                Text(
                    text = when {
                        !kameraFrei -> "Ohne Kamerafreigabe kann niemand zählen."
                        !koerperImBild -> "Ich sehe dich noch nicht — ganzer Körper ins Bild."
                        !imStuetz -> "Ab in den Stütz: seitlich zur Kamera, Körper gestreckt, Füße im Bild."
                        oben -> "Und hoch!"
                        else -> "von $anzahl"
                    },
                    color = Color.White.copy(alpha = 0.9f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            // zurück leaves through onWeiter, which goes to the home screen and grants no credit.
            TextButton(
                onClick = onWeiter,
            ) {
                Text("zurück")
            }
        }
    }
}
