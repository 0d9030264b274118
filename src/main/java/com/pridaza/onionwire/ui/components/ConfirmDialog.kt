/*
 * Wraps the Material AlertDialog with the app's buttons and colours, and can gate confirmation
 * behind typing an exact phrase. The typed text lives in local Compose state that only the text
 * field writes, and the confirm button reads it on each recomposition. Cancel and a dismiss
 * request from outside the dialog both call onDismiss.
 */
package com.pridaza.onionwire.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.ui.OwColors
import com.pridaza.onionwire.ui.OwRadius

/**
 * Confirmation dialog. With a [typePrompt] the confirm button is enabled only while the typed
 * text equals it exactly.
 */
@Composable
fun OwConfirmDialog(
    title: String,
    body: String,
    typePrompt: String? = null,
    confirmLabel: String,
    destructive: Boolean = false,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Plain remember: the typed text starts empty each time the dialog is composed again.
    var typed by remember { mutableStateOf("") }
    // The dialog does not close itself on confirm; the caller has to stop composing it from
    // onConfirm or onDismiss. The match check is exact and case-sensitive, so with typePrompt
    // "DELETE", typing "delete" or "DELETE " leaves the button disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            OwButton(
                confirmLabel,
                onConfirm,
                variant = if (destructive) OwButtonVariant.Destructive else OwButtonVariant.Primary,
                enabled = typePrompt == null || typed == typePrompt,
            )
        },
        dismissButton = { OwButton("Cancel", onDismiss, variant = OwButtonVariant.Outline) },
        title = { Text(title, color = OwColors.textPrimary, style = MaterialTheme.typography.titleMedium) },
        text = {
            Column {
                Text(body, color = OwColors.textSecondary, style = MaterialTheme.typography.bodyMedium)
                // The field appears only when a prompt is given; without one the enabled check is
                // already true, so typed is never read.
                if (typePrompt != null) {
                    Spacer(Modifier.height(12.dp))
                    // singleLine keeps the Enter key from inserting a newline that would break an
                    // exact match, and the label repeats the prompt so the user can see what to
                    // type.
                    OutlinedTextField(
                        value = typed,
                        onValueChange = { typed = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Type $typePrompt to confirm") },
                        singleLine = true,
                        shape = RoundedCornerShape(OwRadius.control),
                    )
                }
            }
        },
        shape = RoundedCornerShape(OwRadius.card),
        containerColor = OwColors.surface,
    )
}
