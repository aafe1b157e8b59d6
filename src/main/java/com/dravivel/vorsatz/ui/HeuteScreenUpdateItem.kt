/*
 * List item that wraps HeuteScreenUpdateContent in a Karte tinted with the theme's primary color.
 * It supplies the current LocalContext, which the content uses for the package name and for
 * starting activities.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.dravivel.vorsatz.data.VersionInfo

/** Hinweiskarte für eine neue Version. */
@Composable
fun LazyItemScope.HeuteScreenUpdateItem(
    neu: VersionInfo,
    zusatz: Zusatzfarben,
) {
    val kontext = LocalContext.current
    Karte(farbe = MaterialTheme.colorScheme.primary) {
        HeuteScreenUpdateContent(
            neu = neu,
            zusatz = zusatz,
            kontext = kontext,
        )
    }
}
