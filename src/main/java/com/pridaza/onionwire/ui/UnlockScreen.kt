/*
 * Renders the unlock and launch screen in Jetpack Compose and turns its input into calls on the
 * callbacks it is given. UnlockScreen chooses what to show from the Phase (opening, failed, or
 * otherwise) and the Unlock kind (a stored passphrase through OneTap, or typed entry through
 * TypeIt). It also keeps local state for the typed text, the remember checkbox and whether the
 * operator asked for the typed form. Every typed submission, from the Unlock button or a keyboard
 * action, goes through submit, which calls onUnlock only when unlockSubmit accepts it.
 * backingLabel turns a KeyBacking into the text shown beside the stored passphrase.
 */
package com.pridaza.onionwire.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.Phase
import com.pridaza.onionwire.Unlock
import com.pridaza.onionwire.crypto.KeyBacking

/**
 * Unlock and launch screen.
 *
 * Shows progress while the onion service is opening; otherwise offers the stored
 * passphrase when one exists, the typed passphrase form when needed, and the cause
 * of a failed start.
 */
@Composable
fun UnlockScreen(
    phase: Phase,
    unlock: Unlock,
    onUnlock: (String, Boolean) -> Unit,
    onUnlockStored: () -> Unit,
    onForgetStored: () -> Unit,
) {
    // Remembered so recomposition keeps the typed passphrase and the checkbox.
    var passphrase by remember { mutableStateOf("") }
    // The checkbox starts checked, so an accepted typed passphrase is submitted with remember =
    // true unless the operator unticks it.
    var remember by remember { mutableStateOf(true) }
    // Whether the operator asked for the typed form behind the stored passphrase.
    var promptOpen by remember { mutableStateOf(false) }
    // Null when no software keyboard controller is available; submit then skips hiding the
    // keyboard.
    val keyboard = LocalSoftwareKeyboardController.current

    // Non-null only when unlock is the OneTap kind; its backing feeds the label text in the
    // shortcut below.
    val oneTap = unlock as? Unlock.OneTap
    // Example: with a stored passphrase, a phase that is not Failed and promptOpen false,
    // showTypedInput is false and only the shortcut shows. The same state after a Failed phase
    // hides the shortcut and shows the typed form.
    val retryForm = phase is Phase.Failed
    // Typed input shows when there is no stored passphrase, when the operator asked
    // for it, or after a failed start.
    val showTypedInput = oneTap == null || promptOpen || retryForm
    val scroll = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(scroll)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("ONIONWIRE", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Tor messenger. No server, no account. Your identity is a key.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(32.dp))

        // While opening, nothing in the else branch composes, but passphrase, remember and
        // promptOpen stay remembered and come back when the phase moves on.
        if (phase is Phase.Opening) {
            Text("Publishing onion service\u2026", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            Text(
                "First launch bootstraps Arti and uploads a v3 onion descriptor. " +
                    "On a cold network this takes minutes, not seconds. Keep the screen on.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(16.dp))
            CircularProgressIndicator()
        } else {
            // Stored passphrase shortcut, hidden after a failed start.
            if (oneTap != null && !retryForm) {
                Text("Passphrase", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(8.dp))
                Text(
                    "Stored on this device, wrapped by an Android Keystore key " +
                        "(${backingLabel(oneTap.backing)}).",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(20.dp))
                // Calls onUnlockStored directly, without touching local state or the typed field.
                Button(
                    onClick = onUnlockStored,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Open with the stored passphrase")
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only sets promptOpen, and nothing in this function sets it back to false, so
                    // the typed form stays open for the rest of this composition.
                    TextButton(onClick = { promptOpen = true }) {
                        Text("Type a different passphrase")
                    }
                    TextButton(onClick = onForgetStored) { Text("Forget stored passphrase") }
                }
                // Separates the shortcut from the typed form below it.
                if (showTypedInput) {
                    // Inside this block oneTap is non-null and retryForm is false, so
                    // showTypedInput reduces to promptOpen. The divider appears only after the
                    // operator taps the link above.
                    Spacer(Modifier.height(16.dp))
                    HorizontalDivider()
                    Spacer(Modifier.height(16.dp))
                }
            }

            // The optional notice is read only from the TypeIt kind, so a OneTap state that opens
            // the typed form never shows one.
            if (showTypedInput) {
                (unlock as? Unlock.TypeIt)?.notice?.let { notice ->
                    Text(
                        notice,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(16.dp))
                }

                // A controlled field: each keystroke writes passphrase. Both the Go and Done
                // keyboard actions call submit, so either key submits. They skip the canSubmit
                // check that the button uses, which leaves the decision to unlockSubmit.
                OutlinedTextField(
                    value = passphrase,
                    onValueChange = { passphrase = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Passphrase") },
                    // Masked.
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Go,
                        ),
                    keyboardActions =
                        KeyboardActions(
                            onDone = { submit(keyboard, onUnlock, passphrase, remember) { passphrase = "" } },
                            onGo = { submit(keyboard, onUnlock, passphrase, remember) { passphrase = "" } },
                        ),
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    "Empty is not a bypass — it fails closed. There is no recovery: " +
                        "lose this and the stored chat bodies stay unreadable.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Updates the same flag that every submit path passes on to onUnlock.
                    Checkbox(checked = remember, onCheckedChange = { remember = it })
                    Text(
                        "Remember on this device (wrapped by the Android Keystore, no backup)",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Shown whenever a stored passphrase exists. Here that means the typed form was
                // opened over the shortcut, or a start has failed.
                if (oneTap != null) {
                    Text(
                        "Typing and remembering replaces the stored passphrase.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(20.dp))
                // Enabled only once something is typed.
                val canSubmit = passphrase.isNotEmpty()
                // Disabled while the field is empty. An accepted submit runs the clear lambda,
                // which empties passphrase and so disables the button again on the next
                // recomposition.
                Button(
                    onClick = { submit(keyboard, onUnlock, passphrase, remember) { passphrase = "" } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canSubmit,
                ) {
                    Text("Unlock")
                }

            }

            // Shown in addition to the typed form, because a failed phase also makes
            // showTypedInput true.
            if (retryForm) {
                Spacer(Modifier.height(20.dp))
                Text(
                    "Failed to start",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.height(4.dp))
                // Cannot fail, because retryForm was derived from the same is-check. The compiler
                // does not smart-cast phase through the local val, hence the explicit cast.
                Text(
                    (phase as Phase.Failed).message,
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = FontFamily.Monospace,
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "OnionWire fails closed: if the onion service cannot publish, it " +
                        "does not fall back to a clearnet or C-tor path.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Composed in every phase, outside the Opening/else branch.
        Spacer(Modifier.height(24.dp))
        Text(
            "Permissions: internet, plus a foreground service and its notification so the " +
                "onion stays reachable while the screen is off. No camera, contacts or storage.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The when has no else branch, so as an expression it must cover every KeyBacking value, and a new
 * value needs a label here before the code compiles. UnlockScreen uses it for the
 * stored-passphrase line.
 */
fun backingLabel(backing: KeyBacking): String =
    when (backing) {
        KeyBacking.STRONGBOX -> "StrongBox"
        KeyBacking.HARDWARE -> "TEE-backed"
        // The wording marks a wrapping key that is not hardware-backed, unlike the two labels
        // above.
        KeyBacking.SOFTWARE -> "software key, NOT hardware-backed"
        KeyBacking.UNKNOWN -> "backing not reported by this device"
    }

/**
 * Checks the typed passphrase with [unlockSubmit]; when it is accepted, clears the
 * field, hides the keyboard and hands the attempt to [onUnlock]. Does nothing when
 * the input is rejected.
 */
private fun submit(
    keyboard: SoftwareKeyboardController?,
    onUnlock: (String, Boolean) -> Unit,
    passphrase: String,
    remember: Boolean,
    clear: () -> Unit,
) {
    // A null result from unlockSubmit ends the call here, leaving the typed text, the keyboard and
    // onUnlock untouched.
    val attempt = unlockSubmit(passphrase, remember) ?: return
    // Clearing first means the remembered field state is already empty when onUnlock runs.
    clear()
    keyboard?.hide()
    // Passes the values of the accepted attempt rather than the raw arguments, so the caller
    // receives whatever unlockSubmit returned.
    onUnlock(attempt.passphrase, attempt.remember)
}
