/*
 * Provides a themed button whose colors, font weight, border and height all follow from one
 * variant, plus a full-width row for placing such buttons side by side. OwButton turns the variant
 * into Material3 Button settings through parallel when expressions, then shows either content from
 * the caller or a default icon-and-label row. OwButtonRow lays its children out with fixed 12dp
 * gaps.
 */
package com.pridaza.onionwire.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.pridaza.onionwire.ui.OwColors
import com.pridaza.onionwire.ui.OwRadius
import com.pridaza.onionwire.ui.OwSize

@Composable
fun OwButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: OwButtonVariant = OwButtonVariant.Primary,
    enabled: Boolean = true,
    leadingIconRes: Int? = null,
    content: (@Composable RowScope.() -> Unit)? = null,
) {
    // Only Outline gets the compact height. Primary, Secondary and Destructive all use the
    // standard button height.
    val h = if (variant == OwButtonVariant.Outline) OwSize.buttonCompact else OwSize.button
    // None of these when expressions has an else branch, so each must cover every variant. Adding
    // a variant will not compile until every mapping here and in the disabled colors handles it.
    val container = when (variant) {
        OwButtonVariant.Primary -> OwColors.accent
        OwButtonVariant.Secondary -> OwColors.surfaceInteractive
        OwButtonVariant.Destructive -> OwColors.dangerTint
        OwButtonVariant.Outline -> Color.Transparent
    }
    val onContainer = when (variant) {
        OwButtonVariant.Primary -> OwColors.canvas
        OwButtonVariant.Secondary -> OwColors.textPrimary
        OwButtonVariant.Destructive -> OwColors.danger
        OwButtonVariant.Outline -> OwColors.textPrimary
    }
    // Only Primary is SemiBold. This weight reaches only the default Text, so it has no effect
    // when custom content is passed.
    val fontWeight = when (variant) {
        OwButtonVariant.Primary -> FontWeight.SemiBold
        OwButtonVariant.Destructive -> FontWeight.Medium
        OwButtonVariant.Secondary -> FontWeight.Medium
        OwButtonVariant.Outline -> FontWeight.Medium
    }
    // Primary and Secondary fall to null and draw no border. Outline needs its border because its
    // container is transparent, which would otherwise leave it with no visible edge.
    val border = when (variant) {
        OwButtonVariant.Outline -> BorderStroke(1.dp, OwColors.border)
        OwButtonVariant.Destructive -> BorderStroke(1.dp, OwColors.dangerBorder)
        else -> null
    }

    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.height(h),
        shape = RoundedCornerShape(OwRadius.control),
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = onContainer,
            disabledContainerColor = when (variant) {
                // Outline stays transparent when disabled, so its border is still its only
                // outline. The filled variants fall back to surface tones, while
                // disabledContentColor mutes the text for all of them.
                OwButtonVariant.Primary -> OwColors.surfaceInteractive
                OwButtonVariant.Outline -> Color.Transparent
                OwButtonVariant.Secondary -> OwColors.surface
                OwButtonVariant.Destructive -> OwColors.surface
            },
            disabledContentColor = OwColors.textMuted,
        ),
        border = border,
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
        ),
        contentPadding = ButtonDefaults.ContentPadding,
    ) {
        // When content is given, it replaces the whole default label: text, leadingIconRes and
        // fontWeight are ignored. Colors, border, shape and height still apply.
        if (content != null) {
            content()
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // The 18dp icon and the 8dp spacer appear only together, so a label without an
                // icon has no leading gap.
                if (leadingIconRes != null) {
                    Icon(
                        painter = painterResource(leadingIconRes),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text = text,
                    fontWeight = fontWeight,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

@Composable
fun OwButtonRow(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // Children run in a RowScope, so callers can give each button Modifier.weight to share the
    // filled width.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
