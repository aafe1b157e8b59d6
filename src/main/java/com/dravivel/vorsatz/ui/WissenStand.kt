/*
 * Weekly study totals, which stay zero until the first load finishes.
 */
package com.dravivel.vorsatz.ui

data class WissenStand(val minutenWoche: Int = 0, val einheitenWoche: Int = 0, val seitenWoche: Int = 0)
