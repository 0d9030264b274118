package uniffi.onionwire_sdk

/**
 * Outcome of sending a message.
 */

enum class SendState {
    
    /**
     * Reordering these entries changes their ordinal values and values() order.
     */
    SENT,
    QUEUED;
    
    companion object
}
