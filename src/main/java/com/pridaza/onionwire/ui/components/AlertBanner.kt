/*
 * Draws a one-row alert banner whose colours and icon come only from the OwAlertVariant, with a
 * text column beside the icon. The variant decides everything visual, while the caller's title,
 * optional strings and optional actions slot fill the column from top to bottom. The caller's
 * modifier is applied before the banner's own sizing and decoration.
 */
package com.pridaza.onionwire.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.R
import com.pridaza.onionwire.ui.OwColors
import com.pridaza.onionwire.ui.OwRadius

/**
 * Tinted banner with an icon, a title and an optional text. Callers pass that text as either
 * [body] or [detail]; each one given is shown. [actions] sits under the text.
 */
@Composable
fun OwAlertBanner(
    variant: OwAlertVariant,
    title: String,
    body: String? = null,
    modifier: Modifier = Modifier,
    detail: String? = null,
    actions: (@Composable () -> Unit)? = null,
) {
    // Destructures a Triple of container fill, border colour and icon tint; Info takes the accent
    // colour as its tint. Because the when is used as an expression with no else branch, a new
    // variant will not compile until it is mapped here.
    val (container, border, tint) = when (variant) {
        OwAlertVariant.Warning -> Triple(OwColors.warningTint, OwColors.warningBorder, OwColors.warning)
        OwAlertVariant.Error -> Triple(OwColors.dangerTint, OwColors.dangerBorder, OwColors.danger)
        OwAlertVariant.Info -> Triple(OwColors.infoTint, OwColors.infoBorder, OwColors.accent)
    }
    // Only Info gets the info icon; Warning and Error share the warning icon and differ only in
    // colour.
    val icon = if (variant == OwAlertVariant.Info) R.drawable.ic_ow_info else R.drawable.ic_ow_warning
    // The caller's modifier comes first, so its size or padding wraps the whole banner. Clip comes
    // before background so the fill follows the rounded corners, and padding comes last so it sits
    // inside the border.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(OwRadius.control))
            .background(container)
            .border(1.dp, border, RoundedCornerShape(OwRadius.control))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has a null description, so screen readers take the message from the title and
        // text alone.
        OwIcon(icon, contentDescription = null, tint = tint, size = 18.dp)
        // weight(1f) gives the column all the width left after the 18 dp icon and the 10 dp gap,
        // so long text wraps instead of pushing the icon aside.
        Column(Modifier.weight(1f)) {
            Text(title, color = OwColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // With both strings given, body is drawn above detail, and each one gets its own 2 dp
            // spacer; with neither, nothing follows the title.
            listOfNotNull(body, detail).forEach {
                Spacer(Modifier.height(2.dp))
                Text(it, color = OwColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            // The 10 dp gap is added only when actions are given, so a banner without them ends at
            // its text.
            if (actions != null) {
                Spacer(Modifier.height(10.dp))
                actions()
            }
        }
    }
}
