package uniffi.onionwire_sdk

/**
 * Mutable outbox entry with a message id, status text, unsigned attempt count, next-attempt time
 * and nullable last error.
 */
data class OutboxRow (
    var `messageId`: kotlin.Long, 
    var `status`: kotlin.String, 
    var `attempts`: kotlin.UInt, 
    var `nextAttemptAt`: kotlin.Long, 
    var `lastError`: kotlin.String?
) {
    
    companion object
}
