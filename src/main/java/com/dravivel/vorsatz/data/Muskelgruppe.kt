package com.dravivel.vorsatz.data

// anzeige: Name fuer die Oberflaeche
enum class Muskelgruppe(val anzeige: String) {
    /**
     * Declaration order sets ordinal and the order of values().
     */
    BEINE("Beine"),
    BRUST("Brust"),
    RUECKEN("Rücken"),
    SCHULTERN("Schultern"),
    ARME("Arme"),
    RUMPF("Rumpf"),
    AUSDAUER("Ausdauer")
}
