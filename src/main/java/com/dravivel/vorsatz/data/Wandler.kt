/*
 * Room type converters that store four enums as their names and read them back. An unknown stored
 * name falls back to a fixed default per enum instead of failing the query.
 */
package com.dravivel.vorsatz.data

import androidx.room.TypeConverter

/** Enums gehen als Name in die Datenbank. */
class Wandler {
    @TypeConverter fun bereichNach(b: Bereich) = b.name
    /**
     * `valueOf` throws on a name that no longer exists, for example after an enum constant is
     * renamed; that row then reads as SONSTIGES.
     */
    @TypeConverter fun bereichVon(s: String) = runCatching { Bereich.valueOf(s) }.getOrDefault(Bereich.SONSTIGES)

    @TypeConverter fun beweisArtNach(b: BeweisArt) = b.name
    @TypeConverter fun beweisArtVon(s: String) = runCatching { BeweisArt.valueOf(s) }.getOrDefault(BeweisArt.FOTO)

    @TypeConverter fun ausgangNach(a: Ausgang) = a.name
    @TypeConverter fun ausgangVon(s: String) = runCatching { Ausgang.valueOf(s) }.getOrDefault(Ausgang.VERPASST)

    @TypeConverter fun standNach(b: BeweisStand) = b.name
    @TypeConverter fun standVon(s: String) = runCatching { BeweisStand.valueOf(s) }.getOrDefault(BeweisStand.WARTET)
}
