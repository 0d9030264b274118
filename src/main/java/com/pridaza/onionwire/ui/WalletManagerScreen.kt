/*
 * Renders the saved-wallet manager screen and holds the plain helper functions that decide its
 * enabled states and turn raw wallet errors into user text. WalletManagerScreen keeps all screen
 * state in remembered Compose variables. reload fetches the wallet list and the active filename
 * from the view model. open, openWithPassphrase, showPhrase and showKeys each launch on the
 * composition scope, send failures through walletFailureText, and the two open paths reload after
 * success. On entry the screen paints the cached child state, reloads, then refreshes the child;
 * on exit it clears every secret it held and removes the secure window flag it set.
 */
package com.pridaza.onionwire.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pridaza.onionwire.WireViewModel
import com.pridaza.onionwire.ui.components.OwAlertBanner
import com.pridaza.onionwire.ui.components.OwAlertVariant
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwButtonRow
import com.pridaza.onionwire.ui.components.OwButtonVariant
import com.pridaza.onionwire.ui.components.OwCard
import com.pridaza.onionwire.ui.components.OwPill
import com.pridaza.onionwire.ui.components.OwSectionTitle
import com.pridaza.onionwire.ui.components.OwTopBar
import com.pridaza.onionwire.ui.components.Label
import com.pridaza.onionwire.ui.components.Mono
import kotlinx.coroutines.launch
import uniffi.onionwire_sdk.WalletKeys
import uniffi.onionwire_sdk.WalletRow
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Wallet manager: the saved-wallet list (with the in-use pill), one-tap open of a listed
 * wallet, an inline passphrase prompt when the pointed wallet needs one, and recovery-phrase
 * and private-keys views for the open wallet.
 */
@Composable
fun WalletManagerScreen(vm: WireViewModel, onBack: () -> Unit) {
    // The collected child's state, needsPassphrase, walletOpen and running fields decide which
    // cards, banners and buttons appear below; a null child counts as false for each of them.
    val walletChild by vm.walletChild.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Stays null until the first reload answers, and goes back to null after a list failure; null
    // with no listError renders "Loading…", and an empty list renders the empty-state card.
    var rows by remember { mutableStateOf<List<WalletRow>?>(null) }
    // Filename the view model reports as in use; it is compared by equality with each row's
    // walletFilename, and it is the file the passphrase prompt tries to open.
    var active by remember { mutableStateOf<String?>(null) }
    var listError by remember { mutableStateOf<String?>(null) }
    // Holds failures from open and showPhrase; each of those clears it before its own call.
    var actionError by remember { mutableStateOf<String?>(null) }
    // Filename currently being opened. While it is non-null, open returns early and the matching
    // row shows "Opening…", so one open runs at a time.
    var opening by remember { mutableStateOf<String?>(null) }
    // Inline passphrase prompt: the typed value stays in memory only and is cleared after a
    // successful open or when the screen leaves composition.
    var passphrase by remember { mutableStateOf("") }
    var passphraseError by remember { mutableStateOf<String?>(null) }
    var openingWithPassphrase by remember { mutableStateOf(false) }
    // A non-null seed switches the body to the backup card alone; seedConfirm holds what the user
    // types back and is reset whenever a new seed arrives or the card finishes.
    var seed by remember { mutableStateOf<String?>(null) }
    var seedConfirm by remember { mutableStateOf("") }
    // Private keys are read on demand and dropped when the card is closed.
    var keys by remember { mutableStateOf<WalletKeys?>(null) }
    var keysError by remember { mutableStateOf<String?>(null) }

    // Local suspend function so it can write the remembered state; the list is read first, then
    // the active filename, one after the other.
    suspend fun reload() {
        vm.wallets()
            .onSuccess { rows = it; listError = null }
            .onFailure { rows = null; listError = walletFailureText(it.message ?: it.toString()) }
        // A failure here only writes listError when the list read succeeded, so the first
        // failure's text wins. Either failure shows the catalogue error banner instead of the
        // list.
        vm.activeWalletFilename()
            .onSuccess { active = it }
            .onFailure {
                active = null
                if (listError == null) listError = walletFailureText(it.message ?: it.toString())
            }
    }

    fun open(filename: String) {
        // Guards against a second open while one is pending; a tap on another row during that time
        // is ignored rather than queued.
        if (opening != null) return
        scope.launch {
            actionError = null
            opening = filename
            // On success the list and active filename are reloaded, so the "In use" pill moves to
            // the newly opened row.
            vm.openWallet(filename)
                .onFailure { actionError = walletFailureText(it.message ?: it.toString()) }
                .onSuccess { reload() }
            // Cleared after either outcome, and on success only after reload has finished, which
            // re-enables taps on all non-active rows.
            opening = null
        }
    }

    fun openWithPassphrase() {
        // With no active filename there is nothing to open; the card shows a matching blocked
        // reason in that case.
        val file = active ?: return
        // Same checks as walletPassphraseSubmitEnabled, repeated here so a submit cannot start a
        // second open or send an empty passphrase.
        if (openingWithPassphrase || passphrase.isEmpty()) return
        scope.launch {
            passphraseError = null
            openingWithPassphrase = true
            vm.openWalletWithPassphrase(file, passphrase)
                .onFailure { passphraseError = walletFailureText(it.message ?: it.toString()) }
                .onSuccess {
                    // Cleared only on success; after a failure the typed value stays so the user
                    // can correct it.
                    passphrase = ""
                    reload()
                }
            openingWithPassphrase = false
        }
    }

    // No in-flight guard; each successful read replaces seed and resets the confirmation text.
    fun showPhrase() {
        scope.launch {
            actionError = null
            vm.walletSeed()
                .onSuccess { seed = it; seedConfirm = "" }
                .onFailure { actionError = walletFailureText(it.message ?: it.toString()) }
        }
    }

    // Key-read failures go to keysError rather than actionError, so they show in their own
    // dismissible banner; both are cleared before the call.
    fun showKeys() {
        scope.launch {
            actionError = null
            keysError = null
            vm.walletKeys()
                .onSuccess { keys = it }
                .onFailure { keysError = walletFailureText(it.message ?: it.toString()) }
        }
    }

    // Runs once each time the screen enters composition. The order is: paint the cached child
    // state, load the list and active filename, then refresh the child.
    LaunchedEffect(Unit) {
        vm.paintWalletChildCached()
        reload()
        vm.refreshWalletChild()
    }

    // Secrets are dropped the moment the screen leaves composition.
    DisposableEffect(Unit) {
        // Runs whenever the screen leaves composition, whichever way the user leaves it, so seed,
        // keys and passphrase do not outlive it.
        onDispose {
            seed = null
            seedConfirm = ""
            keys = null
            keysError = null
            passphrase = ""
            passphraseError = null
        }
    }

    // Secrets are shown on this screen, so block screenshots and screen capture while it is up.
    val view = LocalView.current
    // Keyed on the view, so a new view resolves its own window; onDispose clears the flag on the
    // same window captured here. If no Activity is found, window is null and no flag is set.
    DisposableEffect(view) {
        val window = view.context.findActivity()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
    }

    val child = walletChild
    // Computed on each recomposition and passed to every row; a null child or a null state gives
    // false.
    val walletChildReadable = walletChildReadable(child?.state)
    Scaffold(
        topBar = {
            OwTopBar(
                title = "Saved wallets",
                onBack = onBack,
                actions = {
                    OwButton(
                        text = "Refresh",
                        variant = OwButtonVariant.Outline,
                        onClick = { scope.launch { reload() } },
                    )
                },
            )
        },
        containerColor = OwColors.canvas,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().screenContentInsets().verticalScroll(rememberScrollState())) {
            // Copied to a local val so the smart cast to non-null holds inside the block.
            val shownSeed = seed
            if (shownSeed != null) {
                // The done callback hands the typed confirmation to the view model, and then drops
                // the seed and the confirmation right after that call.
                SeedBackupCard(shownSeed, seedConfirm, { seedConfirm = it }) {
                    vm.confirmWalletSeed(seedConfirm)
                    seed = null
                    seedConfirm = ""
                }
                actionError?.let { ErrorText(it) }
                // Early return from the Column lambda hides the keys card, the prompt and the list
                // while the seed is shown; actionError is still rendered above this return.
                return@Column
            }

            // The keys card and the keysError banner are rendered independently of each other.
            keys?.let { k ->
                PrivateKeysCard(
                    keys = k,
                    warning = vm.spendAuthorityWarning(),
                    onDone = { keys = null },
                )
            }
            keysError?.let { error ->
                OwAlertBanner(
                    OwAlertVariant.Error,
                    title = "Could not read the open wallet's private keys",
                    detail = error,
                    modifier = Modifier.padding(16.dp, 8.dp).testTag("wallet-keys-error"),
                ) {
                    OwButton("Dismiss", variant = OwButtonVariant.Outline, onClick = { keysError = null })
                }
            }

            // ErrorText picks the Info or Error style by comparing the text with
            // WALLET_NOT_OPEN_TEXT.
            actionError?.let { ErrorText(it) }

            // Inline passphrase prompt: only while the wallet needs a passphrase and is not open.
            if (walletPassphrasePromptVisible(child?.needsPassphrase == true, child?.walletOpen == true)) {
                WalletPassphraseCard(
                    filename = active,
                    typed = passphrase,
                    onTyped = { passphrase = it; passphraseError = null },
                    inFlight = openingWithPassphrase,
                    childRunning = child?.running == true,
                    blockedReason = walletPassphraseBlockedReason(active, passphrase),
                    error = passphraseError,
                    onSubmit = { openWithPassphrase() },
                )
            }

            val list = rows
            // listError is checked first. Example: the list read succeeds but the active-filename
            // read fails; rows holds data, yet the banner shows instead of the list.
            when {
                // Uses ?: "" because listError is a delegated var, so the compiler cannot
                // smart-cast it to non-null.
                listError != null -> OwAlertBanner(
                    OwAlertVariant.Error,
                    title = "Could not read the wallet catalogue",
                    detail = listError ?: "",
                    modifier = Modifier.padding(16.dp, 8.dp).testTag("wallet-list-error"),
                ) {
                    // Retry runs the same reload as the top-bar Refresh button.
                    OwButton("Retry", variant = OwButtonVariant.Outline, onClick = { scope.launch { reload() } })
                }
                list == null -> Text(
                    "Loading…",
                    modifier = Modifier.padding(16.dp, 8.dp),
                    color = OwColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                list.isEmpty() -> OwCard(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                    OwSectionTitle("No saved wallets yet")
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Wallets this install remembers show up here. Create or import one on the wallet screen and it appears on the next look.",
                        color = OwColors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(12.dp))
                    OwButton(
                        "Create or import a wallet",
                        onClick = onBack,
                        modifier = Modifier.fillMaxWidth(),
                        variant = OwButtonVariant.Primary,
                    )
                }
                else -> {
                    // Example: one row gives "1 SAVED WALLET", three rows give "3 SAVED WALLETS".
                    Label("${list.size} SAVED " + if (list.size == 1) "WALLET" else "WALLETS", Modifier.padding(16.dp, 8.dp))
                    list.forEach { row ->
                        val isActive = active == row.walletFilename
                        // True only for the active row and only while the child is readable; with
                        // a null active value every row is false.
                        val enabledSecrets = walletSecretsEnabled(active, row.walletFilename, walletChildReadable)
                        WalletRowCard(
                            row = row,
                            isActive = isActive,
                            secretsEnabled = enabledSecrets,
                            blockedReason = walletSecretsBlockedReason(isActive, walletChildReadable),
                            opening = opening == row.walletFilename,
                            onOpen = { open(row.walletFilename) },
                            onShowPhrase = { showPhrase() },
                            onShowKeys = { showKeys() },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Resolve a wallet-error string to user text that never exposes raw JSON-RPC: `-13` or
 * "no wallet file" resolves to the not-open line, any other raw JSON payload to one stable
 * refused-request line, and readable strings pass through untouched. A host reporting that
 * no wallet is configured resolves to the not-running line. Null means there is nothing to show.
 */
fun walletFailureText(raw: String?): String? {
    // Trims the input first; null, empty or whitespace-only input returns null.
    val text = raw?.trim().orEmpty()
    if (text.isEmpty()) return null
    return when {
        // Checked first, so a text that says no wallet is configured and also holds -13 gets the
        // not-running line.
        TUI_WALLET_NOT_CONFIGURED.containsMatchIn(text) -> WALLET_RPC_NOT_RUNNING_TEXT
        // -13 counts only when it is not preceded by a digit or hyphen and not followed by a
        // digit: "code -13" and ":-13" match, "2-13" and "-130" do not. Example: {"code":-13}
        // gives the not-open line before the JSON check is reached.
        NO_WALLET_FILE.containsMatchIn(text) || RAW_RPC_CODE.containsMatchIn(text) -> WALLET_NOT_OPEN_TEXT
        // Example: {"code":-32601} has no -13 token, so the brace match gives the refused line;
        // "disk full" matches nothing and is returned as typed.
        RAW_JSON.containsMatchIn(text) -> WALLET_DAEMON_REFUSED_TEXT
        else -> text
    }
}

@Composable
private fun WalletRowCard(
    row: WalletRow,
    isActive: Boolean,
    secretsEnabled: Boolean,
    blockedReason: String?,
    opening: Boolean,
    onOpen: () -> Unit,
    onShowPhrase: () -> Unit,
    onShowKeys: () -> Unit,
) {
    // Only non-active rows are clickable, and a row's click is disabled while that row is opening;
    // the active row takes no click.
    OwCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp, 6.dp)
            .then(if (!isActive) Modifier.clickable(enabled = !opening, onClick = onOpen) else Modifier),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the label take the remaining width so the pill stays at the end of
            // the row.
            Text(
                walletRowLabel(row.name, row.walletFilename),
                modifier = Modifier.weight(1f),
                color = OwColors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.width(8.dp))
            // Active is checked before opening, so the active row always shows "In use".
            when {
                isActive -> OwPill("In use", textColor = OwColors.accent, container = OwColors.infoTint, borderColor = OwColors.infoBorder, dotColor = OwColors.accent)
                opening -> OwPill("Opening…", textColor = OwColors.textSecondary)
                else -> OwPill("Tap to open", textColor = OwColors.textSecondary)
            }
        }
        Spacer(Modifier.height(8.dp))
        Label("FILE")
        Mono(row.walletFilename)
        Spacer(Modifier.height(4.dp))
        // createdAt is read as epoch seconds and formatted in the device's time zone; zero or
        // negative gives "date unknown".
        Text("Created ${walletRowDate(row.createdAt)}", color = OwColors.textSecondary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(10.dp))
        OwButtonRow {
            OwButton(
                "Recovery phrase",
                variant = OwButtonVariant.Outline,
                modifier = Modifier.weight(1f),
                enabled = secretsEnabled,
                onClick = onShowPhrase,
            )
            OwButton(
                "Private keys",
                variant = OwButtonVariant.Outline,
                modifier = Modifier.weight(1f),
                enabled = secretsEnabled,
                onClick = onShowKeys,
            )
        }
        // Null when secrets are enabled, so the hint shows only on rows whose buttons are
        // disabled.
        blockedReason?.let { reason ->
            Spacer(Modifier.height(6.dp))
            Text(reason, color = OwColors.textMuted, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** The saved display name when it has one, else the filename. */
fun walletRowLabel(name: String?, filename: String): String =
    name?.takeIf { it.isNotBlank() } ?: filename

/** Created date, or "date unknown" when no timestamp was given. */
fun walletRowDate(createdAt: Long): String =
    if (createdAt <= 0L) "date unknown"
    else Instant.ofEpochSecond(createdAt)
        .atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ISO_LOCAL_DATE)

/**
 * Only the exact lowercase strings "ready" and "syncing" count; null, "Ready" or "connecting" give
 * false.
 */
fun walletChildReadable(state: String?): Boolean = state == "ready" || state == "syncing"
/**
 * Example: active "a.keys" and row "a.keys" with a readable child give true; a null active value
 * always gives false.
 */
fun walletSecretsEnabled(activeFilename: String?, rowFilename: String, walletReadable: Boolean): Boolean =
    walletReadable && activeFilename != null && activeFilename == rowFilename
/**
 * Not-active is checked first, so a row that is neither active nor readable shows the open hint.
 */
fun walletSecretsBlockedReason(isActive: Boolean, walletReadable: Boolean): String? = when {
    !isActive -> "Open this wallet to view its backup."
    !walletReadable -> "The wallet is not running — start it on the wallet screen to read the backup."
    else -> null
}

/** Show the inline passphrase prompt only while a passphrase is needed and the wallet is not open. */
fun walletPassphrasePromptVisible(needsPassphrase: Boolean, walletOpen: Boolean): Boolean =
    needsPassphrase && !walletOpen

/**
 * Inline card for a pointed wallet that will not open without a passphrase. A masked field,
 * no reveal toggle and no save control; the value is handed to the open call.
 */
@Composable
private fun WalletPassphraseCard(
    filename: String?,
    typed: String,
    onTyped: (String) -> Unit,
    inFlight: Boolean,
    childRunning: Boolean,
    blockedReason: String?,
    error: String?,
    onSubmit: () -> Unit,
) {
    // The test tags on this card, its field and its button let UI tests find them.
    OwCard(Modifier.fillMaxWidth().padding(16.dp, 8.dp).testTag("wallet-passphrase-card")) {
        OwSectionTitle("This wallet needs its passphrase")
        Spacer(Modifier.height(6.dp))
        // A null filename is shown as "a wallet file".
        Text(
            "The wallet is pointed at ${filename ?: "a wallet file"} but this install holds no passphrase that opens it — the wallet was created before the passphrase was stored, or on another device. Type it once: the wallet opens, and later starts reopen it on their own.",
            color = OwColors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation masks only the display; the value itself lives in the
        // caller's passphrase state.
        OutlinedTextField(
            value = typed,
            onValueChange = onTyped,
            modifier = Modifier.fillMaxWidth().testTag("wallet-passphrase-input"),
            label = { Text("Passphrase") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Never copied to the clipboard, never logged, and dropped when you leave this screen.",
            color = OwColors.textSecondary,
            style = MaterialTheme.typography.labelSmall,
        )
        // A child that is not running shows this banner and also disables submit below.
        if (!childRunning) {
            Spacer(Modifier.height(8.dp))
            OwAlertBanner(OwAlertVariant.Info, title = "The wallet is not running", detail = "Start it on the wallet screen, then come back.")
        }
        error?.let {
            Spacer(Modifier.height(8.dp))
            OwAlertBanner(OwAlertVariant.Error, title = "Could not open this wallet", detail = it)
        }
        blockedReason?.let {
            Spacer(Modifier.height(8.dp))
            OwAlertBanner(OwAlertVariant.Info, title = "Not ready to open", detail = it)
        }
        Spacer(Modifier.height(12.dp))
        // The button is enabled only when the child is running and walletPassphraseSubmitEnabled
        // passes; the label switches to "Opening…" while a submit is in flight.
        OwButton(
            if (inFlight) "Opening…" else "Open this wallet",
            modifier = Modifier.fillMaxWidth().testTag("wallet-passphrase-submit"),
            variant = OwButtonVariant.Primary,
            enabled = childRunning && walletPassphraseSubmitEnabled(filename, typed, inFlight),
            onClick = onSubmit,
        )
    }
}

@Composable
private fun PrivateKeysCard(
    keys: WalletKeys,
    warning: String,
    onDone: () -> Unit,
) {
    // Shows the view key, then the spend key when present; Done drops the keys through onDone.
    OwCard(Modifier.fillMaxWidth().padding(16.dp, 8.dp).testTag("wallet-private-keys-card")) {
        OwSectionTitle("Private keys of the open wallet")
        Spacer(Modifier.height(6.dp))
        Text(warning, color = OwColors.danger, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(12.dp))
        Label("VIEW KEY")
        Mono(keys.viewKey, Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        val spendKey = keys.spendKey
        // A null spend key is shown as a view-only wallet instead of an empty field.
        if (spendKey != null) {
            Label("SPEND KEY")
            Mono(spendKey, Modifier.fillMaxWidth())
        } else {
            Text(
                "View-only wallet — no spend key.",
                color = OwColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.height(12.dp))
        OwButton(
            "Done",
            onClick = onDone,
            modifier = Modifier.fillMaxWidth(),
            variant = OwButtonVariant.Outline,
        )
    }
}

@Composable
private fun ErrorText(text: String) {
    // Exact equality with the constant that walletFailureText returns for "no wallet file" and -13
    // texts; any other text gets the error style.
    val noWallet = text == WALLET_NOT_OPEN_TEXT
    OwAlertBanner(
        if (noWallet) OwAlertVariant.Info else OwAlertVariant.Error,
        title = if (noWallet) "No wallet open" else "Something went wrong",
        detail = text,
        modifier = Modifier.padding(16.dp, 8.dp),
    )
}

/**
 * Walks the ContextWrapper chain until it reaches an Activity; tailrec makes this a loop, and a
 * chain that ends without an Activity gives null.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * The active file is checked before the typed text: null active with empty text gives the "No
 * wallet file is open yet" line.
 */
fun walletPassphraseBlockedReason(activeFilename: String?, typed: String): String? = when {
    activeFilename == null -> "No wallet file is open yet — open one from the list below."
    typed.isEmpty() -> "Type the passphrase for this wallet file."
    else -> null
}

/**
 * Example: active "w.keys", text "x" and nothing in flight give true; any in-flight open gives
 * false.
 */
fun walletPassphraseSubmitEnabled(activeFilename: String?, typed: String, inFlight: Boolean): Boolean =
    !inFlight && activeFilename != null && typed.isNotEmpty()

/**
 * Hint for a wallet child that runs but has no open wallet: the passphrase prompt when one is
 * needed, chooser guidance otherwise; null in every other state.
 */
fun walletChildOpenHint(childRunning: Boolean, walletOpen: Boolean, needsPassphrase: Boolean): String? = when {
    // A child that is not running or already has a wallet open gives null; needsPassphrase is
    // consulted only after that.
    !childRunning || walletOpen -> null
    needsPassphrase -> "The wallet needs its passphrase: open it on the Saved wallets screen, where the prompt is."
    else -> "Select a saved wallet or create a new one to view your balance and transact."
}

/**
 * Matches case-insensitively anywhere in the text.
 */
private val NO_WALLET_FILE = Regex("no wallet file", RegexOption.IGNORE_CASE)
/** Only the real JSON-RPC code token (`:-13` / `code -13`), not a substring of ordinary numbers. */
private val RAW_RPC_CODE = Regex("(?<![\\d-])-13(?!\\d)")
/**
 * Matches any single brace, a "[" followed by "{", or a quoted error, code, message, result or
 * jsonrpc key followed by a colon; a lone brace in plain prose therefore counts as JSON.
 */
private val RAW_JSON = Regex("[{}]|\\[\\s*\\{|\"(error|code|message|result|jsonrpc)\"\\s*:")
/** Host output saying that no wallet is configured. */
private val TUI_WALLET_NOT_CONFIGURED = Regex(
    "open\\s*f7|wallet not configured|ONIONWIRE_WALLET_RPC",
    RegexOption.IGNORE_CASE,
)
/**
 * ErrorText compares against this constant by equality to choose the info style, so both places
 * use the same text.
 */
internal const val WALLET_NOT_OPEN_TEXT = "Open or create a wallet to enable balance, address, and backup controls."
internal const val WALLET_RPC_NOT_RUNNING_TEXT = "The wallet process is not running, so there is nothing to open a wallet on. Start it on the node card, then create or import."
internal const val WALLET_DAEMON_REFUSED_TEXT = "The wallet daemon refused that request and gave no readable reason. Check the wallet on the wallet screen, then try again."

/**
 * Null or blank input returns null; otherwise the text goes through walletFailureText, except for
 * the transient case below.
 */
internal fun displayLastError(state: String, raw: String?): String? {
    val text = raw?.trim().orEmpty()
    if (text.isEmpty()) return null
    // Connect and write failures while the child is still connecting are transient; show nothing.
    if (state.trim().equals("connecting", ignoreCase = true) &&
        (text.startsWith("wallet connect:") || text.startsWith("wallet write:"))
    ) {
        // Example: state " Connecting " with "wallet connect: refused" returns null. The state
        // check ignores case and whitespace, but the prefix check is case-sensitive, so "Wallet
        // connect:" is still shown.
        return null
    }
    return walletFailureText(text)
}
