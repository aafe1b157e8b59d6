package com.dravivel.vorsatz.data

import kotlinx.serialization.Serializable

/** Der Wochenplan: seine Tage und ob [zuhause] gilt (Standard: true). */
@Serializable
data class Wochenplan(
    val tage: List<PlanTag> = emptyList(),
    val zuhause: Boolean = true,
)
