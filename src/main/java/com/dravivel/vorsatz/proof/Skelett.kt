package com.dravivel.vorsatz.proof

/**
 * Die Gelenkpunkte eines Bildes für die Vorschau (x und y abwechselnd,
 * normiert) samt dem Seitenverhältnis des Bildes.
 */
data class Skelett(val punkte: FloatArray, val bildAspekt: Float)
