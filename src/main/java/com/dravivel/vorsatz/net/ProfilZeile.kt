/*
 * Holds one serializable profile row; every property has a default, so decoding fills absent keys,
 * e.g. level becomes 1.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

@Serializable
data class ProfilZeile(
    val id: String = "",
    val nickname: String = "",
    val punkte: Int = 0,
    val level: Int = 1,
    val serie: Int = 0,
    val tarif: String = "free",
    val haenger: Int = 0,
    val eskalation: Boolean = false,
)
