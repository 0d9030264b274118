package uniffi.onionwire_sdk

/**
 * Where the wallet gets chain data from.
 */

enum class ChainChoice {
    
    /**
     * Entries cross the FFI as 1-based ordinals, so their order is part of the encoding.
     */
    NONE,
    REMOTE,
    IN_PROCESS_CUPRATE;
    
    companion object
}
