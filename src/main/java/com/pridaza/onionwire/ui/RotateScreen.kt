/*
 * Shows a confirmation screen for rotating the onion address, and runs the rotation only after the
 * user types the confirm word and taps the button. The click sets `busy`. A `LaunchedEffect` keyed
 * on `busy` then calls the suspend `onRotate` callback and stores either its `(notified, total)`
 * pair or an error message. It clears `busy` when done. Once a result exists, the input and button
 * are hidden and a summary with a share button appears.
 */
package com.pridaza.onionwire.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.R
import com.pridaza.onionwire.ui.components.Label
import com.pridaza.onionwire.ui.components.Mono
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwButtonVariant
import com.pridaza.onionwire.ui.components.OwIconButton

/** Rotate the long-lived onion address. Destructive — requires typing "ROTATE". */
@Composable
fun RotateScreen(currentOnion: String, onRotate: suspend () -> Pair<Int, Int>, onBack: () -> Unit) {
    // Raw confirmation text; `canRotate` trims it and compares without case, so " rotate " also
    // enables the button.
    var input by remember { mutableStateOf("") }
    // Drives two things: it disables the button, preventing a second tap mid-rotation, and it is
    // the key that starts the rotation effect.
    var busy by remember { mutableStateOf(false) }
    // Pair of (notified friends, total friends) from `onRotate`; once non-null, the confirmation
    // field and button are no longer composed.
    var result by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Last failure text, shown in red; cleared by each new tap so a stale message does not linger
    // beside a fresh attempt.
    var error by remember { mutableStateOf<String?>(null) }
    val canRotate = input.trim().equals("ROTATE", ignoreCase = true)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Rotate address") },
                navigationIcon = { OwIconButton(R.drawable.ic_ow_chevron_left, "Back", onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().screenContentInsets().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Rotate onion address?", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(12.dp))
            Text("Your identity key stays the same.", style = MaterialTheme.typography.bodyMedium)
            Text("Online friends get a signed location update.", style = MaterialTheme.typography.bodyMedium)
            Text("Offline friends CANNOT find you until they re-scan your invite.", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(16.dp))
            Label("CURRENT")
            Mono(currentOnion)
            Spacer(Modifier.height(20.dp))

            // After a successful rotation this block disappears, so the Rotate button cannot be
            // pressed again while `result` is held.
            if (result == null) {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    label = { Text("Type ROTATE to confirm") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The click cannot call the suspend `onRotate` directly, so it only flips
                    // `busy`, which restarts the `LaunchedEffect` below.
                    OwButton("Rotate", onClick = { busy = true; error = null }, variant = OwButtonVariant.Destructive, enabled = canRotate && !busy)
                    if (busy) CircularProgressIndicator()
                }
            }

            // Performs the rotation once the button has set `busy`.
            LaunchedEffect(busy) {
                // The effect also runs on first composition and again when `busy` returns to
                // false; this early return makes both of those runs do nothing.
                if (!busy) return@LaunchedEffect
                // Any throwable from `onRotate` becomes `error`, using its message or, when the
                // message is null, its `toString()`.
                runCatching { onRotate() }
                    .onSuccess { result = it }
                    .onFailure { error = it.message ?: it.toString() }
                // Re-enables the button after a failure if the input still matches; the resulting
                // key change re-enters the effect, which exits at the guard.
                busy = false
            }

            error?.let { Spacer(Modifier.height(16.dp)); Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // The pair is destructured in order, so `Pair(3, 5)` renders "notified 3/5 friends".
            result?.let { (notified, total) ->
                Spacer(Modifier.height(20.dp))
                Text(
                    "Rotated · notified $notified/$total friends",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "The old onion service is already gone. Anyone still holding the old invite will fail to connect — that is the documented v1 behaviour, not a bug.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Sharing is left to the caller: this button just invokes `onBack`.
                Spacer(Modifier.height(16.dp)); OwButton("Share the new invite", onClick = onBack, variant = OwButtonVariant.Secondary)
            }
        }
    }
}
