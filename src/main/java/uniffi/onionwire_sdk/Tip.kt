/*
 * Holds one tip's fields as plain mutable values; the atomic amount is kept as a String.
 */
package uniffi.onionwire_sdk

data class Tip (
    var `txid`: kotlin.String, 
    var `amountAtomic`: kotlin.String, 
    var `address`: kotlin.String, 
    var `memo`: kotlin.String, 
    var `ts`: kotlin.Long, 
    var `sig`: kotlin.ByteArray
) {
    
    companion object
}
