package com.dravivel.vorsatz.data

import kotlinx.serialization.Serializable

/** Beschreibung eines Tages im Wochenplan. */
@Serializable
data class PlanTag(val name: String, val uebungen: List<PlanUebung>)
