/*
 * Mutable record holding a public key in hex, an onion string and a pq flag.
 */
package uniffi.onionwire_sdk

data class InviteInfo (
    var `pubkeyHex`: kotlin.String, 
    var `onion`: kotlin.String, 
    var `pq`: kotlin.Boolean
) {
    companion object
}
