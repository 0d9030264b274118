/*
 * Holds one snapshot of a wallet child's state, which startWalletChild, walletChildRefresh and
 * walletStatus return; lastError is the only nullable field, and both heights are unsigned.
 */
package uniffi.onionwire_sdk

public data class WalletChildStatus (
    var `state`: kotlin.String, 
    var `running`: kotlin.Boolean, 
    var `walletOpen`: kotlin.Boolean, 
    var `needsPassphrase`: kotlin.Boolean, 
    var `configured`: kotlin.Boolean, 
    var `chainSource`: kotlin.String, 
    var `chainInProcess`: kotlin.Boolean, 
    var `nodeAvailable`: kotlin.Boolean, 
    var `nodeState`: kotlin.String, 
    var `height`: kotlin.ULong, 
    var `targetHeight`: kotlin.ULong, 
    var `lastError`: kotlin.String?
) {
    companion object
}
