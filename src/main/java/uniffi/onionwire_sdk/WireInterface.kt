/*
 * Lists the calls a client can make on one handle: contacts and chat, the self profile and onion
 * address, creating, opening and querying wallets, and signing invoices, receipts and tips. Most
 * are suspend functions, but chainSource, setChainSource, spendAuthorityWarning, stopWalletChild,
 * torState and walletStatus are plain calls. Monetary amounts are passed as strings, and peers are
 * identified by a hex public key string.
 */
package uniffi.onionwire_sdk

public interface WireInterface {
    
    suspend fun `activeWalletFilename`(): kotlin.String?
    
    suspend fun `addFriend`(`invite`: kotlin.String): FriendInfo
    
    /**
     * chainSource and setChainSource form a non-suspending getter and setter pair over a
     * ChainConfig.
     */
    fun `chainSource`(): ChainConfig
    
    suspend fun `createWallet`(`password`: kotlin.String): kotlin.String
    
    suspend fun `fingerprint`(): kotlin.String
    
    suspend fun `flush`(): FlushOutcome
    
    suspend fun `friends`(): List<FriendInfo>
    
    suspend fun `importWallet`(`password`: kotlin.String, `seed`: kotlin.String)
    
    /**
     * Takes the same arguments as importWallet plus a seedOffset string.
     */
    suspend fun `importWalletWithOffset`(`password`: kotlin.String, `seed`: kotlin.String, `seedOffset`: kotlin.String)
    
    suspend fun `invite`(): kotlin.String
    
    suspend fun `messages`(`pubkeyHex`: kotlin.String): List<ChatMessage>
    
    suspend fun `onion`(): kotlin.String
    
    suspend fun `openWallet`(`filename`: kotlin.String)
    
    suspend fun `openWalletWithPassphrase`(`filename`: kotlin.String, `passphrase`: kotlin.String)
    
    suspend fun `outbox`(`pubkeyHex`: kotlin.String): List<OutboxRow>
    
    suspend fun `pushSelfProfile`(`pubkeyHex`: kotlin.String)
    
    suspend fun `rotateOnion`(): RotateOutcome
    
    suspend fun `selfProfile`(): SelfProfile
    
    suspend fun `send`(`pubkeyHex`: kotlin.String, `body`: kotlin.String): SendState
    
    suspend fun `sendInvoice`(`pubkeyHex`: kotlin.String, `amountXmr`: kotlin.String, `memo`: kotlin.String)
    
    suspend fun `sendTip`(`pubkeyHex`: kotlin.String, `amountXmr`: kotlin.String, `memo`: kotlin.String)
    
    fun `setChainSource`(`config`: ChainConfig)
    
    suspend fun `setPetname`(`pubkeyHex`: kotlin.String, `petname`: kotlin.String?)
    
    suspend fun `setSelfProfile`(`displayName`: kotlin.String, `bio`: kotlin.String, `xmrAddr`: kotlin.String)
    
    suspend fun `shutdown`()
    
    /**
     * The sign calls take amounts in atomic units as strings, while sendInvoice and sendTip take
     * amountXmr strings.
     */
    suspend fun `signInvoice`(`amountAtomic`: kotlin.String, `address`: kotlin.String, `memo`: kotlin.String): Invoice
    
    suspend fun `signReceipt`(`txid`: kotlin.String, `amountAtomic`: kotlin.String, `address`: kotlin.String): Receipt
    
    suspend fun `signTip`(`txid`: kotlin.String, `amountAtomic`: kotlin.String, `address`: kotlin.String, `memo`: kotlin.String): Tip
    
    fun `spendAuthorityWarning`(): kotlin.String
    
    /**
     * startWalletChild suspends and returns the resulting status, while stopWalletChild is a plain
     * call that returns nothing.
     */
    suspend fun `startWalletChild`(): WalletChildStatus
    
    fun `stopWalletChild`()
    
    fun `torState`(): TorState
    
    suspend fun `version`(): kotlin.String
    
    suspend fun `walletBalance`(): kotlin.String
    
    suspend fun `walletChildRefresh`(): WalletChildStatus
    
    suspend fun `walletKeys`(): WalletKeys
    
    suspend fun `walletReceiveAddress`(): kotlin.String
    
    /**
     * cap is unsigned, so a negative limit cannot be passed.
     */
    suspend fun `walletRecentTransfers`(`cap`: kotlin.UInt): List<TransferRow>
    
    suspend fun `walletSeed`(): kotlin.String
    
    /**
     * Returns a WalletChildStatus without suspending, unlike walletChildRefresh.
     */
    fun `walletStatus`(): WalletChildStatus
    
    suspend fun `wallets`(): List<WalletRow>
    
    suspend fun `wipeMessages`()
    
    
    companion object
}
