package uniffi.onionwire_sdk

/**
 * One local wallet profile row. `name` is a local nickname and may be
 * null. Keys never appear on this type.
 */
public data class WalletRow (
    var `id`: kotlin.Long, 
    var `name`: kotlin.String?, 
    var `walletFilename`: kotlin.String, 
    var `onionLocator`: kotlin.String, 
    var `identityPubkeyHex`: kotlin.String, 
    var `createdAt`: kotlin.Long
) {
    /**
     * Empty companion object lets callers attach extension functions to this type.
     */
    companion object
}
