/*
 * Formats cents as German euro text; the Int overload widens the value and delegates.
 */
package com.dravivel.vorsatz.data

/** Euro-Betrag aus Cent, deutsche Schreibweise: „42,50 €“, „-3,00 €“. */
fun euro(cents: Long): String {
    val negativ = cents < 0
    val abs = kotlin.math.abs(cents)
    val eurowert = abs / 100
    val ct = (abs % 100).toInt()
    // Tausendertrennzeichen von Hand, deterministisch:
    val mitPunkten = eurowert.toString().reversed().chunked(3).joinToString(".").reversed()
    val zeichen = if (negativ) "-" else ""
    // padStart keeps two cent digits, so 5 cents become ,05.
    return "$zeichen$mitPunkten,${ct.toString().padStart(2, '0')} €"
}

fun euro(cents: Int): String = euro(cents.toLong())
