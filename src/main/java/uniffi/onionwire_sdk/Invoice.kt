/*
 * Mutable record holding an amount as text, an address, a memo, a timestamp and raw signature
 * bytes.
 */
package uniffi.onionwire_sdk

data class Invoice(
    var `amountAtomic`: kotlin.String, 
    var `address`: kotlin.String, 
    var `memo`: kotlin.String, 
    var `ts`: kotlin.Long, 
    var `sig`: kotlin.ByteArray
) {
    
    companion object
}
