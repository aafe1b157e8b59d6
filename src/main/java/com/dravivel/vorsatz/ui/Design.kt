/*
 * Selectable themes with German labels; von maps a stored name back, falling back to SYSTEM.
 */
package com.dravivel.vorsatz.ui

enum class Design(val anzeige: String) {
    SYSTEM("Automatisch"),
    DUNKEL("Dunkel"),
    HELL("Hell"),
    ESPRESSO("Espresso"),
    OZEAN("Ozean"),
    NEO("Neo"),
    NEO_NACHT("Neo Nacht");

    companion object {
        fun von(name: String) = entries.find { it.name == name } ?: SYSTEM
    }
}
