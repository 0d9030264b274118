package com.pridaza.onionwire.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.ui.components.Label
import com.pridaza.onionwire.ui.components.Mono
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwButtonVariant
import com.pridaza.onionwire.ui.components.OwCard
import com.pridaza.onionwire.ui.components.OwSectionTitle

/**
 * The recovery phrase with the backup warning; [onConfirm] is offered once [typed] is the
 * confirm word.
 */
@Composable
fun SeedBackupCard(seed: String, typed: String, onTyped: (String) -> Unit, onConfirm: () -> Unit) {
    OwCard(Modifier.fillMaxWidth().padding(16.dp, 8.dp).testTag("wallet-seed-card")) {
        OwSectionTitle("Recovery phrase")
        Spacer(Modifier.height(6.dp))
        Text(SeedBackupGate.WARNING, color = OwColors.warning, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(12.dp))
        Label("25 WORDS")
        Mono(seed, Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = typed,
            onValueChange = onTyped,
            modifier = Modifier.fillMaxWidth().testTag("wallet-seed-confirm"),
            label = { Text("Type ${SeedBackupGate.CONFIRM_WORD} once it is written down") },
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
        OwButton(
            "I wrote it down",
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth(),
            variant = OwButtonVariant.Primary,
            enabled = SeedBackupGate.confirmEnabled(typed),
        )
    }
}
