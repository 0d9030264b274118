package com.pridaza.onionwire.ui

import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.InviteInfo

/**
 * The paste screen's **Verify** action: checks the pasted invite text through [flow].
 */
internal suspend fun verifyInvite(flow: InviteAddFlow<InviteInfo, FriendInfo>, raw: String) {
    // Reads the field's text once, at call time; later edits are not seen.
    flow.verify(raw)
}
