/*
 * Builds a lambda that calls modell.loesche(m) when invoked, not when built.
 */
package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Mahlzeit

fun EssenLoeschenAktion(modell: EssenModell, m: Mahlzeit): () -> Unit = {
    modell.loesche(m)
}
