/*
 * Holds a serializable sign-in result, and any field missing from the input gets its default value
 * of false or empty.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

@Serializable
data class AnmeldeErgebnis(
    val ok: Boolean = false,
    val nickname: String = "",
    val geheimnis: String = "",
    val fehler: String = "",
)
