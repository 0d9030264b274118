/*
 * Mutable record of one transfer: txid, amount and address, as Strings.
 */
package uniffi.onionwire_sdk

data class TransferRow (
    var `txid`: kotlin.String, 
    var `amount`: kotlin.String, 
    var `address`: kotlin.String
) {
    
    companion object
}
