/*
 * Builds the app's Compose theme by choosing one of six fixed palettes from the requested Design
 * and the system dark setting. VorsatzTheme turns the chosen Farbwelt into a Material3 ColorScheme
 * through schemaVon. It also publishes the accent roles and the Aufbau through composition locals,
 * and derives the corner shapes from the Aufbau radii. It also sets the system bar icon contrast
 * to match the palette rather than the system. Code that reads lokaleZusatzfarben or LokalerAufbau
 * must sit inside VorsatzTheme to see the active choice; elsewhere it gets the static defaults.
 */
package com.dravivel.vorsatz.ui

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

// Logische Rollen: Primär = Hauptfarbe, dazu Warnung und Hart als Akzente.
// Jede Palette liefert diese Rollen aus ihrem eigenen Charakter — so bleibt die
// Bedeutung erhalten, auch wenn sich der Look ändert.
// Tanne — tiefgrün, warmes Pergament.
private val TanneHell = Farbwelt(
    hintergrund = Color(0xFFF6F4EF),
    flaeche = Color(0xFFFFFFFF),
    flaecheLeise = Color(0xFFECE7DE),
    text = Color(0xFF1A1E1C),
    textLeise = Color(0xFF5C635F),
    primaer = Color(0xFF14675A),
    primaerLeise = Color(0xFFDCEAE5),
    aufPrimaer = Color.White,
    warnung = Color(0xFFB4532A),
    hart = Color(0xFF8E2B1B),
    rand = Color(0xFFDED8CD),
    dunkel = false,
)

/**
 * TanneDunkel is used for DUNKEL always, and for SYSTEM only while the system reports dark mode.
 */
private val TanneDunkel = Farbwelt(
    hintergrund = Color(0xFF101413),
    flaeche = Color(0xFF191F1D),
    flaecheLeise = Color(0xFF232A28),
    text = Color(0xFFECE8E0),
    textLeise = Color(0xFF9AA39F),
    primaer = Color(0xFF4FB3A0),
    primaerLeise = Color(0xFF17302B),
    aufPrimaer = Color(0xFF06231E),
    warnung = Color(0xFFE08157),
    hart = Color(0xFFC4553F),
    rand = Color(0xFF2C3431),
    dunkel = true,
)

// Espresso — tief und ruhig, warmes Bernstein.
private val Espresso = Farbwelt(
    hintergrund = Color(0xFF201913),
    flaeche = Color(0xFF2A211A),
    flaecheLeise = Color(0xFF352A21),
    text = Color(0xFFF0E7DC),
    textLeise = Color(0xFFAA9C8C),
    primaer = Color(0xFFCF9662),
    primaerLeise = Color(0xFF3B2D1F),
    aufPrimaer = Color(0xFF2A1A0C),
    warnung = Color(0xFFE08157),
    hart = Color(0xFFC4553F),
    rand = Color(0xFF41352A),
    dunkel = true,
)

// Ozean — klar und kühl, mit Blau als Pfad.
private val Ozean = Farbwelt(
    hintergrund = Color(0xFFF2F6F7),
    flaeche = Color(0xFFFFFFFF),
    flaecheLeise = Color(0xFFE2EBEE),
    text = Color(0xFF16232A),
    textLeise = Color(0xFF5A6B73),
    primaer = Color(0xFF1D5D7A),
    primaerLeise = Color(0xFFD8E7EE),
    aufPrimaer = Color.White,
    warnung = Color(0xFFB4532A),
    hart = Color(0xFF8E2B1B),
    rand = Color(0xFFD3DEE2),
    dunkel = false,
)

// Neo — warmes Weiß, Violett als Pfad, Orange als Warnung.
private val NeoHell = Farbwelt(
    hintergrund = Color(0xFFFDF8F1),
    flaeche = Color(0xFFFFFFFF),
    flaecheLeise = Color(0xFFF3EDFB),
    text = Color(0xFF241F2E),
    textLeise = Color(0xFF6E6580),
    primaer = Color(0xFF6C3BF4),
    primaerLeise = Color(0xFFEDE6FF),
    aufPrimaer = Color.White,
    warnung = Color(0xFFF4772E),
    hart = Color(0xFFE43F5A),
    rand = Color(0xFFEAE2F4),
    dunkel = false,
)

// Neo Nacht — die dunkle Fassung von Neo.
private val NeoNacht = Farbwelt(
    hintergrund = Color(0xFF161123),
    flaeche = Color(0xFF211A36),
    flaecheLeise = Color(0xFF2C2347),
    text = Color(0xFFF1ECFA),
    textLeise = Color(0xFFA79BC2),
    primaer = Color(0xFFA78BFF),
    primaerLeise = Color(0xFF32265C),
    aufPrimaer = Color(0xFF1B1040),
    warnung = Color(0xFFFF9B5C),
    hart = Color(0xFFFF6B87),
    rand = Color(0xFF362C55),
    dunkel = true,
)

/** Der aktive Triebkraft-Aufbau — bestimmt die Eckradien. */
val LokalerAufbau = staticCompositionLocalOf { Aufbau.WEICH }

/** Die aktiven Zusatzfarben der gewählten Palette. */
val lokaleZusatzfarben = staticCompositionLocalOf {
    // This fallback applies only to reads outside a VorsatzTheme provider. It copies TanneHell's
    // accent roles and passes no verspielt argument, unlike the value VorsatzTheme provides.
    Zusatzfarben(
        warnung = TanneHell.warnung,
        hart = TanneHell.hart,
        flaecheLeise = TanneHell.flaecheLeise,
        textLeise = TanneHell.textLeise,
        rand = TanneHell.rand,
        dunkel = false,
    )
}

// Eine Familie, drei Gewichte.
private val Schrift = Typography(
    displaySmall = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.5).sp),
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.3).sp),
    headlineSmall = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 19.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium),
    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 23.sp),
    bodyMedium = TextStyle(fontSize = 15.sp, lineHeight = 21.sp),
    labelLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium),
    labelMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.4.sp),
    labelSmall = TextStyle(fontSize = 12.sp, letterSpacing = 0.5.sp),
)

/**
 * Maps the palette roles onto Material3 slots, with dunkel choosing between the dark and light
 * builders. Slots not named here keep that builder's defaults. primaerLeise fills both the primary
 * and secondary containers, so both container kinds look the same.
 */
private fun schemaVon(w: Farbwelt): ColorScheme =
    if (w.dunkel) {
        // Dark palettes reuse aufPrimaer as the text on the warning colour. onError is one fixed
        // colour shared by every dark palette.
        darkColorScheme(
            primary = w.primaer,
            onPrimary = w.aufPrimaer,
            primaryContainer = w.primaerLeise,
            onPrimaryContainer = w.primaer,
            secondary = w.warnung, // Warnfarbe der Palette
            onSecondary = w.aufPrimaer,
            secondaryContainer = w.primaerLeise,
            onSecondaryContainer = w.text,
            background = w.hintergrund,
            onBackground = w.text,
            surface = w.flaeche,
            onSurface = w.text,
            surfaceVariant = w.flaecheLeise,
            onSurfaceVariant = w.textLeise,
            error = w.hart,
            onError = Color(0xFF2A0C06),
            outline = w.rand,
        )
    } else {
        // Light palettes put white on secondary and on error, whatever their own aufPrimaer is.
        lightColorScheme(
            primary = w.primaer,
            onPrimary = w.aufPrimaer,
            primaryContainer = w.primaerLeise,
            onPrimaryContainer = w.primaer,
            secondary = w.warnung,
            onSecondary = Color.White,
            secondaryContainer = w.primaerLeise,
            onSecondaryContainer = w.text,
            background = w.hintergrund,
            onBackground = w.text,
            surface = w.flaeche,
            onSurface = w.text,
            surfaceVariant = w.flaecheLeise,
            onSurfaceVariant = w.textLeise,
            error = w.hart,
            onError = Color.White,
            outline = w.rand,
        )
    }

/**
 * Das Design von Vorsatz: das gewählte Gesicht + der gewählte Triebkraft-Aufbau.
 */
@Composable
fun VorsatzTheme(
    design: Design = Design.SYSTEM,
    aufbau: Aufbau = Aufbau.WEICH,
    inhalt: @Composable () -> Unit,
) {
    // This is read on every composition, so switching the system mode recomposes and can swap the
    // palette for SYSTEM and NEO.
    val systemDunkel = isSystemInDarkTheme()
    // The when is used as a value, so it must cover every Design; a new Design constant does not
    // compile until it gets a branch here. Example: NEO on a dark system gives NeoNacht, and on a
    // light one NeoHell.
    val welt = when (design) {
        Design.SYSTEM -> if (systemDunkel) TanneDunkel else TanneHell
        Design.DUNKEL -> TanneDunkel
        Design.HELL -> TanneHell
        // Espresso and Ozean ignore the system mode; Espresso stays dark even on a light system.
        Design.ESPRESSO -> Espresso
        Design.OZEAN -> Ozean
        Design.NEO -> if (systemDunkel) NeoNacht else NeoHell
        Design.NEO_NACHT -> NeoNacht
    }

    // The verspielt flag is true for both Neo designs, including NEO while it shows NeoHell.
    val zusatz = Zusatzfarben(
        warnung = welt.warnung,
        hart = welt.hart,
        flaecheLeise = welt.flaecheLeise,
        textLeise = welt.textLeise,
        rand = welt.rand,
        dunkel = welt.dunkel,
        verspielt = design == Design.NEO || design == Design.NEO_NACHT,
    )

    // Status- und Navigationsleiste an die Palette (nicht an das System).
    val ansicht = LocalView.current
    // The edit-mode check skips window work in tool previews, where the view has no Activity
    // window to change.
    if (!ansicht.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar icons follow each palette
        // change rather than being set once.
        SideEffect {
            val fenster = ansicht.context.let {
                var ctx = it
                // Peels ContextWrapper layers until an Activity appears. If the chain ends without
                // one, fenster is null and the bars are left as they are.
                while (ctx is ContextWrapper && ctx !is Activity) {
                    ctx = ctx.baseContext
                }
                (ctx as? Activity)?.window
            }
            if (fenster != null) {
                WindowCompat.getInsetsController(fenster, ansicht).apply {
                    // Dark icons are requested only on light palettes. Example: Espresso sets both
                    // flags to false, which gives light icons even while the system is in light
                    // mode.
                    isAppearanceLightStatusBars = !welt.dunkel
                    isAppearanceLightNavigationBars = !welt.dunkel
                }
            }
        }
    }

    // The locals are provided outside MaterialTheme so that inhalt, which runs inside it, sees
    // both the accents and the Aufbau.
    CompositionLocalProvider(
        lokaleZusatzfarben provides zusatz,
        LokalerAufbau provides aufbau,
    ) {
        // Shapes come from only two radii. extraSmall is half of feldRadius, so a feldRadius of 12
        // gives 6. medium and large both use kartenRadius.
        MaterialTheme(
            colorScheme = schemaVon(welt),
            typography = Schrift,
            shapes = Shapes(
                extraSmall = RoundedCornerShape(aufbau.feldRadius / 2),
                small = RoundedCornerShape(aufbau.feldRadius),
                medium = RoundedCornerShape(aufbau.kartenRadius),
                large = RoundedCornerShape(aufbau.kartenRadius),
            ),
            content = inhalt,
        )
    }
}
