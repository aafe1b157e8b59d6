package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Eine Zeile der Tabelle stups; fehlende Schluessel nehmen die Vorgaben.
 */
@Serializable
data class StupsZeile(
    val id: Long = 0,
    @SerialName("von_id") val vonId: String = "",
    @SerialName("zu_id") val zuId: String = "",
    val text: String = "",
    val gelesen: Boolean = false,
    @SerialName("created_at") val erstellt: String = "",
)
