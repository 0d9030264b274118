/*
 * Two screens handle invites: one shows the owner's own invite, the other checks and adds an
 * invite pasted by someone else. ShareInviteScreen fetches the invite string once through a
 * suspend callback and shows one of three things: an error banner, a spinner, or a QR code with
 * copyable text. PasteInviteScreen passes pasted text to an InviteAddFlow built from the decode
 * and add callbacks, then draws whatever preview, error and added result that flow holds. Both
 * screens run their work in coroutines from the composition's scope. The Approve button appears
 * only after a preview exists, so in the UI adding always follows verifying.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.R
import com.pridaza.onionwire.ui.components.Label
import com.pridaza.onionwire.ui.components.Mono
import com.pridaza.onionwire.ui.components.OwAlertBanner
import com.pridaza.onionwire.ui.components.OwAlertVariant
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwButtonVariant
import com.pridaza.onionwire.ui.components.OwCard
import com.pridaza.onionwire.ui.components.OwDivider
import com.pridaza.onionwire.ui.components.OwQrCode
import com.pridaza.onionwire.ui.components.OwTopBar
import kotlinx.coroutines.launch
import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.InviteInfo

// ── Invites ─────────────────────────────────────────────────────────────────
// Showing your own invite, and checking and adding someone else's.
// These screens never construct an `InviteInfo` themselves; they only show what
// `onDecode` returned for the pasted text.

@Composable
fun ShareInviteScreen(
    ownerInvite: suspend () -> String,
    onBack: () -> Unit,
) {
    // The invite is loaded once; a failure is shown in place of the QR code.
    var invite by remember { mutableStateOf<String?>(null) }
    // When error is set, it wins over invite in the branch below, so a failed load shows a banner
    // instead of an endless spinner.
    var error by remember { mutableStateOf<String?>(null) }
    // Set only through the callback handed to copyInvite; nothing in this screen sets it back to
    // false.
    var copied by remember { mutableStateOf(false) }
    val clipboard = LocalClipboard.current
    // The scope belongs to this composition, so any copy still running when the screen leaves is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, this effect runs once each time the screen enters composition; recomposing
    // does not fetch the invite again.
    LaunchedEffect(Unit) {
        // Because the message falls back to toString(), the banner always has a non-null body.
        runCatching { ownerInvite() }
            .onSuccess { invite = it }
            .onFailure { error = it.message ?: it.toString() }
    }
    Scaffold(
        topBar = { OwTopBar(title = "Your invite", onBack = onBack) },
        containerColor = OwColors.canvas,
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .screenContentInsets()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            OwAlertBanner(
                variant = OwAlertVariant.Info,
                title = "Not published anywhere",
                body = "Hand this to one person over a channel you already trust. There is no directory and no lookup — that is the point.",
            )
            Spacer(Modifier.height(16.dp))
            // The order matters: error first, then loading while invite is still null, then the
            // loaded content.
            if (error != null) {
                OwAlertBanner(
                    variant = OwAlertVariant.Error,
                    title = "Could not read your invite",
                    body = error,
                )
            } else if (invite == null) {
                Row(Modifier.fillMaxWidth().padding(vertical = 32.dp), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator(color = OwColors.accent)
                }
            } else {
                // invite is a delegated property, so Kotlin cannot smart-cast it after the null
                // check; the else branch is only reached when it is non-null. Copying it into a
                // val also gives the click lambda below a fixed value.
                val inv = invite!!
                // The invite as a QR code for the holder to scan in person.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Center) {
                    // The QR code is drawn at a fixed 220 dp.
                    OwQrCode(payload = inv, size = 220.dp)
                }
                Spacer(Modifier.height(16.dp))
                OwCard(Modifier.fillMaxWidth(), padding = 12.dp) {
                    // Ellipsized after four lines; Copy copies the full value regardless.
                    Text(
                        inv,
                        style = monoStyle.copy(color = OwColors.textSecondary),
                        textAlign = TextAlign.Start,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.height(12.dp))
                // The label flips on copy; the full invite goes to the clipboard.
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each tap launches a separate coroutine, so repeated taps start repeated
                    // copies.
                    OwButton(
                        if (copied) "Copied" else "Copy invite",
                        { scope.launch { copyInvite(inv, clipboard) { copied = it } } },
                        leadingIconRes = R.drawable.ic_ow_copy,
                    )
                    // Done and the top bar's back action both call the same onBack.
                    OwButton("Done", onBack, variant = OwButtonVariant.Outline)
                }
                Spacer(Modifier.height(24.dp))
                // This card is static explanatory text; nothing in it comes from the loaded
                // invite.
                OwCard(Modifier.fillMaxWidth()) {
                    Label("WHAT THE SIGNATURE MEANS")
                    Spacer(Modifier.height(10.dp))
                    InviteField("jdoe@Pixel:~$", "it was signed by the key you are scanning for")
                    InviteField("uid", "if it may be reused, how many times")
                    InviteField("exp", "after which time, however you hold it")
                    Spacer(Modifier.height(10.dp))
                    Label("EXPIRY AND USE LIMITS ARE DECLARED, NOT ENFORCED")
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "the signature covers them; compliance is the holder's problem, not ours",
                        style = MaterialTheme.typography.bodySmall,
                        color = OwColors.textSecondary,
                    )
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Draws one explanation row: the key in the accent mono style, then its meaning after a 10 dp gap.
 */
@Composable
private fun InviteField(key: String, meaning: String) {
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(key, style = monoStyle.copy(color = OwColors.accent), modifier = Modifier.padding(end = 10.dp))
        Label(meaning)
    }
}

@Composable
fun PasteInviteScreen(
    onDecode: suspend (String) -> InviteInfo,
    onAdd: suspend (String) -> FriendInfo,
    onBack: () -> Unit,
) {
    // The raw text goes to verifyInvite and addInvite exactly as typed.
    var input by remember { mutableStateOf("") }
    // Editing the input clears the flow (the onValueChange below), so an error
    // or preview never outlives the text it was about.
    val flow = remember { InviteAddFlow(onDecode, onAdd) }
    val scope = rememberCoroutineScope()
    // Local copies let the null checks below smart-cast preview and added.
    val preview = flow.preview
    val error = flow.error
    val added = flow.added
    val verifying = flow.verifying
    val adding = flow.adding
    Scaffold(
        topBar = { OwTopBar(title = "Add contact", onBack = onBack) },
        containerColor = OwColors.canvas,
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .screenContentInsets()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = input,
                onValueChange = { input = it; flow.clear() },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Paste an invite") },
                minLines = 4,
                shape = RoundedCornerShape(OwRadius.control),
            )
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Enabled only when the text is not blank and no verify or add is running, so a
                // second verify cannot start while one is pending.
                OwButton(
                    "Verify",
                    { scope.launch { verifyInvite(flow, input) } },
                    enabled = input.isNotBlank() && !verifying && !adding,
                )
                // Done appears only after a successful add.
                if (added != null) {
                    OwButton("Done", onBack, variant = OwButtonVariant.Outline)
                }
            }
            Spacer(Modifier.height(16.dp))

            // The banner body is the flow's error text followed by a fixed explanation.
            if (error != null) {
                OwAlertBanner(
                    variant = OwAlertVariant.Error,
                    title = "That invite was not accepted",
                    body = "$error — unsigned or tampered invites are rejected here, before anything is stored.",
                )
                Spacer(Modifier.height(12.dp))
            }

            if (preview != null) {
                OwCard(Modifier.fillMaxWidth()) {
                    Label("THEY ARE")
                    Spacer(Modifier.height(2.dp))
                    // The public key is shown shortened to its first 12 and last 8 characters'
                    // worth, as shortId decides.
                    Mono(shortId(preview.pubkeyHex, head = 12, tail = 8))
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Compare this fingerprint with them over a second channel before you trust it.",
                        style = MaterialTheme.typography.bodySmall,
                        color = OwColors.textSecondary,
                    )
                    Spacer(Modifier.height(10.dp))
                    OwDivider()
                    Spacer(Modifier.height(10.dp))
                    Label("REACHABLE AT")
                    Spacer(Modifier.height(2.dp))
                    // The onion address is shown through shortOnion rather than in full.
                    Mono(shortOnion(preview.onion))
                }
                Spacer(Modifier.height(12.dp))
                // addInvite gets the current input, not the preview. This still matches because
                // any edit clears the flow and removes the preview and this button. The button is
                // disabled while an add is running and once a friend has been added.
                OwButton(
                    "Approve & add",
                    { scope.launch { addInvite(flow, input) } },
                    leadingIconRes = R.drawable.ic_ow_add,
                    enabled = !adding && added == null,
                )
            }

            // If the friend has no petname, the title falls back to the shortened fingerprint.
            if (added != null) {
                Spacer(Modifier.height(16.dp))
                OwAlertBanner(
                    variant = OwAlertVariant.Info,
                    title = "Added ${added.petname ?: shortId(added.fingerprint)}",
                    body = "If that key was already in your roster, only the locator was updated. One key is always one friend.",
                )
            }
            // The bottom spacer keeps the last item clear of the scroll end.
            Spacer(Modifier.height(24.dp))
        }
    }
}
