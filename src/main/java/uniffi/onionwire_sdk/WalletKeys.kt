package uniffi.onionwire_sdk

/**
 * Wallet keys. viewKey is always present; spendKey may be null.
 */
public data class WalletKeys (
    var `viewKey`: kotlin.String, 
    var `spendKey`: kotlin.String?
) {
    /**
     * Empty companion gives callers a target for companion extension functions.
     */
    companion object
}
