package com.pridaza.onionwire.ui

import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.InviteInfo

/**
 * The paste screen's add action: adds the friend from the pasted invite text through [flow].
 */
internal suspend fun addInvite(flow: InviteAddFlow<InviteInfo, FriendInfo>, raw: String) {
    // Takes the field's text as it stands now; later edits are not seen.
    flow.add(raw)
}
