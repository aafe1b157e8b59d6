/*
 * Runs one check pass that posts reminders for open duties and daily health items and books
 * points. pruefe goes through today's duties and notifies each due one when it reaches a stage not
 * yet reported. It then opens a lock if none is open, logs yesterday's missed rituals, and checks
 * medications, tasks and protein. Last, it books the fun-app balance. The maps and day markers on
 * the object remember what was already reported, so repeated passes stay quiet, but they live only
 * in memory and start empty again in a new process.
 */
package com.dravivel.vorsatz.enforce

import android.content.Context
import android.util.Log
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.BeweisArt
import com.dravivel.vorsatz.data.Einstellungen
import com.dravivel.vorsatz.data.Pflicht
import com.dravivel.vorsatz.data.RitualLog
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.game.Punkte
import com.dravivel.vorsatz.game.Texte
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import java.time.LocalTime

/**
 * Der Pruefgang: Erinnerungen je Stufe, Sperre, verpasste Rituale von gestern,
 * Praeparate, Aufgaben, Eiweiss und Spass-App-Budget.
 */
object Eskalation {

    private const val TAG = "VorsatzEskalation"

    /** rid auf die zuletzt gemeldete Stufe: jede andere Stufe meldet sich neu. */
    private val gemeldet = mutableMapOf<Long, Int>()

    /**
     * Creates a fresh Speicher and PcClient on every call, so changed settings take effect on the
     * next pass.
     */
    suspend fun pruefe(context: Context) {
        val speicher = Speicher(context)
        val einstellungen = speicher.einstellungen.jetzt()
        val pcClient = PcClient(einstellungen)

        for (pflicht in speicher.pflichtenHeute()) {
            // Clearing the remembered stage here means the ritual notifies again if it later
            // becomes open and due.
            if (pflicht.erledigt || pflicht.log != null) {
                // Erledigt oder schon protokolliert: Meldung zuruecknehmen.
                Benachrichtigung.nimmZurueck(context, pflicht.ritual.id)
                gemeldet.remove(pflicht.ritual.id)
                continue
            }
            // A negative delay means the due time has not been reached yet.
            if (pflicht.verzugMin < 0) continue // noch nicht faellig

            val stufe = pflicht.stufe
            val bereits = gemeldet[pflicht.ritual.id]
            // If stage 2 was reported and the next pass still computes 2, nothing is sent; a
            // change to 3, or back to 1, sends a new reminder.
            if (bereits != null && bereits == stufe) continue
            gemeldet[pflicht.ritual.id] = stufe

            val text = holeText(pcClient, einstellungen, pflicht, stufe)
            Benachrichtigung.erinnere(
                context = context,
                ritualId = pflicht.ritual.id,
                titel = Texte.titel(stufe, einstellungen.ton),
                text = text,
                stufe = stufe,
                beweisNoetig = pflicht.ritual.beweisArt == BeweisArt.FOTO,
            )
        }

        // Sperre nur oeffnen, wenn noch keine offen ist.
        val kandidat = speicher.sperrKandidat()
        // The open-lock check keeps a second candidate from stacking a lock on top of one already
        // shown.
        if (kandidat != null && speicher.offeneSperreEinmal() == null) {
            speicher.sperreOeffnen(kandidat)
            Log.i(TAG, "Sperre geoeffnet fuer ${kandidat.ritual.titel}")
            SperrActivity.starte(context)
        }

        // Runs on every pass; rituals that already have a log for yesterday are skipped inside, so
        // repeated passes do not book twice.
        markiereVerpasst(speicher)
        pruefePraeparate(context, speicher, einstellungen)

        // Spass-App-Budget: nur wenn eingeschaltet; die Tagesbilanz wird als
        // Punkte gebucht, sofern sie nicht null ist.
        if (einstellungen.spassAn) {
            // A null result or a zero balance books nothing.
            SpassRegeln.taeglicheAbrechnung(context, einstellungen.spassBudgetMin)
                ?.takeIf { it.punkte != 0 }
                ?.let { r ->
                    speicher.buche(
                        grund = "Spaß-Apps: Zurückhaltung (${r.verbrauchtMin} min genutzt)",
                        punkte = r.punkte,
                        bereich = Bereich.SONSTIGES,
                    )
                }
        }
    }

    // Medikamente: faellig, sobald das Intervall seit der letzten Einnahme um ist und
    // die frueheste Einnahmezeit erreicht ist; je Medikament einmal pro Tag gemeldet.
    private val gemeldetMed = mutableMapOf<Long, Long>() // medId -> Tag
    /**
     * 0 means no report yet in this process; the marker is compared with today's day number.
     */
    private var aufgabenGemeldetTag = 0L
    private var proteinGemeldetTag = 0L

    private suspend fun pruefePraeparate(
        context: Context,
        speicher: Speicher,
        einstellungen: Einstellungen,
    ) {
        val heute = Zeit.heuteTag()
        val minute = Zeit.minutenSeitMitternacht()
        for (m in speicher.db.medikamente().aktiveEinmal()) {
            // Entries are "HH:mm" as in Medikament.zeiten; unreadable entries are dropped, and with
            // none left 540 (9:00) applies.
            val fruehste = m.zeiten.split(",")
                .mapNotNull { runCatching { LocalTime.parse(it.trim()).toSecondOfDay() / 60 }.getOrNull() }.minOrNull()
                ?: 540
            // With zeiten "08:00, 20:00" the earliest time is 480, so at minute 470 this
            // medication is skipped.
            if (minute < fruehste) continue
            val letzteTag = speicher.db.medikamente().letzteEinnahmeTs(m.id)
                ?.let { Zeit.tagVon(it) } ?: Long.MIN_VALUE
            // Example: last intake on day 10 with intervallTage 2 is skipped on day 11 (gap 1) and
            // due on day 12; a medication never taken is always due.
            if (letzteTag != Long.MIN_VALUE && heute - letzteTag < m.intervallTage) continue
            if (gemeldetMed[m.id] == heute) continue
            gemeldetMed[m.id] = heute
            Benachrichtigung.erinnere(
                context = context,
                ritualId = 900_000L + m.id,
                titel = "Einnahme fällig: ${m.name}",
                text = buildString {
                    // Builds text like "1 Tablette. Unter Körper …" and adds the hint only when
                    // one is set.
                    if (m.dosis.isNotBlank()) append(m.dosis).append(". ")
                    append("Unter Körper als genommen abhaken.")
                    if (m.hinweis.isNotBlank()) append(" ").append(m.hinweis)
                },
                stufe = 1,
                beweisNoetig = false,
            )
        }

        // Aufgaben faellig: einmal pro Tag ab 9 Uhr.
        if (minute >= 540 && aufgabenGemeldetTag != heute) {
            // Fetches tasks due up to the end of today.
            val faellig = speicher.db.aufgaben().faelligBis(Zeit.endeVonTag(heute))
            if (faellig.isNotEmpty()) {
                // The marker is set only when something was due, so tasks added later that day can
                // still be reported on a later pass.
                aufgabenGemeldetTag = heute
                // With 6 due tasks, the title reads "6 Aufgaben heute fällig" and the text lists
                // four titles plus " und 2 weitere".
                Benachrichtigung.erinnere(
                    context = context,
                    ritualId = 899_998L,
                    titel = if (faellig.size == 1) "Heute fällig"
                    else "${faellig.size} Aufgaben heute fällig",
                    text = faellig.take(4).joinToString(", ") { it.titel } +
                        if (faellig.size > 4) " und ${faellig.size - 4} weitere" else "",
                    stufe = 1,
                    beweisNoetig = false,
                )
            }
        }

        // Protein-Ziel ab 19 Uhr melden, wenn mehr als ein Viertel fehlt (max. 1x/Tag).
        if (minute >= 19 * 60 && proteinGemeldetTag != heute && einstellungen.eiweissZielG > 0) {
            // toInt drops the fractional grams.
            val heuteG = speicher.essensbilanz().eiweissG.toInt()
            val offen = einstellungen.eiweissZielG - heuteG
            // Goal 120 gives a threshold of 30 (integer division): 85 g eaten leaves 35 and
            // notifies, while 90 g leaves exactly 30 and does not.
            if (offen > einstellungen.eiweissZielG / 4) {
                proteinGemeldetTag = heute
                Benachrichtigung.erinnere(
                    context = context,
                    ritualId = 899_999L,
                    titel = "Eiweiß noch offen",
                    text = "Dir fehlen heute noch $offen g Eiweiß. Ein Shake oder Magerquark am " +
                        "Abend macht das voll.",
                    stufe = 1,
                    beweisNoetig = false,
                )
            }
        }
    }

    /**
     * Builds the local text first, so it is ready as a fallback when the PC client is not set up,
     * returns Schlecht, or sends a blank text.
     */
    private suspend fun holeText(
        pc: PcClient,
        einstellungen: Einstellungen,
        p: Pflicht,
        stufe: Int,
    ): String {
        val offline = Texte.erinnerung(p.ritual.titel, stufe, einstellungen.ton, p.verzugMin)
        if (!pc.eingerichtet) return offline
        return when (
            val r = pc.erinnerung(
                aufgabe = p.ritual.titel,
                stufe = stufe,
                ton = einstellungen.ton.schluessel,
                verzugMin = p.verzugMin,
                kontext = p.ritual.bereich.anzeige,
            )
        ) {
            is Ruf.Gut -> r.wert.text.ifBlank { offline }
            is Ruf.Schlecht -> offline
        }
    }

    /**
     * Writes a VERPASST log dated just before the end of yesterday for each active ritual that was
     * scheduled yesterday, already existed, and has no log for that day.
     */
    private suspend fun markiereVerpasst(speicher: Speicher) {
        val gestern = Zeit.heuteTag() - 1
        val wochentag = Zeit.wochentagIndex(gestern)
        val gestrigBeginn = Zeit.beginnVonTag(gestern)
        val schonEinbuchen = speicher.db.ritualLogs().vomTagEinmal(gestern)
            .map { it.ritualId }
            .toSet()

        // The mask holds one bit per weekday. For index 2, a mask of 0b0000100 passes, and the
        // creation check excludes a timestamp of 0 and rituals created yesterday or later.
        speicher.db.rituale().aktiveEinmal()
            .filter { it.tageMaske shr wochentag and 1 == 1 }
            .filter { it.erstelltTs in 1 until gestrigBeginn } // galt schon gestern
            .filter { it.id !in schonEinbuchen }
            .forEach { r ->
                speicher.db.ritualLogs().sichern(
                    RitualLog(
                        ritualId = r.id,
                        epochTag = gestern,
                        ts = Zeit.endeVonTag(gestern) - 1,
                        ausgang = Ausgang.VERPASST,
                        punkte = Punkte.fuerVerpasst(r.punkte),
                    )
                )
                // Books the same point value as the log entry, under the ritual's own area.
                speicher.buche(
                    grund = "Verpasst: ${r.titel}",
                    punkte = Punkte.fuerVerpasst(r.punkte),
                    bereich = r.bereich,
                )
            }
    }
}
