package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState
import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.InviteInfo

/**
 * The paste screen's add action: adds the friend from the pasted invite text through [flow].
 */
suspend fun pasteInviteAdd(flow: InviteAddFlow<InviteInfo, FriendInfo>, raw: MutableState<String>) {
    // Takes the field's text as it stands now; later edits are not seen.
    flow.add(raw.value)
}
