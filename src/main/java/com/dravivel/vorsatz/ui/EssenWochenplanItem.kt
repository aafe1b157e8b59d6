/*
 * Draws one week-plan row by index: it casts the element to WochenTag and hands it to
 * WochenTagKarte, which highlights it when the row's index equals Zeit.wochentagIndex().
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.net.WochenTag

class EssenWochenplanItem(
    private val items: List<*>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws ClassCastException for any element that is not a WochenTag.
        val tag = items[i] as WochenTag
        // Only the row at Zeit.wochentagIndex() gets true, so items must be ordered to match that
        // index.
        WochenTagKarte(
            tag, i == Zeit.wochentagIndex()
        )
    }
}
