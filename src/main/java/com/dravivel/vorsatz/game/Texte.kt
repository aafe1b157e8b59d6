/*
 * Picks a reminder sentence for a tone and escalation level from one of three fixed tables, then
 * fills in the task name and the delay text from Zeit.verzug. titel supplies a matching headline
 * for the same tone and level.
 */
package com.dravivel.vorsatz.game

import com.dravivel.vorsatz.data.Ton
import com.dravivel.vorsatz.data.Zeit
import kotlin.math.abs

/**
 * Eingebaute Erinnerungstexte je Ton und Stufe.
 * {aufgabe} und {verzug} werden eingesetzt.
 */
object Texte {

    private val hart = mapOf(
        1 to listOf("Kleine Erinnerung: {aufgabe}.", "{aufgabe} steht noch offen."),
        2 to listOf("{aufgabe} — das wolltest du heute erledigen.", "Zweite Erinnerung: {aufgabe}."),
        3 to listOf("Dritte Erinnerung. {aufgabe}. Jetzt.", "{aufgabe}. Du schiebst das seit {verzug} vor dir her."),
        4 to listOf("Reiss dich zusammen. {aufgabe}, sofort.", "Seit {verzug} offen: {aufgabe}. Was soll das werden?"),
        5 to listOf("Schluss jetzt. {aufgabe}. Das Handy bleibt zu, bis der Beweis da ist.",
                    "Du hast es lange genug ignoriert. {aufgabe}. Beweis oder gesperrt.")
    )

    private val sachlich = mapOf(
        1 to listOf("{aufgabe} ist fällig."),
        2 to listOf("{aufgabe} ist seit {verzug} offen."),
        3 to listOf("{aufgabe}: dritte Erinnerung, seit {verzug} offen."),
        4 to listOf("{aufgabe}: vierte Erinnerung, Punkteabzug faellt an."),
        5 to listOf("{aufgabe}: Sperre aktiv, Beweisfoto nötig.")
    )

    private val trainer = mapOf(
        1 to listOf("Auf geht's: {aufgabe}."),
        2 to listOf("Du schaffst das. {aufgabe} wartet."),
        3 to listOf("Noch ist der Tag zu retten — {aufgabe}."),
        4 to listOf("Jetzt oder heute nicht mehr: {aufgabe}. Zieh es durch."),
        5 to listOf("Letzter Anlauf: {aufgabe}. Danach ist der Tag verloren.")
    )

    fun erinnerung(aufgabe: String, stufe: Int, ton: Ton, verzugMin: Int): String {
        val map = when (ton) {
            Ton.HART -> hart
            Ton.SACHLICH -> sachlich
            Ton.TRAINER -> trainer
        }
        // Levels are clamped to 1..5, so level 0 uses the level-1 sentences and level 9 uses the
        // level-5 sentences.
        val liste = map[stufe.coerceIn(1, 5)] ?: return aufgabe
        // The choice comes from the task's hash rather than a random draw, so the same task at the
        // same level always gets the same sentence. With two sentences in a list, raising the
        // level by one flips the index parity for the same task.
        val satz = liste[abs(aufgabe.hashCode() + stufe) % liste.size]
        return satz.replace("{aufgabe}", aufgabe).replace("{verzug}", Zeit.verzug(verzugMin))
    }

    /**
     * SACHLICH is checked first, so its title never depends on the level. TRAINER switches at
     * level 4. The remaining HART case runs by level, and level 5 or higher gives "Handy
     * gesperrt".
     */
    fun titel(stufe: Int, ton: Ton): String = when {
        ton == Ton.SACHLICH -> "Offene Pflicht"
        ton == Ton.TRAINER && stufe >= 4 -> "Letzter Anlauf"
        ton == Ton.TRAINER -> "Auf geht's"
        stufe <= 1 -> "Erinnerung"
        stufe == 2 -> "Immer noch offen"
        stufe == 3 -> "Jetzt wird es Zeit"
        stufe == 4 -> "Letzte Warnung"
        else -> "Handy gesperrt"
    }
}
