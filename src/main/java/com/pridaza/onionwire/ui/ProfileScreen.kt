/*
 * Loads the user's own profile once, lets the user edit its name, bio and address, then saves it
 * and pushes it to friends. Two copies of the profile are kept: the loaded one from the core and
 * the edited draft. Save is enabled while the trimmed draft differs from the trimmed loaded copy.
 * On Save the address is checked inline; only then does a coroutine write the profile, push it to
 * each friend in turn, build a status line from the outcomes and reload both copies. The
 * comparison, address check, bio merge and status text live in plain functions below the
 * composable.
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pridaza.onionwire.R
import com.pridaza.onionwire.WireViewModel
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwIconButton
import kotlinx.coroutines.launch
import uniffi.onionwire_sdk.checkAddress

/**
 * Returned as the whole status when there are no friends to push to; every longer status line
 * starts with the same words.
 */
const val PROFILE_SAVED = "profile saved"

/**
 * The self-profile editor.
 *
 * Saving writes the profile and then pushes it to every friend.
 */
@Composable
fun ProfileScreen(vm: WireViewModel, onBack: () -> Unit) {
    // Read through the State delegate when the push starts, so the push uses the friend list as it
    // stands at that moment.
    val friends by vm.friends.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // The core's stored values, which is where the dirty comparison
    // looks.
    var loaded by remember { mutableStateOf<ProfileDraft?>(null) }
    // The edited copy; it stays null until the first load succeeds, and the form is not drawn
    // while it is null.
    var draft by remember { mutableStateOf<ProfileDraft?>(null) }
    // Shown in place of the form when the initial load fails.
    var loadError by remember { mutableStateOf<String?>(null) }
    // These three messages are cleared together at each Save press, so any message on screen
    // belongs to the latest attempt.
    var addressError by remember { mutableStateOf<String?>(null) }
    var saveError by remember { mutableStateOf<String?>(null) }
    var status by remember { mutableStateOf<String?>(null) }
    // True for the whole save-and-push coroutine; Save is disabled meanwhile, so a second press
    // cannot start an overlapping save.
    var busy by remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        vm.selfProfile()
            .onSuccess {
                // The core's displayName and xmrAddr become the draft's nickname and address.
                val d = ProfileDraft(it.displayName, it.bio, it.xmrAddr)
                loaded = d
                draft = d
            }
            .onFailure { loadError = it.message ?: it.toString() }
    }

    // Launched from the composition's scope, so leaving the screen cancels it, possibly mid-push;
    // the finally block still clears busy.
    suspend fun saveThenPush(clean: ProfileDraft) {
        busy = true
        try {
            // Read the bio as it stands now: the draft is edited from
            // `loaded`, but another writer is free to have changed it
            // since. The name and address always carry the draft.
            val stored = vm.selfProfile().getOrNull()?.bio

            // Example: loaded bio "a" and draft "a " are equal once trimmed, so the freshly read
            // bio wins, say "b" written meanwhile. A draft of "c" writes "c". If the re-read
            // fails, the draft's own bio stands in for the stored one.
            val bio = bioToWrite(clean.bio, loaded?.bio.orEmpty(), stored ?: clean.bio)
            val saveFailure = vm.setSelfProfile(clean.nickname, bio, clean.address).exceptionOrNull()
            // A failed write stops here: nothing is pushed, no status is set and the drafts are
            // not reloaded, so the edits stay in the form.
            if (saveFailure != null) {
                saveError = saveFailure.message ?: saveFailure.toString()
                return
            }

            // The push is separate from the save, and says so. One
            // unreachable friend must not stop the reachable ones.
            val outcomes = friends.map { friend ->
                ProfilePushOutcome(
                    label = friendLabel(friend.petname, friend.fingerprint),
                    error = vm.pushSelfProfile(friend.pubkeyHex).exceptionOrNull()
                        ?.let { it.message ?: it.toString() },
                )
            }
            // Set only after every push has returned, because the pushes run one after another.
            status = profileStatusLine(outcomes)

            // Reloading sets both copies to the same stored values, which disables Save until the
            // next edit. If this read fails, the old loaded copy stays and Save can remain
            // enabled.
            vm.selfProfile().getOrNull()?.let {
                val d = ProfileDraft(it.displayName, it.bio, it.xmrAddr)
                loaded = d
                draft = d
            }
        } finally {
            busy = false
        }
    }

    // The content padding gets no window insets from the Scaffold itself.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Profile", fontWeight = FontWeight.SemiBold) },
                navigationIcon = { OwIconButton(R.drawable.ic_ow_chevron_left, "Back", onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .screenContentInsets()
                .verticalScroll(rememberScrollState()),
        ) {
            // Copied to a local so the null check smart-casts; each field callback builds the next
            // draft from this snapshot.
            val current = draft
            if (current == null) {
                Text(
                    text = loadError ?: "loading…",
                    modifier = Modifier.padding(12.dp).testTag("profile-load-error"),
                    color = if (loadError != null) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Until a load succeeds only this text shows, and nothing retries, because the
                // load effect runs once.
                return@Column
            }

            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
            ) {
                Text(
                    "Your public name and address-to-receive-payments travel to friends on your next push. The address is a Monero standard address (starts 4 mainnet, 5 stagenet/testnet). " +
                        "The bio is private and stays on this device.",
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // The value is stored untrimmed; trimming happens only when comparing or saving.
            OutlinedTextField(
                value = current.nickname,
                onValueChange = { draft = current.copy(nickname = it) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).testTag("profile-nickname"),
                label = { Text("Name") },
                supportingText = { Text("What friends see you as. Empty is allowed.") },
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))

            OutlinedTextField(
                value = current.bio,
                onValueChange = { draft = current.copy(bio = it) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).testTag("profile-bio"),
                label = { Text("Bio") },
                supportingText = { Text("Private. Never sent anywhere.") },
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))

            // Editing the address drops any earlier refusal, so the error styling clears on the
            // first keystroke.
            OutlinedTextField(
                value = current.address,
                onValueChange = {
                    draft = current.copy(address = it)
                    addressError = null
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).testTag("profile-address"),
                label = { Text("Address") },
                supportingText = {
                    Text(profileAddressNotice(current.address), style = MaterialTheme.typography.labelSmall)
                },
                isError = addressError != null,
                singleLine = true,
            )
            addressError?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp).testTag("profile-address-error"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.End) {
                // Save uses the trimmed draft. A checkAddress exception is caught by runCatching
                // and becomes the message shown.
                OwButton(
                    text = if (busy) "Saving…" else "Save",
                    modifier = Modifier.testTag("profile-save"),
                    onClick = {
                        // A bad address is refused here, inline, before
                        // anything is written.
                        addressError = null; saveError = null; status = null
                        val clean = current.normalized()
                        val problem = profileAddressProblem(clean.address) { a -> runCatching { checkAddress(a) } }
                        if (problem != null) {
                            // A refusal leaves busy false and writes nothing, and the draft
                            // remains as typed.
                            addressError = problem
                            return@OwButton
                        }
                        scope.launch { saveThenPush(clean) }
                    },
                    enabled = !busy && profileSaveEnabled(loaded, current),
                )
            }

            // One attempt never sets both status and save error, because a failed write returns
            // before the status line is built.
            status?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp).testTag("profile-status"),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            saveError?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp).testTag("profile-save-error"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(12.dp))
        }
    }
}

/** The draft as it should be compared and written: trimmed, nothing silently rewritten. */
internal fun ProfileDraft.normalized(): ProfileDraft =
    copy(nickname = nickname.trim(), bio = bio.trim(), address = address.trim())

/** Saving is only worth doing when there is something to write. */
internal fun profileSaveEnabled(loaded: ProfileDraft?, draft: ProfileDraft): Boolean =
    loaded != null && draft.normalized() != loaded.normalized()

/**
 * The address check, run before anything is written. Empty is allowed
 * and means "no address published"; a wrong one is refused with the
 * check's own reason instead of a generic "invalid".
 */
internal fun profileAddressProblem(address: String, check: (String) -> Result<Unit>): String? {
    // Trimmed again so callers may pass raw field text; the checker only ever sees the trimmed
    // form.
    val a = address.trim()
    // A blank value such as "   " counts as no address and never reaches the checker.
    if (a.isEmpty()) return null
    // A passing check yields null; a throwable without a message falls back to its toString.
    return check(a).exceptionOrNull()?.let { it.message ?: it.toString() }
}

/**
 * What to write as the bio. Written only when the form changed it;
 * otherwise the value read back now. Publishing your own fields must
 * not blank one somebody else wrote while this screen was open.
 */
internal fun bioToWrite(draftBio: String, loadedBio: String, storedBio: String): String =
    if (draftBio.trim() != loadedBio.trim()) draftBio.trim() else storedBio

/** A friend's name, falling back to their short id. */
internal fun friendLabel(petname: String?, fingerprint: String): String =
    if (!petname.isNullOrBlank()) petname else shortId(fingerprint)

/**
 * The status line after a save, in terms of the push: how many friend
 * pushes happened, and which ones did not.
 */
internal fun profileStatusLine(outcomes: List<ProfilePushOutcome>): String {
    // No friends means there was nothing to push, so the line reports the save alone.
    if (outcomes.isEmpty()) return PROFILE_SAVED
    // Example: three outcomes, one failing for "ann" with "timeout", gives "profile saved · sent
    // to 2 of 3 friends · failed: ann: timeout".
    val failed = outcomes.filter { it.error != null }
    return if (failed.isEmpty()) {
        "profile saved · sent to ${friendCount(outcomes.size)}"
    } else {
        // Outcomes with a null error count as sent.
        val sent = outcomes.size - failed.size
        val names = failed.joinToString("; ") { "${it.label}: ${it.error}" }
        "profile saved · sent to $sent of ${friendCount(outcomes.size)} · failed: $names"
    }
}

/**
 * Singular only for exactly one; zero would read "0 friends", though profileStatusLine only calls
 * this with a non-empty list.
 */
private fun friendCount(n: Int): String = if (n == 1) "1 friend" else "$n friends"

/**
 * What the address field says below it: what happens when it is left
 * blank, or how a filled-in address is treated.
 */
internal fun profileAddressNotice(address: String): String =
    if (address.trim().isEmpty()) {
        "Empty is allowed, and it clears the profile address. Your receive address then comes from the " +
            "running wallet — with no address here and no wallet running, nobody can send you an invoice."
    } else {
        "What friends pay to. Validated before it is saved; an invalid address is refused and nothing is written."
    }
