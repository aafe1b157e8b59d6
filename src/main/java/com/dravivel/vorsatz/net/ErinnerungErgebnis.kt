/*
 * Serializable pair of strings, each decoding to an empty string when its key is missing.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

@Serializable
data class ErinnerungErgebnis(
    val text: String = "",
    val quelle: String = "",
)
