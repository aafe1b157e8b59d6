/*
 * Three tones, each pairing a stored key with a display label.
 */
package com.dravivel.vorsatz.data

enum class Ton(val schluessel: String, val anzeige: String) {
    HART("hart", "Eskalierend bis grob"),
    SACHLICH("sachlich", "Sachlich"),
    TRAINER("trainer", "Trainer");
}
