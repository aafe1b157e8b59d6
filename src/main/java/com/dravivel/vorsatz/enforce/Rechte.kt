package com.dravivel.vorsatz.enforce

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Alle Berechtigungen, die die App für ihre Aufgabe braucht — einzeln
 * prüfbar und mit direktem Weg in die richtige Systemseite.
 */
object Rechte {

    /**
     * Benachrichtigungen (ab Android 13 ein eigenes Laufzeitrecht).
     *
     * Müssen sein, damit die Erinnerung an eine Pflicht auffällt, bevor es
     * zu spät ist.
     */
    fun benachrichtigungen(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

    /** Die Kamera, für die Beweisfotos. */
    fun kamera(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * „Anzeige über anderen Apps".
     *
     * Wird in den Systemeinstellungen erteilt; ohne sie kann der
     * Sperrbildschirm nicht über eine andere App nach vorn.
     */
    fun overlay(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** Hat der Wächter die Bedienungshilfen? */
    fun waechter(context: Context): Boolean = Wachdienst.eingeschaltet(context)

    /**
     * Von der Akku-Optimierung ausgenommen? Empfohlen, nicht nötig — sonst
     * schläft die App im Hintergrund ein und Erinnerungen kommen zu spät.
     */
    fun akku(context: Context): Boolean {
        // A missing PowerManager counts as exempt, so no battery prompt is shown for it.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            ?: return true
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Sind alle Berechtigungen beisammen, die eine Überwachung voraussetzt? */
    fun pflichtenErfuellt(context: Context): Boolean =
        benachrichtigungen(context) && kamera(context) &&
            overlay(context) && waechter(context)

    /** Der Stand aller Berechtigungen, für die Anzeige. */
    fun stand(context: Context): List<Recht> = listOf(
        Recht(
            id = BENACHRICHTIGUNGEN,
            titel = "Benachrichtigungen",
            grund = "Erinnerungen an Pflichten kommen als Mitteilung. " +
                "Ohne sie merkst du erst an der Sperre, dass etwas fällig war.",
            pflicht = true,
            erteilt = benachrichtigungen(context),
        ),
        Recht(
            id = KAMERA,
            titel = "Kamera",
            grund = "Beweisfotos werden direkt in der App aufgenommen — " +
                "nichts aus der Galerie, nichts Altes.",
            pflicht = true,
            erteilt = kamera(context),
        ),
        Recht(
            id = OVERLAY,
            titel = "Anzeige über anderen Apps",
            grund = "Nur damit darf der Sperrbildschirm nach vorn, " +
                "während eine andere App offen ist.",
            pflicht = true,
            erteilt = overlay(context),
        ),
        Recht(
            id = WAECHTER,
            titel = "Wächter (Bedienungshilfe)",
            grund = "Der Wächter sieht, welche App vorne ist, und hält die " +
                "Sperre. Er liest keine Eingaben und keine Inhalte.",
            pflicht = true,
            erteilt = waechter(context),
        ),
        Recht(
            id = AKKU,
            titel = "Akku-Optimierung aus",
            grund = "Sonst schläft die App im Hintergrund ein und " +
                "Erinnerungen kommen zu spät. Empfohlen, nicht Pflicht.",
            pflicht = false,
            erteilt = akku(context),
        ),
    )

    /** Nur die Berechtigungen, die eine Überwachung voraussetzt und fehlen. */
    fun fehlendePflichten(context: Context): List<Recht> =
        stand(context).filter { it.pflicht && !it.erteilt }

    /**
     * Öffnet die Systemseite des ersten fehlenden Pflichtrechts, sofern eines fehlt.
     * Die Kamera wird in der App-Info freigegeben.
     */
    suspend fun eskaliereSofern(context: Context) {
        val erstes = withContext(Dispatchers.IO) { fehlendePflichten(context) }.firstOrNull() ?: return
        context.startActivity(systemseite(context, erstes.id))
    }

    /** Die Systemseite, auf der das Recht [id] erteilt wird; die Kamera in der App-Info. */
    fun systemseite(context: Context, id: String): Intent = when (id) {
        BENACHRICHTIGUNGEN -> benachrichtigungsEinstellung(context)
        OVERLAY -> overlayEinstellung(context)
        WAECHTER -> bedienungshilfen(context)
        AKKU -> akkuAusnahme(context)
        else -> appInfo(context)
    }

    // --- Wege in die Systemseiten ------------------------------------------

    /** Direkt vor den Schalter der Bedienungshilfen. */
    fun bedienungshilfen(context: Context): Intent {
        // The flattened component name lets the accessibility page locate this app's service
        // entry.
        val komponente = ComponentName(context, Wachdienst::class.java)
            .flattenToString()
        // The key goes both as a plain extra and inside the args bundle, so the settings page can
        // read it from either place.
        val args = Bundle().apply {
            putString(":settings:fragment_args_key", komponente)
        }
        // NEW_TASK is set on every intent here because callers may pass a non-activity context.
        return Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            .putExtra(":settings:fragment_args_key", komponente)
            .putExtra(":settings:show_fragment_args", args)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Vor den „über anderen Apps"-Schalter genau dieser App. */
    fun overlayEinstellung(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, paket(context))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Die Seite der App selbst — von dort erreicht man mehreres. */
    fun appInfo(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, paket(context))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Die Liste aller Apps. */
    fun alleApps(): Intent =
        Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Benachrichtigungen dieser App. */
    fun benachrichtigungsEinstellung(context: Context): Intent =
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Bittet um die Akku-Ausnahme — ein Systemdialog, keine Seite. */
    fun akkuAusnahme(context: Context): Intent =
        Intent(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            paket(context),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Ob ab Android 13 erst eine Freigabe in der App-Info nötig ist. */
    fun brauchtFreigabeInAppInfo(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * The overlay, app-details and battery-exemption actions expect the app as a "package:" URI,
     * not a bare package name.
     */
    private fun paket(context: Context): Uri =
        Uri.parse("package:${context.packageName}")

    /**
     * These are the ids of the entries from stand. Keep them stable for anything that matches on
     * Recht.id.
     */
    const val BENACHRICHTIGUNGEN = "benachrichtigungen"
    const val KAMERA = "kamera"
    const val OVERLAY = "overlay"
    const val WAECHTER = "waechter"
    const val AKKU = "akku"
}
