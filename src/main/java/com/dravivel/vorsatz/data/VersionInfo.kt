package com.dravivel.vorsatz.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Die Versionsdatei des Update-Servers. */
@Serializable
data class VersionInfo(
    @SerialName("version_code") val versionCode: Int = 0,
    @SerialName("version_name") val versionName: String = "",
    val url: String = "",
    @SerialName("url_neo") val urlNeo: String = "",
)
