package com.pridaza.onionwire.ui

import android.view.WindowManager
import androidx.activity.compose.LocalActivity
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pridaza.onionwire.WireViewModel
import com.pridaza.onionwire.ui.components.Label
import com.pridaza.onionwire.ui.components.Mono
import com.pridaza.onionwire.ui.components.OwAlertBanner
import com.pridaza.onionwire.ui.components.OwAlertVariant
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwButtonRow
import com.pridaza.onionwire.ui.components.OwButtonVariant
import com.pridaza.onionwire.ui.components.OwCard
import com.pridaza.onionwire.ui.components.OwPill
import com.pridaza.onionwire.ui.components.OwSectionTitle
import com.pridaza.onionwire.ui.components.OwTopBar
import kotlinx.coroutines.launch
import uniffi.onionwire_sdk.ChainChoice
import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.TransferRow
import uniffi.onionwire_sdk.WalletRow

/**
 * Wallet tab: the node card (status, chain source, start / stop), wallet setup, the seed-backup
 * gate, balance / address / transfers, the invoice and tip composer, and the saved-wallet snapshot.
 */
@Composable
fun WalletScreen(vm: WireViewModel, onOpenWallets: () -> Unit) {
    val child by vm.walletChild.collectAsStateWithLifecycle()
    val childError by vm.walletChildError.collectAsStateWithLifecycle()
    val startingState = vm.walletChildStarting.collectAsStateWithLifecycle()
    val chain by vm.chainSource.collectAsStateWithLifecycle()
    val seedConfirmed by vm.walletSeedConfirmed.collectAsStateWithLifecycle()
    val friends by vm.friends.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val bins = remember { vm.bundledBinaries() }

    val balance = remember { mutableStateOf<String?>(null) }
    val walletError = remember { mutableStateOf<String?>(null) }
    val address = remember { mutableStateOf<String?>(null) }
    val transfers = remember { mutableStateOf<List<TransferRow>>(emptyList()) }
    val rows = remember { mutableStateOf<List<WalletRow>>(emptyList()) }
    val listError = remember { mutableStateOf<String?>(null) }
    val active = remember { mutableStateOf<String?>(null) }
    val daemonError = remember { mutableStateOf<String?>(null) }
    var choice by remember { mutableStateOf<ChainChoice?>(null) }
    var daemonText by remember { mutableStateOf("") }
    var mainnet by remember { mutableStateOf(false) }
    var prune by remember { mutableStateOf(true) }
    var setupKind by remember { mutableStateOf<SetupKind?>(null) }
    var setupBusy by remember { mutableStateOf(false) }
    val password = remember { mutableStateOf("") }
    val importSeed = remember { mutableStateOf("") }
    val setupError = remember { mutableStateOf<String?>(null) }
    val shownSeed = remember { mutableStateOf<String?>(null) }
    val seedTyped = remember { mutableStateOf("") }
    // This screen shows no private keys; the disposer still takes their slots.
    val noKeys = remember { mutableStateOf<List<String>?>(null) }
    val noKeysError = remember { mutableStateOf<String?>(null) }
    val composer = remember { mutableStateOf<PayKind?>(null) }
    var payTo by remember { mutableStateOf<FriendInfo?>(null) }
    var amount by remember { mutableStateOf("") }
    var memo by remember { mutableStateOf("") }
    val payError = remember { mutableStateOf<String?>(null) }

    // Poll the wallet child while the tab is shown; drop the typed secrets when it leaves.
    DisposableEffect(Unit) {
        vm.openWalletChild()
        WalletChildDisposable(vm)
    }
    DisposableEffect(Unit) { WalletFormDisposer(shownSeed, seedTyped, noKeys, noKeysError, password, setupError) }
    // No screenshots while a seed shows or a setup form holds a password or seed.
    val window = LocalActivity.current?.window
    val secretsShown = shownSeed.value != null || setupKind != null
    DisposableEffect(window, secretsShown) {
        if (!secretsShown || window == null) return@DisposableEffect onDispose {}
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        WindowFlagReleaser(window)
    }
    val input = child
    val walletOpen = input?.walletOpen == true
    // The snapshot is read again when the wallet process starts or stops and when a wallet opens or closes.
    LaunchedEffect(input?.running, walletOpen) {
        vm.refreshChainSource()
        reloadWallets(vm, rows, listError, active)
    }
    LaunchedEffect(walletOpen) {
        clearWalletChildErrorIfOpen(walletOpen, vm)
        reloadWalletOnOpen(vm, balance, walletError, address, transfers)
    }

    fun stopped() {
        scope.launch { reloadWalletAfterStop(vm, balance, walletError, address, transfers) }
    }

    Scaffold(
        topBar = {
            OwTopBar("Wallet", actions = {
                OwButton("Refresh", {
                    scope.launch {
                        refreshAndReload(vm, rows, listError, active)
                        reloadWallet(vm, balance, walletError, address, transfers)
                    }
                }, variant = OwButtonVariant.Outline)
            })
        },
        containerColor = OwColors.canvas,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .screenContentInsets()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            // ── Node & chain source ──
            val source = chain
            val head = nodeStatusHead(input, input?.chainInProcess == true, source?.mainnet == true, source?.prune == true)
            val phase = walletChildPhase(input)
            val node = nodePhase(input)
            val starting by startingState
            val onionDaemon = source?.kind == ChainChoice.REMOTE && isOnionHost(source.host)
            val startReason = startGateReason(bins, input, source?.walletRpcBin, onionDaemon, starting)
            val stopReason = stopBlockedReason(input)
            OwCard(Modifier.fillMaxWidth()) {
                Row(
                    Modifier.semantics { contentDescription = walletChildStatusDescription(input) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OwSectionTitle(head.title, Modifier.weight(1f))
                    val dot = when (head.tone) {
                        NodeStatusTone.Idle -> OwColors.textMuted
                        NodeStatusTone.Busy -> OwColors.warning
                        NodeStatusTone.Good -> OwColors.accent
                        NodeStatusTone.Bad -> OwColors.danger
                    }
                    OwPill(phase.label, Modifier.testTag(phase.testTag), dotColor = dot)
                }
                if (node !is NodePhase.Absent) {
                    Spacer(Modifier.height(6.dp))
                    OwPill(
                        "node ${node.label}",
                        Modifier.testTag(node.testTag).semantics { contentDescription = node.contentDescription },
                    )
                }
                Spacer(Modifier.height(8.dp))
                Mono(walletChildLine(input), color = OwColors.textSecondary)
                val sync = syncProgress(input?.height ?: 0uL, input?.targetHeight ?: 0uL)
                sync.blockText?.let { blocks ->
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(progress = { sync.fraction }, Modifier.fillMaxWidth(), color = OwColors.accent)
                    Text(listOfNotNull(sync.percentText, blocks).joinToString(" · "), color = OwColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                }
                displayLastError(input?.state.orEmpty(), input?.lastError)?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = OwColors.danger, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(12.dp))
                OwButtonRow {
                    OwButton(if (starting) "Starting…" else "Start", { vm.startWalletChild() }, Modifier.weight(1f), enabled = startReason == null)
                    OwButton("Stop", {
                        scope.launch { stopWalletChildFromNodeCard(vm); stopped() }
                    }, Modifier.weight(1f), variant = OwButtonVariant.Secondary, enabled = stopReason == null)
                }
                startReason?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = OwColors.textMuted, style = MaterialTheme.typography.labelSmall)
                }
            }
            val openHint = walletChildOpenHint(input?.running == true, walletOpen, input?.needsPassphrase == true)
            walletFailureBanner(childError, openHint != null, walletOpen)?.let { banner ->
                Spacer(Modifier.height(12.dp))
                OwAlertBanner(
                    if (banner.tone == WalletFailureTone.Info) OwAlertVariant.Info else OwAlertVariant.Error,
                    title = banner.title,
                    body = banner.text,
                    actions = if (stopReason != null) null else {
                        { OwButton("Stop the wallet", { scope.launch { stopWalletChildFromFailureBanner(vm); stopped() } }, variant = OwButtonVariant.Outline) }
                    },
                )
            }
            openHint?.let {
                Spacer(Modifier.height(12.dp))
                OwAlertBanner(OwAlertVariant.Info, title = "No wallet open", body = it)
            }

            Spacer(Modifier.height(12.dp))
            val picked = choice ?: source?.kind ?: ChainChoice.REMOTE
            OwCard(Modifier.fillMaxWidth()) {
                Label("CHAIN SOURCE")
                Text(
                    when (source?.kind) {
                        null -> NO_CHAIN_SOURCE_NOTICE
                        ChainChoice.REMOTE -> "Remote daemon ${DaemonAddress(source.host, source.port.toInt()).text}"
                        ChainChoice.NONE -> "Receive only: no daemon."
                        ChainChoice.IN_PROCESS_CUPRATE -> "On-device node · ${chainModeLabel(source.mainnet, source.prune)}"
                    },
                    color = OwColors.textPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(10.dp))
                OwButtonRow {
                    listOf(ChainChoice.REMOTE to "Remote", ChainChoice.NONE to "Receive only", ChainChoice.IN_PROCESS_CUPRATE to "On-device").forEach { (c, label) ->
                        OwButton(
                            label,
                            { choice = c; daemonError.value = null },
                            Modifier.weight(1f),
                            variant = if (picked == c) OwButtonVariant.Secondary else OwButtonVariant.Outline,
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                when (picked) {
                    ChainChoice.REMOTE -> {
                        OutlinedTextField(
                            daemonText,
                            { daemonText = it; daemonError.value = null },
                            Modifier.fillMaxWidth(),
                            label = { Text("Daemon host:port") },
                            singleLine = true,
                        )
                        val parsed = parseDaemonAddress(daemonText)
                        if (parsed != null && isOnionHost(parsed.host) && bins.arti == null) {
                            Text(ONION_NEEDS_ARTI_NOTICE, color = OwColors.textMuted, style = MaterialTheme.typography.labelSmall)
                        }
                        if (parsed == null && daemonText.isNotBlank()) {
                            Text("Not a daemon address: use host:port, or [IPv6]:port.", color = OwColors.danger, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(8.dp))
                        OwButton("Save daemon", {
                            if (parsed != null) scope.launch { saveRemoteDaemon(vm, parsed, bins, daemonError) }
                        }, Modifier.fillMaxWidth(), enabled = parsed != null)
                    }
                    ChainChoice.NONE -> {
                        Text(
                            "The wallet runs without a daemon; it can show an address but cannot sync or send.",
                            color = OwColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(8.dp))
                        OwButton("Use receive only", {
                            scope.launch { setReceiveOnly(vm, bins, daemonError) }
                        }, Modifier.fillMaxWidth())
                    }
                    ChainChoice.IN_PROCESS_CUPRATE -> if (selectedCuprateMode(true, mainnet, prune) != null) {
                        OwAlertBanner(OwAlertVariant.Warning, title = CUPRATE_ON_DEVICE_TITLE, body = CUPRATE_ON_DEVICE_BODY)
                        SwitchLine("Mainnet", mainnet, true) { mainnet = it }
                        SwitchLine("Prune", prune, mainnet) { prune = it }
                        val free = remember(picked) { vm.chainFreeBytes() }
                        Text(chainStorageLine(free, mainnet, prune), color = OwColors.textSecondary, style = MaterialTheme.typography.bodySmall)
                        chainStorageBlockedReason(free, mainnet, prune)?.let {
                            Text(it, color = OwColors.danger, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(8.dp))
                        OwButton("Use on-device node (${chainModeLabel(mainnet, prune)})", {
                            scope.launch { setInProcessCuprateAndStart(vm, bins, mainnet, prune, daemonError, startingState) }
                        }, Modifier.fillMaxWidth())
                    }
                }
                daemonError.value?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = OwColors.danger, style = MaterialTheme.typography.bodySmall)
                }
            }

            // ── Create / import ──
            if (!walletOpen) {
                Spacer(Modifier.height(12.dp))
                val setupBlocked = walletSetupBlockedReason(input)
                OwCard(Modifier.fillMaxWidth()) {
                    Label("NEW WALLET")
                    Spacer(Modifier.height(8.dp))
                    val kind = setupKind
                    if (kind == null) {
                        OwButtonRow {
                            OwButton("Create", { setupKind = SetupKind.Create }, Modifier.weight(1f), enabled = setupBlocked == null)
                            OwButton("Import", { setupKind = SetupKind.Import }, Modifier.weight(1f), variant = OwButtonVariant.Outline, enabled = setupBlocked == null)
                        }
                        setupBlocked?.let {
                            Spacer(Modifier.height(6.dp))
                            Text(it, color = OwColors.textMuted, style = MaterialTheme.typography.labelSmall)
                        }
                    } else {
                        OutlinedTextField(
                            password.value,
                            { password.value = it },
                            Modifier.fillMaxWidth(),
                            label = { Text("Wallet password") },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true,
                        )
                        if (kind == SetupKind.Import) {
                            OutlinedTextField(importSeed.value, { importSeed.value = it }, Modifier.fillMaxWidth(), label = { Text("25-word seed") })
                        }
                        setupError.value?.let { Text(it, color = OwColors.danger, style = MaterialTheme.typography.bodySmall) }
                        Spacer(Modifier.height(8.dp))
                        OwButtonRow {
                            OwButton(if (kind == SetupKind.Create) "Create wallet" else "Import wallet", {
                                setupBusy = true
                                setupError.value = null
                                scope.launch {
                                    runWalletSetup(
                                        kind,
                                        create = { createWalletResult(vm, it) },
                                        onCreated = { seed -> shownSeed.value = seed; seedTyped.value = ""; setupKind = null; password.value = "" },
                                        importWallet = { pw, seed -> importWalletResult(vm, pw, seed) },
                                        password = password,
                                        onError = { setupError.value = walletFailureText(it) },
                                        seed = importSeed,
                                        onImported = { setupKind = null; password.value = ""; importSeed.value = "" },
                                    )
                                    setupBusy = false
                                }
                            }, Modifier.weight(1f), enabled = setupBlocked == null && !setupBusy)
                            OwButton("Cancel", {
                                setupKind = null; password.value = ""; importSeed.value = ""; setupError.value = null
                            }, Modifier.weight(1f), variant = OwButtonVariant.Outline)
                        }
                    }
                }
            }

            // ── Seed backup gate ──
            val seed = shownSeed.value
            if (seed != null) {
                // The card pads itself 16dp/8dp, as on the Saved wallets screen.
                SeedBackupCard(seed, seedTyped.value, { seedTyped.value = it }) {
                    vm.confirmWalletSeed(seedTyped.value)
                    shownSeed.value = null
                    seedTyped.value = ""
                }
            } else if (SeedBackupGate.warningVisible(seedConfirmed, walletOpen)) {
                Spacer(Modifier.height(12.dp))
                OwAlertBanner(OwAlertVariant.Warning, title = "Back up your seed", body = SeedBackupGate.WARNING) {
                    OwButton("Show recovery phrase", {
                        scope.launch {
                            vm.walletSeed()
                                .onSuccess { shownSeed.value = it; seedTyped.value = "" }
                                .onFailure { walletError.value = walletFailureText(it.message ?: it.toString()) }
                        }
                    }, variant = OwButtonVariant.Outline)
                }
            }

            // ── Balance, address, transfers ──
            Spacer(Modifier.height(12.dp))
            OwCard(Modifier.fillMaxWidth()) {
                Label("BALANCE")
                Text(balanceHeadline(balance.value), color = OwColors.textPrimary, style = MaterialTheme.typography.headlineMedium)
                // "off" already says no wallet is loaded; its not-open text would only repeat it.
                walletError.value?.takeIf { balance.value != "off" }?.let { Text(it, color = OwColors.danger, style = MaterialTheme.typography.bodySmall) }
                if (walletOpen && SeedBackupGate.receiveAddressVisible(seedConfirmed, walletOpen)) {
                    Spacer(Modifier.height(10.dp))
                    Label("RECEIVE ADDRESS")
                    Mono(address.value ?: "…")
                }
                if (transfers.value.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    Label("RECENT TRANSFERS")
                    transfers.value.forEach { t ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                            Mono(t.amount)
                            Spacer(Modifier.width(12.dp))
                            Mono(t.txid.take(16) + "…", color = OwColors.textMuted)
                        }
                    }
                }
                if (walletOpen) {
                    Spacer(Modifier.height(12.dp))
                    OwButtonRow {
                        OwButton("Invoice", { composer.value = PayKind.Invoice; payError.value = null }, Modifier.weight(1f), variant = OwButtonVariant.Secondary)
                        OwButton("Tip", { composer.value = PayKind.Tip; payError.value = null }, Modifier.weight(1f), variant = OwButtonVariant.Secondary)
                    }
                }
            }

            // ── Invoice / tip composer ──
            composer.value?.let { kind ->
                Spacer(Modifier.height(12.dp))
                OwCard(Modifier.fillMaxWidth()) {
                    OwSectionTitle(if (kind == PayKind.Invoice) "Send an invoice" else "Send a tip")
                    Spacer(Modifier.height(8.dp))
                    Label("TO")
                    if (friends.isEmpty()) {
                        Text("Add a friend first.", color = OwColors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                    friends.forEach { f ->
                        OwButton(
                            f.petname?.takeIf { it.isNotBlank() } ?: f.fingerprint,
                            { payTo = f },
                            Modifier.fillMaxWidth().padding(vertical = 2.dp),
                            variant = if (payTo?.pubkeyHex == f.pubkeyHex) OwButtonVariant.Secondary else OwButtonVariant.Outline,
                        )
                    }
                    OutlinedTextField(
                        amount,
                        { amount = it },
                        Modifier.fillMaxWidth(),
                        label = { Text("Amount (XMR)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                    OutlinedTextField(memo, { memo = it }, Modifier.fillMaxWidth(), label = { Text("Memo") }, singleLine = true)
                    payError.value?.let { Text(it, color = OwColors.danger, style = MaterialTheme.typography.bodySmall) }
                    Spacer(Modifier.height(8.dp))
                    val to = payTo
                    OwButtonRow {
                        OwButton("Send", {
                            if (to != null) scope.launch {
                                sendWalletPayment(kind, vm, to.pubkeyHex, amount.trim(), memo, payError, composer, balance, address, transfers)
                            }
                        }, Modifier.weight(1f), enabled = to != null && amount.isNotBlank())
                        OwButton("Cancel", { composer.value = null; payError.value = null }, Modifier.weight(1f), variant = OwButtonVariant.Outline)
                    }
                }
            }

            // ── Saved wallets snapshot ──
            Spacer(Modifier.height(12.dp))
            OwCard(Modifier.fillMaxWidth()) {
                Label("SAVED WALLETS")
                listError.value?.let { Text(it, color = OwColors.danger, style = MaterialTheme.typography.bodySmall) }
                rows.value.forEach { row ->
                    val inUse = if (row.walletFilename == active.value) " · in use" else ""
                    Text(walletRowLabel(row.name, row.walletFilename) + inUse, color = OwColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(8.dp))
                OwButton("Saved wallets", onOpenWallets, Modifier.fillMaxWidth(), variant = OwButtonVariant.Outline)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun SwitchLine(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = OwColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
        Switch(checked, onChange, enabled = enabled)
    }
}
