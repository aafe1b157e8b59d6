package com.dravivel.vorsatz.data

/** Eine fällige oder erledigte Pflicht − für die Anzeige zusammengeführt. */
data class Pflicht(
    val ritual: Ritual,
    val log: RitualLog?,      // null = noch nicht erledigt heute
    val stufe: Int,           // heutige Stufe der Kaskade
    val verzugMin: Int,       // Minuten Verzug der jetzt gültigen Stufe (oder seit Fälligkeit)
) {
    /**
     * Only ERLEDIGT counts as done; a null log or any other Ausgang leaves the duty open.
     */
    val erledigt get() = log?.ausgang == Ausgang.ERLEDIGT
    /**
     * A done duty is never overdue, and zero delay counts as on time.
     */
    val ueberfaellig get() = !erledigt && verzugMin > 0
    val darfSperren get() = ritual.sperrenErlaubt && stufe >= ritual.maxStufe
}
