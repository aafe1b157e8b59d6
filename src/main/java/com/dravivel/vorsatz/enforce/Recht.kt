package com.dravivel.vorsatz.enforce

/**
 * Eine Berechtigung mit Titel und Begründung, dazu ob sie Pflicht und ob sie erteilt ist.
 */
data class Recht(
    val id: String,
    val titel: String,
    val grund: String,
    val pflicht: Boolean,
    val erteilt: Boolean
)
