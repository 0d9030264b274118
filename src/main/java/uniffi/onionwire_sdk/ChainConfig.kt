/*
 * Plain mutable record of chain settings: the ChainChoice kind, remote host and port, paths and
 * names as Strings, and the mainnet and prune flags.
 */
package uniffi.onionwire_sdk

data class ChainConfig (
    var `kind`: ChainChoice, 
    var `monerodBin`: kotlin.String, 
    var `monerodDatadir`: kotlin.String, 
    var `host`: kotlin.String, 
    var `port`: kotlin.UShort, 
    var `walletRpcBin`: kotlin.String, 
    var `artiBin`: kotlin.String, 
    var `walletFilename`: kotlin.String, 
    var `mainnet`: kotlin.Boolean, 
    var `prune`: kotlin.Boolean
) {
    
    companion object
}
