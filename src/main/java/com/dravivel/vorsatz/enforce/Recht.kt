package com.dravivel.vorsatz.enforce

/**
 * Eine Berechtigung mit Titel und Begründung, dazu ob sie Pflicht und ob sie erteilt ist.
 */
data class Recht(
    val schluessel: String,
    val titel: String,
    val warum: String,
    val pflicht: Boolean,
    val erteilt: Boolean
)
