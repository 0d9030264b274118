package com.pridaza.onionwire.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.R
import com.pridaza.onionwire.ui.components.Label
import com.pridaza.onionwire.ui.components.Mono
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwButtonRow
import com.pridaza.onionwire.ui.components.OwButtonVariant
import com.pridaza.onionwire.ui.components.OwCard
import com.pridaza.onionwire.ui.components.OwIconButton
import com.pridaza.onionwire.ui.components.OwOverflowMenu
import com.pridaza.onionwire.ui.components.OwTopBar
import com.pridaza.onionwire.ui.components.Identicon
import com.pridaza.onionwire.ui.components.TorStatusPill
import kotlinx.coroutines.launch
import uniffi.onionwire_sdk.FriendInfo

/** Chats tab: my identity with invite actions, then one row per friend. */
@Composable
fun RosterScreen(
    myFingerprint: String,
    friends: List<FriendInfo>,
    ownerInvite: suspend () -> String,
    onOpenChat: (FriendInfo) -> Unit,
    onShareInvite: () -> Unit,
    onAddFriend: () -> Unit,
    onRotateOnion: () -> Unit,
    onWipeMessages: () -> Unit,
    onOpenProfile: () -> Unit,
    onLock: () -> Unit,
    onOpenWallets: () -> Unit,
) {
    val clipboard = LocalClipboard.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // As on the other screens, the Scaffold adds no insets; screenContentInsets pads the list.
    Scaffold(
        topBar = {
            OwTopBar("Chats", actions = {
                TorStatusPill()
                OwIconButton(R.drawable.ic_ow_lock, "Lock and stop the node", onLock)
                OwOverflowMenu(
                    onOpenProfile = onOpenProfile,
                    onOpenWallets = onOpenWallets,
                    onRotate = onRotateOnion,
                    onWipe = onWipeMessages,
                )
            })
        },
        containerColor = OwColors.canvas,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize().screenContentInsets()) {
            item {
                OwCard(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Identicon(myFingerprint)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Label("YOUR FINGERPRINT")
                            Mono(myFingerprint)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    OwButtonRow {
                        // The copy toasts either way.
                        OwButton(
                            "Copy invite",
                            { scope.launch { copyInviteAndNotify(ownerInvite, clipboard, context) } },
                            Modifier.weight(1f),
                            variant = OwButtonVariant.Secondary,
                            leadingIconRes = R.drawable.ic_ow_copy,
                        )
                        OwButton("Share", onShareInvite, Modifier.weight(1f), variant = OwButtonVariant.Secondary, leadingIconRes = R.drawable.ic_ow_qr)
                    }
                    Spacer(Modifier.height(8.dp))
                    OwButton("Add a friend", onAddFriend, Modifier.fillMaxWidth(), leadingIconRes = R.drawable.ic_ow_add)
                }
            }
            if (friends.isEmpty()) {
                item {
                    Text(
                        "No friends yet. Share your invite, or paste theirs with Add a friend.",
                        modifier = Modifier.padding(16.dp, 12.dp),
                        color = OwColors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            items(
                count = friends.size,
                key = ItemKeyLookup({ it.pubkeyHex }, friends),
                contentType = ItemContentTypeLookup(NullContentType, friends),
                itemContent = RosterItemContent(friends, onOpenChat),
            )
        }
    }
}
