/*
 * Builds a lazy-list item lambda for the friend roster, where each index draws that friend's row
 * (opening its chat on click) and then an inset divider.
 */
package com.pridaza.onionwire.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.ui.components.OwDivider
import uniffi.onionwire_sdk.FriendInfo

/**
 * The index must lie within items, or items[index] throws.
 */
fun RosterItemContent(
    items: List<FriendInfo>,
    onOpenChat: (FriendInfo) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val friend = items[index]
        FriendRow(friend = friend, onClick = { onOpenChat(friend) })
        OwDivider(modifier = Modifier.padding(horizontal = 16.dp))
    }
