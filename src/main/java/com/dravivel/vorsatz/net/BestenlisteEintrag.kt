/*
 * Serializable record whose default values let keys missing from the input decode as an empty
 * string or zero.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

@Serializable
data class BestenlisteEintrag(
    val nickname: String = "",
    val punkte: Int = 0,
    val level: Int = 0,
    val streak: Int = 0,
    val platz: Int = 0,
)
