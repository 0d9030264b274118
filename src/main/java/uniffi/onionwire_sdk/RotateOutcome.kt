package uniffi.onionwire_sdk

/**
 * Holds two unsigned counts, notified and friends, with no relation enforced between them.
 */
data class RotateOutcome (
    var `notified`: kotlin.UInt, 
    var `friends`: kotlin.UInt
) {
    
    companion object
}
