package uniffi.onionwire_sdk

/**
 * delivery is null where there is no delivery state to report.
 */
data class ChatMessage (
    var `id`: kotlin.Long, 
    var `direction`: kotlin.String, 
    var `body`: kotlin.String, 
    var `delivery`: kotlin.String?
) {
    
    companion object
}
