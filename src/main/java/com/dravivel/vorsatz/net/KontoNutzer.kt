package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

//  Der Nutzer einer Kontositzung; gelesen wird nur die id
@Serializable
data class KontoNutzer(
    val id: String = ""
)
