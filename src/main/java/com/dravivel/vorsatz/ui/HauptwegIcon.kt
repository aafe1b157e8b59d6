/*
 * Draws a main destination's symbol, using its title as the screen-reader description.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun HauptwegIcon(ziel: Hauptweg) {
  Icon(
      imageVector = ziel.symbol,
      contentDescription = ziel.titel,
  )
}
