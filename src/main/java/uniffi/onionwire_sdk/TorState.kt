package uniffi.onionwire_sdk

/**
 * State of the Tor client.
 */

enum class TorState {
    
    /**
     * Entries cross the FFI as 1-based ordinals, so their order is part of the encoding.
     */
    BOOTSTRAPPING,
    READY;
    
    companion object
}
