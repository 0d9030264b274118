/*
 * Groups attempted, delivered and remaining counts as mutable unsigned 32-bit fields.
 */
package uniffi.onionwire_sdk

data class FlushOutcome (
    var `attempted`: kotlin.UInt, 
    var `delivered`: kotlin.UInt, 
    var `remaining`: kotlin.UInt
) {
    companion object
}
