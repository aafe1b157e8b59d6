/*
 * Serializable result whose ok flag decodes to false and gemerkt to empty when absent.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

@Serializable
data class GemerktErgebnis(
    val ok: Boolean = false,
    val gemerkt: String = "",
)
