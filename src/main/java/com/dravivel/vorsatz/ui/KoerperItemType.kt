/*
 * Gives every health value the item type null, whatever its fields.
 */
package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Gesundheitswert

internal val KoerperItemType: (Gesundheitswert) -> Nothing? =
    { null }
