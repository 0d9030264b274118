package com.pridaza.onionwire.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.ui.components.Identicon
import com.pridaza.onionwire.ui.components.Mono
import uniffi.onionwire_sdk.FriendInfo

/** One roster row: identicon, the petname (or the fingerprint when it is blank) and the short onion. */
@Composable
fun FriendRow(friend: FriendInfo, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Identicon(friend.pubkeyHex)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                friend.petname?.takeIf { it.isNotBlank() } ?: friend.fingerprint,
                color = OwColors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Mono(shortOnion(friend.onion), color = OwColors.textSecondary)
        }
    }
}
