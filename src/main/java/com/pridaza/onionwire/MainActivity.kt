/*
 * Sets up the app's single activity, its dark theme and the root composable that switches between
 * unlocking and the unlocked app. AppRoot watches the view model's phase. It shows the unlock
 * screen until the phase is Ready, then hands the Ready data to ReadyGraph. ReadyGraph owns the
 * navigation controller, a bottom tab bar shown only on tab routes, and a NavHost whose
 * destinations reach the view model through callbacks. selectTab switches tabs by saving the
 * current tab's back stack and restoring the target tab's.
 */
package com.pridaza.onionwire

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.pridaza.onionwire.ui.ChatScreen
import com.pridaza.onionwire.ui.LocalBottomBarPresent
import com.pridaza.onionwire.ui.OwColors
import com.pridaza.onionwire.ui.PasteInviteScreen
import com.pridaza.onionwire.ui.ProfileScreen
import com.pridaza.onionwire.ui.RosterScreen
import com.pridaza.onionwire.ui.RotateScreen
import com.pridaza.onionwire.ui.SettingsScreen
import com.pridaza.onionwire.ui.ShareInviteScreen
import com.pridaza.onionwire.ui.UnlockScreen
import com.pridaza.onionwire.ui.WalletManagerScreen
import com.pridaza.onionwire.ui.WalletScreen
import com.pridaza.onionwire.ui.components.OwBottomTabBar
import com.pridaza.onionwire.ui.components.OwTab
import kotlinx.coroutines.launch

/** The single activity: draws edge to edge (screens pad their own insets) and shows [AppRoot]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // AppRoot sits inside the theme, so the unlock screen and every navigation destination
        // share the same colour scheme.
        setContent { OnionWireTheme { AppRoot() } }
    }
}

/** The app's dark Material theme, built from [OwColors]; text with no colour of its own takes its foreground. */
@Composable
fun OnionWireTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = OwColors.Accent,
            onPrimary = OwColors.Canvas,
            background = OwColors.Canvas,
            onBackground = OwColors.TextPrimary,
            surface = OwColors.Surface,
            onSurface = OwColors.TextPrimary,
            surfaceVariant = OwColors.SurfaceInteractive,
            onSurfaceVariant = OwColors.TextSecondary,
            outline = OwColors.Border,
            error = OwColors.Danger,
            onError = OwColors.Canvas,
        ),
    ) {
        // This runs inside MaterialTheme's content, so MaterialTheme.colorScheme here already
        // returns the scheme built just above.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground, content = content)
    }
}

/**
 * Root composable: unlock screen until ready, then the navigation graph.
 */
@Composable
fun AppRoot(vm: WireViewModel = viewModel()) {
    // The lifecycle-aware collection stops reading these flows while the activity is below STARTED
    // and resumes with the latest value afterwards.
    val phase by vm.phase.collectAsStateWithLifecycle()
    val unlock by vm.unlock.collectAsStateWithLifecycle()
    val keepAliveNote by vm.keepAliveNote.collectAsStateWithLifecycle()

    // The callback ignores the granted flag it is given; the view model is just told to re-check
    // the permission state itself.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { vm.onNotificationPermissionChanged() }

    // The effect is keyed on phase, so it runs again on each phase change. It asks only once the
    // phase is Ready, only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission,
    // and only while the view model reports notifications as not allowed. Locking and unlocking
    // again can therefore ask again.
    LaunchedEffect(phase) {
        if (phase is Phase.Ready &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !vm.notificationsAllowed()
        ) {
            permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // A local copy is needed because a delegated property cannot be smart-cast; without it,
    // current could not be passed as Phase.Ready.
    val current = phase
    if (current is Phase.Ready) {
        ReadyGraph(vm = vm, ready = current, keepAliveNote = keepAliveNote)
    } else {
        UnlockScreen(
            phase = current,
            unlock = unlock,
            onUnlock = vm::unlock,
            onUnlockStored = vm::unlockStored,
            onForgetStored = vm::forgetStoredPassphrase,
        )
    }
}

@Composable
private fun ReadyGraph(vm: WireViewModel, ready: Phase.Ready, keepAliveNote: String?) {
    // The controller is remembered inside ReadyGraph. When the phase leaves Ready, this composable
    // leaves composition and the whole back stack is dropped, so the next unlock starts again at
    // "chats".
    val nav = rememberNavController()
    // The roster is collected once here and shared by the chats list and the chat route's friend
    // lookup.
    val roster by vm.friends.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Bottom-bar visibility is derived from the current destination:
    // only top-level tab destinations show the bar.
    val backStack by nav.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    val currentTab = Routes.tabOf(currentRoute)
    // keepAliveNote is rendered on the Settings tab.

    // The Scaffold handles no window insets itself; only the bottom padding
    // of its content area is applied to the NavHost.
    val showTabBar = currentTab != null
    // These zero insets are passed as contentWindowInsets, so the Scaffold adds no system-bar
    // padding; the screens pad their own insets.
    val emptyInsets = WindowInsets(0, 0, 0, 0)
    Scaffold(
        bottomBar = {
            if (currentTab != null) OwBottomTabBar(current = currentTab) { tab ->
                nav.selectTab(tab)
            }
        },
        contentWindowInsets = emptyInsets,
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
      CompositionLocalProvider(
          LocalBottomBarPresent provides showTabBar
      ) {
        // "chats" is the start destination, and selectTab pops back to it when switching tabs.
        NavHost(
            navController = nav,
            startDestination = "chats",
            modifier = Modifier.padding(bottom = inner.calculateBottomPadding()),
        ) {
            // The wipe callbacks launch on this composition's scope, so an unfinished wipe is
            // cancelled if ReadyGraph leaves composition, for example on lock.
            composable("chats") {
                RosterScreen(
                    myFingerprint = ready.fingerprint,
                    friends = roster,
                    ownerInvite = vm::invite,
                    onOpenChat = { friend -> nav.navigate("chat/${friend.pubkeyHex}") },
                    onShareInvite = { nav.navigate("share") },
                    onAddFriend = { nav.navigate("paste") },
                    onRotateOnion = { nav.navigate("rotate") },
                    onWipeMessages = { scope.launch { vm.wipeMessages() } },
                    onOpenProfile = { nav.navigate("profile") },
                    onLock = vm::lock,
                    onOpenWallets = { nav.navigate("wallets") },
                )
            }
            composable("wallet") {
                WalletScreen(
                    vm = vm,
                    onOpenWallets = { nav.navigate("wallets") },
                )
            }
            composable("settings") {
                SettingsScreen(
                    sdkVersion = ready.sdkVersion,
                    keepAliveNote = keepAliveNote,
                    onOpenProfile = { nav.navigate("profile") },
                    onOpenWallets = { nav.navigate("wallets") },
                    onRotate = { nav.navigate("rotate") },
                    onWipe = { scope.launch { vm.wipeMessages() } },
                    onLock = vm::lock,
                )
            }
            composable("share") {
                ShareInviteScreen(
                    vm::invite,
                    onBack = { nav.popBackStack() },
                )
            }
            composable("paste") {
                PasteInviteScreen(
                    onDecode = vm::decode,
                    onAdd = vm::addFriend,
                    onBack = { nav.popBackStack() },
                )
            }
            // The screen gets the rotation outcome as a pair of Ints: the notified count first,
            // then the friend count.
            composable("rotate") {
                RotateScreen(
                    currentOnion = ready.onion,
                    onRotate = {
                        val outcome = vm.rotateOnion()
                        outcome.notified.toInt() to outcome.friends.toInt()
                    },
                    onBack = { nav.popBackStack() },
                )
            }
            composable("wallets") {
                WalletManagerScreen(
                    vm = vm,
                    onBack = { nav.popBackStack() },
                )
            }
            composable("profile") {
                ProfileScreen(
                    vm = vm,
                    onBack = { nav.popBackStack() },
                )
            }
            composable(
                route = "chat/{pk}",
                arguments = listOf(navArgument("pk") { type = NavType.StringType }),
            ) { entry ->
                val pk = entry.arguments?.getString("pk").orEmpty()
                // The friend is null when the key is not in the current roster; every derived
                // field below then falls back to the raw key.
                val friend = roster.firstOrNull { it.pubkeyHex == pk }
                // Title precedence is petname if not blank, then fingerprint, then the first 16
                // characters of the key. For example, a petname of "  " is blank, so the friend's
                // fingerprint is shown instead.
                val name = friend?.petname?.takeIf { it.isNotBlank() }
                    ?: friend?.fingerprint ?: pk.take(16)
                ChatScreen(
                    vm = vm,
                    peer = pk,
                    title = name,
                    fingerprint = friend?.fingerprint ?: pk.take(16),
                    onion = friend?.onion ?: "",
                    onBack = { nav.popBackStack() },
                )
            }
        }
      }
    }
}

/** Switches to a top-level tab, keeping each tab's saved back stack. */
private fun NavHostController.selectTab(target: OwTab) {
    val route = Routes.routeOf(target)
    // Re-selecting the tab already on screen does nothing, which avoids rebuilding its
    // destination.
    if (currentDestination?.route == route) return
    navigate(route) {
        // Popping to the start destination with saveState stores the current tab's stack. For
        // example, chats → share becomes just chats, with share saved, before the new tab is
        // pushed.
        popUpTo(graph.startDestinationId) { saveState = true }
        // Single-top stops a second copy of the target from stacking on itself. Restoring state
        // brings back whatever stack was last saved for that tab.
        launchSingleTop = true
        restoreState = true
    }
}
