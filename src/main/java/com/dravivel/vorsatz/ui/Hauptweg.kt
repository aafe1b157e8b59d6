/*
 * Defines the app's five main destinations as an enum, each pairing a route string, a German
 * display title and a filled Material icon.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Today
import androidx.compose.ui.graphics.vector.ImageVector

/** Die fünf Hauptwege der App. */
enum class Hauptweg(val weg: String, val titel: String, val symbol: ImageVector) {
    /**
     * Declaration order sets each ordinal, so HEUTE is 0 and comes first whenever the entries are
     * listed.
     */
    HEUTE("heute", "Heute", Icons.Filled.Today),
    ESSEN("essen", "Essen", Icons.Filled.Restaurant),
    KOERPER("koerper", "Körper", Icons.Filled.MonitorHeart),
    WISSEN("wissen", "Wissen", Icons.Filled.MenuBook),
    FREUNDE("freunde", "Freunde", Icons.Filled.EmojiEvents),
}
