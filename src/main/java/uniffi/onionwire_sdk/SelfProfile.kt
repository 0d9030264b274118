package uniffi.onionwire_sdk

data class SelfProfile (
    var `displayName`: kotlin.String, 
    var `bio`: kotlin.String, 
    /**
     * Monero address. May be empty.
     */
    var `xmrAddr`: kotlin.String
) {
    
    /**
     * The empty companion gives a target for extensions called on SelfProfile.
     */
    companion object
}
