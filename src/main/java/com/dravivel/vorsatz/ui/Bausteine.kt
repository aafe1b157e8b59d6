/*
 * Provides small Compose building blocks that screens combine into cards, section headers,
 * progress displays, labels and spacing. Styling comes from the composition locals
 * lokaleZusatzfarben and, for the card, LokalerAufbau, so the current theme and layout settings
 * decide border, shadow, padding and muted colors without extra parameters. Progress values go
 * through animateFloatAsState, so a changed factor slides to its new position instead of jumping.
 * Leerhinweis is built on Karte and inherits its padding, border or shadow, and its press
 * feedback.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Karte. Ohne Randbreite im Aufbau bekommt sie einen weichen Schatten, sonst einen Rand;
 * eine eigene Farbe setzt den Rand. Im verspielten Modus gibt die Karte beim Antippen
 * leicht federnd nach.
 */
@Composable
fun Karte(
    modifier: Modifier = Modifier,
    farbe: Color? = null,
    innen: PaddingValues = PaddingValues(16.dp),
    inhalt: @Composable ColumnScope.() -> Unit
) {
    val zusatz = lokaleZusatzfarben.current
    // The default padding of exactly 16 dp is treated as "not set", and the card then uses
    // kartenPolster from the layout instead. An explicit 16 dp from a caller is therefore also
    // replaced.
    val aufbau = LokalerAufbau.current
    val form = RoundedCornerShape(aufbau.kartenRadius)
    // A border width of zero or less switches the card from border style to shadow style, and this
    // flag drives both the shadow and the border choice below.
    val ohneRand = aufbau.randBreite <= 0.dp

    // Press state is written only by the gesture loop below. The spring reads it to shrink the
    // card to 97.5 percent while a finger is down, and only when verspielt is on.
    var gedrueckt by remember { mutableStateOf(false) }
    val vergroesserung by animateFloatAsState(
        targetValue = if (gedrueckt && zusatz.verspielt) 0.975f else 1f,
        animationSpec = spring(dampingRatio = 0.45f, stiffness = 900f),
        label = "feder"
    )

    // Modifier order matters here. Scale comes first so the shadow shrinks with the card, and the
    // shadow precedes clip so it is not cut off. The border follows the background so it is drawn
    // on top, and padding comes last so the border and touch area enclose the inner spacing.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (zusatz.verspielt) Modifier.scale(vergroesserung) else Modifier)
            .then(
                if (ohneRand) Modifier.shadow(6.dp, form, ambientColor = Color(0x22000000), spotColor = Color(0x33000000))
                else Modifier
            )
            .clip(form)
            .background(MaterialTheme.colorScheme.surface)
            .then(
                when {
                    // There are three cases. With a positive border width the card gets that
                    // border in farbe or the theme border color. Without one but with farbe, it
                    // gets a 2 dp colored border on top of its shadow; otherwise it has only the
                    // shadow.
                    !ohneRand -> Modifier.border(aufbau.randBreite, farbe ?: zusatz.rand, form)
                    farbe != null -> Modifier.border(2.dp, farbe, form)
                    else -> Modifier
                }
            )
            .then(
                if (zusatz.verspielt)
                    Modifier.pointerInput(Unit) {
                        // pointerInput is keyed on Unit, so this loop survives recompositions.
                        // Accepting already consumed downs lets the card react even when a
                        // clickable child takes the touch. The flag is reset whether the gesture
                        // ends with an up or a cancellation.
                        awaitEachGesture {
                            awaitFirstDown(requireUnconsumed = false)
                            gedrueckt = true
                            waitForUpOrCancellation()
                            gedrueckt = false
                        }
                    }
                else Modifier
            )
            .padding(if (innen == PaddingValues(16.dp)) PaddingValues(aufbau.kartenPolster) else innen),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = inhalt
    )
}

/** Abschnittsüberschrift über einer Gruppe von Karten. Mit [aktion] rechts daneben. */
@Composable
fun Abschnitt(
    titel: String,
    modifier: Modifier = Modifier,
    aktion: (@Composable () -> Unit)? = null
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(top = 20.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Kotlin's uppercase() is locale-independent. SpaceBetween pushes the optional action to
        // the right edge.
        Text(
            text = titel.uppercase(),
            color = lokaleZusatzfarben.current.textLeise,
            style = MaterialTheme.typography.labelMedium
        )
        aktion?.invoke()
    }
}

/** Fortschrittsleiste mit ruhiger Gegenfarbe dahinter. Der Balken fährt weich in die Lage. */
@Composable
fun Balken(
    faktor: Float,
    farbe: Color,
    modifier: Modifier = Modifier,
    hoehe: Dp = 8.dp
) {
    val zusatz = lokaleZusatzfarben.current
    // The value is clamped to 0..1 before animating, so a factor of 1.5 fills the bar and a
    // negative one empties it. The inner box's width is this fraction of the track.
    val gezeigt by animateFloatAsState(
        targetValue = faktor.coerceIn(0f, 1f),
        label = "balken"
    )
    val form = CircleShape
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(hoehe)
            .clip(form)
            .background(zusatz.flaecheLeise)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(gezeigt)
                .height(hoehe)
                .clip(form)
                .background(farbe)
        )
    }
}

/**
 * Ringanzeige als offener Bogen von 280 Grad. Der Füllstand wird bis 1.4 animiert,
 * gezeichnet wird aber höchstens der volle Bogen.
 */
@Composable
fun Ring(
    faktor: Float,
    farbe: Color,
    modifier: Modifier = Modifier,
    staerke: Dp = 12.dp,
    inhalt: @Composable () -> Unit
) {
    val zusatz = lokaleZusatzfarben.current
    // The target is clamped to 0..1.4, so a factor of 2 animates only to 1.4. Values between 1 and
    // 1.4 still animate but draw as a full arc.
    val gezeigt by animateFloatAsState(
        targetValue = faktor.coerceIn(0f, 1.4f),
        label = "ring"
    )
    // Der Bogen beginnt bei 130 Grad und überspannt 280 Grad.
    val start = 130f
    val volleSpanne = 280f

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 0.dp)
                .size(160.dp)
        ) {
            val strichstaerke = staerke.toPx()
            // The stroke is centred on the arc's edge. Insetting by half the stroke keeps it
            // inside a square whose side is the smaller canvas dimension, centred in the canvas.
            val kreis = Size(size.minDimension - strichstaerke, size.minDimension - strichstaerke)
            // For example, on a 300 by 200 px canvas with a 24 px stroke, kreis is 176 by 176 and
            // its top-left corner lands at (62, 12).
            val zentrum = Offset((size.width - kreis.width) / 2f, (size.height - kreis.height) / 2f)
            val stil = Stroke(width = strichstaerke, cap = StrokeCap.Round)
            // The full 280 degree track is drawn first in the muted surface color, so the filled
            // arc lies on top of it.
            drawArc(zusatz.flaecheLeise, start, volleSpanne, useCenter = false, topLeft = zentrum, size = kreis, style = stil)
            // Drawing is capped at 1: a shown value of 0.5 gives 140 degrees, while 1.2 still
            // gives the full 280 degrees.
            val gefuellt = volleSpanne * gezeigt.coerceAtMost(1f)
            drawArc(farbe, start, gefuellt, useCenter = false, topLeft = zentrum, size = kreis, style = stil)
        }
        // The content comes after the canvas in the centred Box, so it is drawn over the middle of
        // the ring.
        inhalt()
    }
}

/** Eine kleine Kennzahl: große Zahl darüber, kurze Beschriftung darunter. */
@Composable
fun Kennzahl(
    wert: String,
    beschriftung: String,
    modifier: Modifier = Modifier,
    wertfarbe: Color = MaterialTheme.colorScheme.onSurface
) {
    // The default wertfarbe is read from the theme at the call site, so it follows the active
    // color scheme.
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = wert, color = wertfarbe, style = MaterialTheme.typography.headlineSmall)
        Text(
            text = beschriftung,
            color = lokaleZusatzfarben.current.textLeise,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center
        )
    }
}

/** Stufenanzeige: [max] kleine Balken, bis zur erreichten Stufe gefüllt. */
@Composable
fun Stufenanzeige(
    stufe: Int,
    modifier: Modifier = Modifier,
    max: Int = 5
) {
    val zusatz = lokaleZusatzfarben.current
    val fuellung = MaterialTheme.colorScheme.primary
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // For example, stufe 3 with max 5 fills ranks 0, 1 and 2 and leaves two bars muted. A
        // stufe of 0 or below fills none, and one above max fills all. Every filled bar gets the
        // same color from stufenfarbe, which receives the overall level rather than the bar's
        // rank.
        repeat(max) { rang ->
            val gefuellt = rang < stufe
            Box(
                modifier = Modifier
                    .width(18.dp)
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(
                        if (gefuellt) zusatz.stufenfarbe(stufe, fuellung)
                        else zusatz.flaecheLeise
                    )
            )
        }
    }
}

/** Farbiges Etikett: Farbe zart als Hintergrund, dieselbe Farbe als Schrift. */
@Composable
fun Etikett(
    text: String,
    farbe: Color,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null
) {
    // Clip precedes background and padding, so the fill tinted at 12 percent alpha has rounded
    // corners and the text sits inside it.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(farbe.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        if (icon != null) {
            // The icon has no content description, so accessibility services read only the text.
            // It is tinted in the same color as the text.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = farbe)
        }
        Text(text = text, color = farbe, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium)
    }
}

/** Freundlicher Leerhinweis statt leerer Fläche. */
@Composable
fun Leerhinweis(text: String, modifier: Modifier = Modifier) {
    // Karte's defaults apply, so the note gets the layout's card padding and, in playful mode, the
    // press spring.
    Karte(modifier = modifier) {
        Text(text = text, color = lokaleZusatzfarben.current.textLeise, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Freier senkrechter Abstand zwischen Blöcken. */
@Composable
fun Luft(groesse: Dp = 12.dp) = Spacer(Modifier.height(groesse))
