/*
 * Serializable result of three strings; any field missing from the input decodes to its default,
 * and kfaSpanne is read from the key kfa_spanne.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FortschrittErgebnis(
    val fortschritt: String = "unklar",
    val einschaetzung: String = "",
    @SerialName("kfa_spanne") val kfaSpanne: String = "",
)
