/*
 * UI state for login; an empty message or hint means nothing is shown.
 */
package com.dravivel.vorsatz.ui

data class LoginStand(
    val laeuft: Boolean = false,
    val meldung: String = "",
    val hinweis: String = "",
)
