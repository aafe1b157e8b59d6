package com.dravivel.vorsatz.proof

import android.content.Context
import android.util.Log
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.BeweisStand
import com.dravivel.vorsatz.data.Mahlzeit
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.Benachrichtigung
import com.dravivel.vorsatz.game.Punkte
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf

/**
 * Der gemeinsame Weg eines Beweisfotos:
 *  1. Foto sichern (BeweisSpeicher);
 *  2. Beweis in die Datenbank legen, Stand "wartet";
 *  3. offene Beweise und Nachpruefungen spaeter vom PC abnehmen lassen.
 */
class BeweisAblauf(private val context: Context) {

    private val speicher = Speicher(context)
    private val bilder = BeweisSpeicher(context)

    /** Ergebnis einer Einreichung: die Beweis-ID und, falls vorhanden, das Geraete-Urteil. */
    data class Einreichung(val id: Long, val urteil: GeraeteUrteil.Urteil?)

    /**
     * Sichert das Foto und legt den Beweis mit Stand "wartet" an.
     * Liefert die ID des neuen Beweises.
     */
    suspend fun einreichen(
        ritual: Ritual?,
        auftrag: String,
        schluessel: String,
        jpeg: ByteArray,
        drehung: Int,
        notiz: String = "",
    ): Long {
        val datei = bilder.sichere(jpeg, drehung)
        // An empty key falls back to the ritual's key, or to "" without a ritual.
        return speicher.db.beweise().sichern(
            Beweis(
                ts = Zeit.jetzt(),
                ritualId = ritual?.id,
                ritualSchluessel = schluessel.ifBlank { ritual?.schluessel ?: "" },
                auftrag = auftrag,
                dateiName = datei,
                stand = BeweisStand.WARTET,
                notiz = notiz,
            ),
        )
    }

    /**
     * Reicht den Beweis ein und laesst ihn sofort am Geraet beurteilen.
     * Bei "erfuellt" gilt der Beweis als bestanden und das Ritual wird abgehakt;
     * sonst wird nur die Begruendung am Beweis vermerkt und er bleibt offen.
     * Ohne moegliches Geraete-Urteil ist `urteil` in der Rueckgabe `null`.
     */
    suspend fun einreichenMitUrteil(
        ritual: Ritual,
        jpeg: ByteArray,
        drehung: Int,
        notiz: String = "",
    ): Einreichung {
        // A blank proof task or key falls back to the ritual title.
        val auftrag = ritual.beweisAuftrag.ifBlank { ritual.titel }
        val schluessel = ritual.schluessel.ifBlank { ritual.titel }
        val id = einreichen(ritual, auftrag, schluessel, jpeg, drehung, notiz)

        // Rituals without device concepts skip the judgement and stay waiting for the PC.
        val konzepte = GeraeteUrteil.konzepteFuer(ritual) ?: return Einreichung(id, null)
        // The row was inserted just above and is read back for its stored file name.
        val beweis = speicher.db.beweise().nach(id)!!
        val bild = bilder.lies(beweis.dateiName) ?: return Einreichung(id, null)
        val urteil = GeraeteUrteil.urteile(context, bild, konzepte) ?: return Einreichung(id, null)
        // The row is read again after the judgement so the update starts from its current state.
        // If it is gone by then, the judgement is still returned but nothing is stored.
        val aktuell = speicher.db.beweise().nach(id) ?: return Einreichung(id, urteil)

        if (!urteil.erfuellt) {
            speicher.db.beweise().aendern(
                aktuell.copy(
                    urteil = urteil.begruendung,
                    gesehen = urteil.gesehen,
                    konfidenz = urteil.sicherheit.toDouble(),
                    quelle = "geraet",
                ),
            )
            Log.i(TAG, "Handy-Urteil abgelehnt: ${urteil.begruendung}")
            return Einreichung(id, urteil)
        }

        // Setting nachpruefung queues this device verdict for the PC re-check in verarbeiteOffene.
        // Every re-check path clears it again.
        speicher.db.beweise().aendern(
            aktuell.copy(
                stand = BeweisStand.BESTANDEN,
                urteil = urteil.begruendung,
                gesehen = urteil.gesehen,
                konfidenz = urteil.sicherheit.toDouble(),
                geprueftTs = Zeit.jetzt(),
                quelle = "geraet",
                nachpruefung = true,
            ),
        )
        // The ritual is only checked off if today has no entry yet, so a second proof on the same
        // day books nothing twice.
        if (speicher.db.ritualLogs().eintrag(ritual.id, Zeit.heuteTag()) == null) {
            speicher.erledige(ritual, id)
        }
        Benachrichtigung.nimmZurueck(context, ritual.id)
        // The copy from before the update is enough, because the id, key and task it is matched on
        // are unchanged.
        schliesseSperreFalls(aktuell)
        Log.i(TAG, "Handy-Urteil bestanden: ${urteil.gesehen}")
        return Einreichung(id, urteil)
    }

    /**
     * Laesst zuerst die offenen Beweise, dann die zur Nachpruefung gemeldeten
     * vom PC beurteilen. Ist der PC nicht eingerichtet, passiert nichts; ist er
     * nicht erreichbar, bricht der Durchlauf ab. Liefert die Zahl der
     * abgeschlossenen Pruefungen.
     */
    suspend fun verarbeiteOffene(): Int {
        val offene = speicher.db.beweise().offene()
        val nachzupruefen = speicher.db.beweise().zurNachpruefung()
        // Both lists are empty, so the run returns before the settings are read or a client is
        // built.
        if (offene.isEmpty() && nachzupruefen.isEmpty()) return 0

        // The settings are read once and used for the whole run.
        val pc = PcClient(speicher.einstellungen.jetzt())
        if (!pc.eingerichtet) return 0
        var erfolgreich = 0

        for (b in offene) {
            val jpeg = bilder.lies(b.dateiName)
            if (jpeg == null) {
                // A lost photo is rejected without a point deduction or a notification.
                speicher.db.beweise().aendern(
                    b.copy(stand = BeweisStand.ABGELEHNT, urteil = "Das Foto ist nicht mehr auffindbar."),
                )
                continue
            }
            // Any Ruf.Schlecht ends the whole run. The rest of the open proofs and all re-checks
            // wait for the next call, and the count so far is returned.
            when (val ruf = pc.pruefeBeweis(b.auftrag, b.ritualSchluessel, jpeg, b.notiz)) {
                is Ruf.Schlecht -> {
                    speicher.db.beweise().aendern(
                        b.copy(versuche = b.versuche + 1, letzterFehler = ruf.grund),
                    )
                    Log.i(TAG, "Beweis ${b.id} wartet weiter: ${ruf.grund}")
                    // Der Beweis bleibt offen; der Durchlauf endet hier.
                    return erfolgreich
                }
                is Ruf.Gut -> {
                    val urteil = ruf.wert
                    val ritual = b.ritualId?.let { speicher.db.rituale().nach(it) }
                    if (urteil.erfuellt) {
                        speicher.db.beweise().aendern(
                            b.copy(
                                stand = BeweisStand.BESTANDEN,
                                urteil = urteil.begruendung,
                                gesehen = urteil.gesehen,
                                konfidenz = urteil.konfidenz,
                                geprueftTs = Zeit.jetzt(),
                                quelle = "pc",
                            ),
                        )
                        // Ritual abhaken — falls es heute noch keinen Eintrag hat.
                        if (ritual != null && speicher.db.ritualLogs().eintrag(ritual.id, Zeit.heuteTag()) == null) {
                            speicher.erledige(ritual, b.id)
                        }
                        ritual?.let { Benachrichtigung.nimmZurueck(context, it.id) }
                        if (ritual?.bereich == Bereich.ESSEN) {
                            werteMahlzeitAus(pc, jpeg, b)
                        }
                        schliesseSperreFalls(b)
                        erfolgreich++
                        Benachrichtigung.beweisErgebnis(context, true, urteil.gesehen.ifBlank { urteil.begruendung })
                    } else {
                        // Proofs without a ritual are scored as if worth 10 points.
                        val abzug = Punkte.fuerAbgelehnt(ritual?.punkte ?: 10)
                        speicher.db.beweise().aendern(
                            b.copy(
                                stand = BeweisStand.ABGELEHNT,
                                urteil = urteil.begruendung,
                                gesehen = urteil.gesehen,
                                konfidenz = urteil.konfidenz,
                                geprueftTs = Zeit.jetzt(),
                                quelle = "pc",
                            ),
                        )
                        speicher.buche("Beweis abgelehnt: ${b.auftrag}", abzug, ritual?.bereich ?: Bereich.SONSTIGES)
                        Benachrichtigung.beweisErgebnis(context, false, urteil.begruendung)
                    }
                }
            }
        }

        // Nachpruefungen: Beweise, die das Geraet schon beurteilt hat, prueft
        // der PC noch einmal.
        for (b in nachzupruefen) {
            val jpeg = bilder.lies(b.dateiName)
            if (jpeg == null) {
                // Without the photo the device verdict simply stands, and only the re-check flag
                // is cleared.
                speicher.db.beweise().aendern(b.copy(nachpruefung = false))
                continue
            }
            when (val ruf = pc.pruefeBeweis(b.auftrag, b.ritualSchluessel, jpeg, b.notiz)) {
                is Ruf.Schlecht -> return erfolgreich   // PC nicht erreichbar: abbrechen
                is Ruf.Gut -> {
                    val urteil = ruf.wert
                    val ritual = b.ritualId?.let { speicher.db.rituale().nach(it) }
                    if (urteil.erfuellt) {
                        // The state stays BESTANDEN, and the PC note is added after the device
                        // reasoning.
                        speicher.db.beweise().aendern(
                            b.copy(
                                urteil = b.urteil + " · PC bestätigt.",
                                konfidenz = urteil.konfidenz,
                                quelle = "geraet+pc",
                                nachpruefung = false,
                            ),
                        )
                        // The device pass never evaluates meals, so the PC confirmation does it.
                        // The count by file name keeps a second run from storing the same meal
                        // twice.
                        if (ritual?.bereich == Bereich.ESSEN && speicher.db.mahlzeiten().anzahlMitBild(b.dateiName) == 0) {
                            werteMahlzeitAus(pc, jpeg, b)
                        }
                    } else {
                        // PC bestaetigt nicht: vergebene Punkte zuruecknehmen und Abzug buchen.
                        // Only a proof that checked the ritual off gets points taken back; a second
                        // proof of the same day booked none.
                        val gebucht = ritual == null ||
                            speicher.db.ritualLogs().eintrag(ritual.id, Zeit.tagVon(b.ts))?.beweisId == b.id
                        val zurueck = if (gebucht) -(ritual?.punkte ?: 10) else 0
                        // This takes back the points the device pass awarded and adds the
                        // rejection amount. With 10 points the booking is -10 plus whatever
                        // Punkte.fuerAbgelehnt(10) returns.
                        val abzug = zurueck + Punkte.fuerAbgelehnt(ritual?.punkte ?: 10)
                        speicher.db.beweise().aendern(
                            b.copy(
                                stand = BeweisStand.ABGELEHNT,
                                urteil = "Nachprüfung am PC: " + urteil.begruendung,
                                gesehen = urteil.gesehen,
                                konfidenz = urteil.konfidenz,
                                quelle = "geraet-pc",
                                nachpruefung = false,
                            ),
                        )
                        speicher.buche("Nachprüfung: ${b.auftrag} nicht bestätigt", abzug, ritual?.bereich ?: Bereich.SONSTIGES)
                        Benachrichtigung.beweisErgebnis(
                            context,
                            false,
                            "Nachprüfung am PC: " + urteil.begruendung + " Punkte zurückgenommen.",
                        )
                    }
                    // Both confirmations and rejections count as finished checks.
                    erfolgreich++
                }
            }
        }
        return erfolgreich
    }

    /** Laesst den PC die Mahlzeit auf dem Beweisfoto auswerten und speichert sie. */
    private suspend fun werteMahlzeitAus(pc: PcClient, daten: ByteArray, b: Beweis) {
        when (val ruf = pc.werteMahlzeit(daten, b.notiz)) {
            is Ruf.Schlecht -> {
                Log.i(TAG, "Mahlzeit nicht ausgewertet: ${ruf.grund}")
                return
            }
            is Ruf.Gut -> {
                val wert = ruf.wert
                // An estimate of 0 kcal or less is dropped without a log entry.
                if (wert.kcal <= 0) return
                // Each component is written as name plus whole grams, for example "Reis 150 g",
                // with fractions cut off.
                speicher.db.mahlzeiten().sichern(
                    Mahlzeit(
                        ts = Zeit.jetzt(),
                        gericht = wert.gericht.ifBlank { "Mahlzeit" },
                        kcal = wert.kcal,
                        eiweissG = wert.eiweissG,
                        kohlenhydrateG = wert.kohlenhydrateG,
                        fettG = wert.fettG,
                        bildDatei = b.dateiName,
                        quelle = "beweisfoto",
                        notiz = wert.hinweis,
                        konfidenz = wert.konfidenz,
                        bestandteile = wert.bestandteile.joinToString(", ") { "${it.name} ${it.mengeG.toInt()} g" },
                    ),
                )
            }
        }
    }

    /** Schliesst die offene Sperre, wenn sie zu diesem Beweis gehoert. */
    private suspend fun schliesseSperreFalls(b: Beweis) {
        val sperre = speicher.offeneSperreEinmal() ?: return
        // Any one match is enough, so a proof with the same key or task closes the lock even when
        // the ritual ids differ.
        val passt = (b.ritualId != null && sperre.ritualId == b.ritualId) ||
            sperre.ritualSchluessel == b.ritualSchluessel ||
            sperre.auftrag == b.auftrag
        if (!passt) return
        speicher.sperreSchliessen(false)
    }

    companion object {
        private const val TAG = "VorsatzBeweis"
    }
}
