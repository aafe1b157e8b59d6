package com.dravivel.vorsatz.enforce

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.R

/**
 * Alle Pflicht-Erinnerungen laufen über diese eine Stelle. Jede Erinnerung trägt das
 * Ritual mit, das sie ausgelöst hat – damit "Beweis aufnehmen" von der Mitteilung
 * genau dort ansetzt, wo es gebraucht wird, und nicht bei irgendeiner Pflicht.
 *
 * Android verlangt seit 13 die Berechtigung POST_NOTIFICATIONS; ohne sie wird
 * keine Mitteilung gesendet.
 */
object Benachrichtigung {

    const val KANAL_PFLICHT = "pflichten"     // leiser Erinnerungskanal
    const val KANAL_ESKALATION = "eskalation" // deutliche Eskalation, umgeht "Nicht stören"
    const val KANAL_DIENST = "dienst"         // stiller Kanal für den dauerhaften Wächter-Hinweis
    const val ID_DIENST = 1001
    const val ID_ESKALATION_BASIS = 2000

    /** Kanäle sind Android-Sache: Erstaufruf legt sie an, spätere sind no-ops. */
    fun kanaeleAnlegen(context: Context) {
        val systemdienst = context.getSystemService(NotificationManager::class.java) ?: return
        systemdienst.createNotificationChannel(NotificationChannel(
            KANAL_PFLICHT,
            "Erinnerungen",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = "Freundliche Erinnerungen an offene Pflichten"
            enableVibration(true)
        })
        // Eskalation: hohe Wichtigkeit, Alarmton und Vibration, umgeht "Nicht stören"
        // und ist auf dem Sperrbildschirm sichtbar.
        systemdienst.createNotificationChannel(NotificationChannel(
            KANAL_ESKALATION,
            "Eskalation",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Deutliche Erinnerungen, wenn eine Pflicht liegen bleibt"
            enableVibration(true)
            // Milliseconds, alternating pause and vibration: start at once, buzz 400, pause 200,
            // buzz 400, pause 200, buzz 600.
            vibrationPattern = longArrayOf(0, 400, 200, 400, 200, 600)
            // A channel's sound, vibration and importance are fixed once it is created. Changes
            // here don't reach existing installs unless the channel ID changes.
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            setBypassDnd(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        })
        systemdienst.createNotificationChannel(NotificationChannel(
            KANAL_DIENST,
            "Wächter",
            NotificationManager.IMPORTANCE_MIN,
        ).apply {
            description = "Zeigt an, dass der Wächter läuft"
        })
    }

    /** Android 13+: ohne Berechtigung wird gar nichts gezeigt. */
    private fun darfSenden(context: Context): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) true
        else ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Zeigt eine Pflicht-Erinnerung. [beweisNoetig] ergänzt eine "Beweis aufnehmen"-
     * Aktion direkt in der Mitteilung.
     */
    fun erinnere(
        context: Context,
        ritualId: Long,
        titel: String,
        text: String,
        stufe: Int,
        beweisNoetig: Boolean,
    ) {
        // Without permission the reminder is dropped, not queued.
        if (!darfSenden(context)) return
        // Creating the channels here makes sure they exist before the first notify.
        kanaeleAnlegen(context)

        // Öffnet die App direkt beim Ritual der Erinnerung; die Marke wird mitgereicht.
        fun oeffneRitual(bot: Boolean, anfrage: Int): PendingIntent {
            val intent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is required when starting from a non-activity context. CLEAR_TOP closes
                // activities above an existing MainActivity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("ritual_id", ritualId)
                putExtra("beweis", bot)
                putExtra("marke", MainActivity.marke(context))
            }
            return PendingIntent.getActivity(
                context, anfrage, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        // From stage 3 the escalation channel is used. The priority repeats this where channels
        // don't apply, and stage 4 and up is categorized as an alarm.
        val builder = NotificationCompat.Builder(
            context,
            if (stufe >= 3) KANAL_ESKALATION else KANAL_PFLICHT,
        )
            .setSmallIcon(R.drawable.ic_stat_vorsatz)
            .setContentTitle(titel)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(oeffneRitual(beweisNoetig, ritualId.toInt()))
            .setAutoCancel(true)
            .setOnlyAlertOnce(false)
            .setPriority(if (stufe >= 3) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(if (stufe >= 4) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_REMINDER)
        if (beweisNoetig) {
            // The request codes keep the PendingIntents apart. Android ignores extras when
            // matching intents, so a shared code with FLAG_UPDATE_CURRENT would overwrite one with
            // the other. Ritual 7 uses 7, 500007 and 900007.
            builder.addAction(0, "Beweis aufnehmen", oeffneRitual(true, ritualId.toInt() + 500000))
        }

        if (stufe >= 5) {
            // Stage 5 and up adds a full-screen intent to SperrActivity and makes the notification
            // ongoing.
            val sperrintent = Intent(context, SperrActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            builder.setFullScreenIntent(
                PendingIntent.getActivity(
                    context, ritualId.toInt() + 900000, sperrintent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
                true,
            )
            // The user cannot swipe an ongoing notification away; nimmZurueck cancels it.
            builder.setOngoing(true)
        }

        NotificationManagerCompat.from(context)
            .notify(ID_ESKALATION_BASIS + ritualId.toInt(), builder.build())
    }

    /** Nach erledigter Pflicht verschwindet ihre Erinnerung wieder. */
    fun nimmZurueck(context: Context, ritualId: Long) {
        NotificationManagerCompat.from(context).cancel(ID_ESKALATION_BASIS + ritualId.toInt())
    }

    /** Meldet das Ergebnis einer Beweisprüfung: angenommen oder abgelehnt. */
    fun beweisErgebnis(context: Context, bestanden: Boolean, text: String) {
        if (!darfSenden(context)) return
        kanaeleAnlegen(context)

        val builder = NotificationCompat.Builder(context, KANAL_PFLICHT)
            .setSmallIcon(R.drawable.ic_stat_vorsatz)
            .setContentTitle(if (bestanden) "Beweis angenommen" else "Beweis abgelehnt")
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, 77,
                    Intent(context, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )
        // Fixed ID 3001, so a newer result replaces the previous one.
        NotificationManagerCompat.from(context).notify(3001, builder.build())
    }
}
