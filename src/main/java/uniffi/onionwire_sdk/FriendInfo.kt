/*
 * Mutable record describing one friend entry; petname is the only field that may be null.
 */
package uniffi.onionwire_sdk

data class FriendInfo (
    var `pubkeyHex`: kotlin.String, 
    var `fingerprint`: kotlin.String, 
    var `petname`: kotlin.String?, 
    var `onion`: kotlin.String, 
    var `lastConnectOk`: kotlin.Boolean, 
    var `pq`: kotlin.Boolean
) {
    companion object
}
