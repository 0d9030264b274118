/*
 * Shared Compose building blocks for the screens: cards, text styles, pills, status dots, icon
 * buttons, dividers and an identicon. Most of them start their modifier chain with the caller's
 * Modifier, then add fixed sizes, clipping, fills and borders taken from OwColors, OwRadius and
 * OwSize. OwPill can show an OwStatusDot, and TorStatusPill is a preset OwPill. Identicon only
 * draws what the plain function identiconCells returns, so the pattern can be worked out without
 * any composition.
 */
package com.pridaza.onionwire.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pridaza.onionwire.ui.OwColors
import com.pridaza.onionwire.ui.OwRadius
import com.pridaza.onionwire.ui.OwSize
import com.pridaza.onionwire.ui.monoStyle

/**
 * Kept as one shared stroke; OwCard draws it along the same rounded shape it clips to.
 */
val OwCardBorder: BorderStroke = BorderStroke(1.dp, OwColors.border)

@Composable
fun OwCard(modifier: Modifier = Modifier, padding: Dp = 16.dp, content: @Composable ColumnScope.() -> Unit) {
    // Clip comes before background so the fill follows the rounded corners. Padding comes after
    // border, so the border sits at the outer edge and the content is inset by the padding.
    Column(
        modifier
            .clip(RoundedCornerShape(OwRadius.card))
            .background(OwColors.surface)
            .border(OwCardBorder, RoundedCornerShape(OwRadius.card))
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
fun Label(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = OwColors.textSecondary, style = MaterialTheme.typography.labelSmall)
}

@Composable
fun Mono(text: String, modifier: Modifier = Modifier, color: Color = OwColors.textPrimary) {
    Text(text, modifier = modifier, style = monoStyle.copy(color = color))
}

@Composable
fun OwSectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = OwColors.textPrimary, style = MaterialTheme.typography.titleMedium)
}

@Composable
fun OwStatusDot(color: Color, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(7.dp)
            .clip(CircleShape)
            .background(color),
    )
}

@Composable
fun OwPill(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = OwColors.textSecondary,
    container: Color = OwColors.surfaceInteractive,
    borderColor: Color? = null,
    dotColor: Color? = null,
) {
    Row(
        modifier
            .clip(RoundedCornerShape(OwRadius.pill))
            .background(container)
            .then(if (borderColor != null) Modifier.border(1.dp, borderColor, RoundedCornerShape(OwRadius.pill)) else Modifier)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot is optional. Arrangement.spacedBy adds its 6dp only between children that are
        // present, so a pill with no dot has no leading gap.
        if (dotColor != null) OwStatusDot(dotColor)
        Text(text, color = textColor, fontSize = 11.sp, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun TorStatusPill(modifier: Modifier = Modifier) {
    // The modifier is passed by position and fills OwPill's second parameter. The accent colour is
    // used for both the text and the dot.
    OwPill(text = "Tor active", modifier, textColor = OwColors.accent, container = OwColors.infoTint, borderColor = OwColors.infoBorder, dotColor = OwColors.accent)
}

@Composable
fun OwIconButton(
    iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = OwColors.textPrimary,
    background: Color = OwColors.surfaceInteractive,
    size: Dp = OwSize.iconButton,
) {
    // Clickable comes after clip, so the press indication stays inside the rounded shape. The
    // semantics block puts the description on the whole button, and the Icon at 130 passes null,
    // so the label is announced only once.
    Box(
        modifier
            .size(size)
            .clip(RoundedCornerShape(OwRadius.control))
            .background(background)
            .clickable(onClick = onClick)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
    }
}

@Composable
fun Identicon(seed: String, modifier: Modifier = Modifier, size: Dp = 40.dp) {
    // Deterministic 5x5 symmetric glyph.
    val palette = listOf(OwColors.accent, OwColors.textSecondary, OwColors.textMuted)
    val cells = identiconCells(seed)
    Box(modifier.size(size).clip(CircleShape).background(OwColors.surfaceInteractive), contentAlignment = Alignment.Center) {
        // The glyph takes 62% of the badge, so the default 40dp gives a 24.8dp canvas centred in
        // the circle.
        Canvas(Modifier.size(size * 0.62f)) {
            // Each of the five columns and rows gets a fifth of the shorter side, which keeps the
            // cells square.
            val cell = this.size.minDimension / 5f
            val off = (this.size.minDimension - cell * 5f) / 2f
            // The palette index is reduced modulo the palette size, so any index lands on one of
            // the three colours.
            cells.forEach { (x, y, c) ->
                drawRect(palette[c % palette.size], topLeft = Offset(off + x * cell, off + y * cell), size = Size(cell, cell))
            }
        }
    }
}

/** Deterministic 5x5 symmetric glyph from the seed, as (column, row, palette index) cells. */
fun identiconCells(seed: String): List<Triple<Int, Int, Int>> {
    // An empty seed gives no cells, which also avoids taking a modulo by zero at 158.
    if (seed.isEmpty()) return emptyList()
    val codes = seed.map { it.code }.toIntArray()
    val out = mutableListOf<Triple<Int, Int, Int>>()
    var i = 0
    for (y in 0 until 5) {
        for (x in 0 until 3) {
            // Character codes are read in turn and wrap around the seed, 15 in all, one for each
            // cell of the left three columns. For example, "A" has code 65: 65 % 3 = 2, so the
            // cell is filled, and its colour is (65 / 3) % 3 = 21 % 3 = 0.
            val code = codes[i % codes.size]; i++
            if (code % 3 != 0) {
                val color = (code / 3) % 3
                out.add(Triple(x, y, color))
                // Column x is mirrored to 4 - x, so 0 pairs with 4 and 1 pairs with 3. The centre
                // column 2 maps onto itself and is added only once, so a seed of "A" yields 25
                // cells.
                val mx = 4 - x
                if (mx != x) out.add(Triple(mx, y, color))
            }
        }
    }
    return out
}

@Composable
fun OwDivider(modifier: Modifier = Modifier, color: Color = OwColors.border) {
    Box(
        modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(color),
    )
}

@Composable
fun OwIcon(iconRes: Int, contentDescription: String?, tint: Color = OwColors.textPrimary, size: Dp = 20.dp) {
    // Unlike OwIconButton, this passes the description straight to Icon; null marks the icon as
    // decorative. It takes no modifier, only a square size.
    Icon(painterResource(iconRes), contentDescription = contentDescription, modifier = Modifier.size(size), tint = tint)
}
