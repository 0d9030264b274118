/*
 * Wraps a native object behind a Long handle and exposes its operations as Kotlin methods, most of
 * them suspending. Every operation method runs inside callWithHandle. That helper raises
 * callCounter, passes a freshly cloned handle to one UniffiLib function and lowers the counter
 * again. Suspending methods then give the returned future to uniffiRustCallAsync with matching
 * poll, complete and free functions, a lift lambda that converts the result, and an error handler.
 * The counter starts at 1 for the object itself. destroy or close drops that claim, and whichever
 * decrement reaches zero runs the cleanable registered at construction, which frees the stored
 * handle through UniffiCleanAction.
 */
package uniffi.onionwire_sdk

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * ============================================================
 * Wire — high-level messaging handle
 * ============================================================
 */
public open class Wire :
    Disposable,
    AutoCloseable,
    WireInterface
{

    // Native handle owned by this object; it is 0 only for objects built with NoHandle. No
    // operation receives it directly: uniffiCloneHandle clones it for each call, and
    // UniffiCleanAction frees it.
    protected val handle: Long
    // Registration of UniffiCleanAction with UniffiLib.CLEANER. It is null for NoHandle objects,
    // so for them the clean calls in destroy and callWithHandle do nothing.
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Count of live claims on the handle: 1 for the object itself plus one per call currently
    // inside callWithHandle. Cleanup runs on the decrement that reaches 0. Example: start at 1, a
    // call enters (2), destroy runs (1, nothing freed yet), the call finishes (0, handle freed).
    private val callCounter = AtomicLong(1)

    // Constructor for an existing native handle; withHandle only selects this overload, hence the
    // suppressed warning. The new object takes over handle, and the registered action frees it
    // later.
    @Suppress("UNUSED_PARAMETER")
    public constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The cleaner receives this Wire and an action that holds only the Long handle. Calling
        // clean() on the returned registration is how destroy and callWithHandle trigger the free
        // when the counter hits zero.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Creates an object without a native handle; it is never freed.
     */
    @Suppress("UNUSED_PARAMETER")
    public constructor(noHandle: NoHandle) {
        // With handle 0, every operation method fails. callWithHandle raises the counter,
        // uniffiCloneHandle throws InternalException, and the finally block lowers the counter
        // again, so the object stays consistent.
        this.handle = 0
        this.cleanable = null
    }

    // importWallet returns nothing, so it uses the void family of future functions and its lift
    // lambda yields Unit. Both strings are lowered inside the callWithHandle block, after the
    // handle has been cloned.
    @Suppress("UNUSED_PARAMETER")
    /**
     * Import a wallet from `seed`, protected by `password`.
     */
    @Throws(WireException::class)
    public override suspend fun `importWallet`(`password`: kotlin.String, `seed`: kotlin.String) {
        // Pattern shared by every suspending method. The callWithHandle block starts the native
        // call and returns a future. uniffiRustCallAsync polls that future, reads the result with
        // complete, releases it with free, converts it with the lift lambda and maps error results
        // through WireException.ErrorHandler. The three future functions must belong to the same
        // family as the result: void here, rust_buffer wherever a value is lifted. The counter
        // raised by callWithHandle covers only starting the future, not the suspension that
        // follows.
        return uniffiRustCallAsync(
        callWithHandle {
            // The first argument is the cloned handle that callWithHandle supplies as it, not the
            // stored handle field.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_import_wallet(it,
                FfiConverterString.lower(`password`),FfiConverterString.lower(`seed`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    // Same flow as importWallet, with seedOffset lowered as a third string.
    @Suppress("UNUSED_PARAMETER")
    /**
     * Variant of `importWallet` that also takes a seed offset.
     */
    @Throws(WireException::class)
    public override suspend fun `importWalletWithOffset`(`password`: kotlin.String, `seed`: kotlin.String, `seedOffset`: kotlin.String) {
        return uniffiRustCallAsync(
        callWithHandle {
            // The arguments are positional and all are strings, so swapping password, seed and
            // seedOffset would still compile. Their order must match the native function.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_import_wallet_with_offset(it,
                FfiConverterString.lower(`password`),FfiConverterString.lower(`seed`),FfiConverterString.lower(`seedOffset`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    /**
     * Open an existing wallet file.
     */
    @Throws(WireException::class)
    public override suspend fun `openWallet`(`filename`: kotlin.String) {
        // Only filename is passed. Any failure surfaces as WireException once the future
        // completes, not when this function is entered.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_open_wallet(it,
                FfiConverterString.lower(`filename`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Variant of `openWallet` for wallets protected by a passphrase.
     */
    @Throws(WireException::class)
    public override suspend fun `openWalletWithPassphrase`(`filename`: kotlin.String, `passphrase`: kotlin.String) {
        // filename comes before passphrase. Both are plain strings, so the compiler cannot catch a
        // swapped order here.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_open_wallet_with_passphrase(it,
                FfiConverterString.lower(`filename`),FfiConverterString.lower(`passphrase`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Filename of the active wallet, `null` if none is loaded.
     */
    @Throws(WireException::class)
    public override suspend fun `activeWalletFilename`(): kotlin.String? {
        // Uses the rust_buffer future family. FfiConverterOptionalString lifts the buffer to a
        // nullable String, and null is the documented result when no wallet is loaded.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_active_wallet_filename(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterOptionalString.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Add a friend from their invite.
     */
    @Throws(WireException::class)
    public override suspend fun `addFriend`(`invite`: kotlin.String): FriendInfo {
        // The invite string goes in. The returned buffer is decoded into a single FriendInfo by
        // FfiConverterTypeFriendInfo.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_add_friend(it,
                FfiConverterString.lower(`invite`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeFriendInfo.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Current chain source configuration.
     */
    @Throws(WireException::class)
    public override fun `chainSource`(): ChainConfig {
        // Synchronous: no future is created, so the native function runs on the calling thread and
        // blocks it until it returns. The result is lifted into ChainConfig only if no error was
        // thrown first.
        return FfiConverterTypeChainConfig.lift(
    callWithHandle {
    // uniffiRustCallWithError supplies the status slot as _status. It throws WireException when
    // that status reports an error, which is why @Throws is declared even though the method is not
    // suspending.
    uniffiRustCallWithError(WireException) { _status ->
    UniffiLib.uniffi_onionwire_sdk_fn_method_wire_chain_source(it,  _status)
}
})
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Create a new wallet protected by `password`.
     */
    @Throws(WireException::class)
    public override suspend fun `createWallet`(`password`: kotlin.String): kotlin.String {
        // Unlike importWallet, this returns a value, so it switches to the rust_buffer future
        // functions and lifts the result with FfiConverterString.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_create_wallet(it,
                FfiConverterString.lower(`password`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Short fingerprint suitable for out-of-band verification.
     */
    @Throws(WireException::class)
    public override suspend fun `fingerprint`(): kotlin.String {
        // The handle is the only argument, and the result buffer is lifted to a String.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_fingerprint(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Run one retry cycle over pending tasks.
     */
    @Throws(WireException::class)
    public override suspend fun `flush`(): FlushOutcome {
        // One call performs one native cycle and reports it as a FlushOutcome. Nothing here loops,
        // so a caller that wants further cycles calls flush again.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_flush(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeFlushOutcome.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * List friends.
     */
    @Throws(WireException::class)
    public override suspend fun `friends`(): List<FriendInfo> {
        // FfiConverterSequenceTypeFriendInfo decodes the whole list from one buffer, so an empty
        // list is a normal return value.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_friends(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterSequenceTypeFriendInfo.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Return this wire's contact invite.
     */
    @Throws(WireException::class)
    public override suspend fun `invite`(): kotlin.String {
        // The handle is the only argument, and the result is lifted with FfiConverterString, the
        // same as fingerprint and onion.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_invite(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Chat messages stored for a friend.
     */
    @Throws(WireException::class)
    public override suspend fun `messages`(`pubkeyHex`: kotlin.String): List<ChatMessage> {
        // pubkeyHex selects the friend, in the same string form used by outbox, send, setPetname
        // and pushSelfProfile. The buffer is decoded into a list of ChatMessage.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_messages(it,
                FfiConverterString.lower(`pubkeyHex`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterSequenceTypeChatMessage.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Return this wire's onion address.
     */
    @Throws(WireException::class)
    public override suspend fun `onion`(): kotlin.String {
        // The onion address comes back as a String buffer. rotateOnion is the method that changes
        // the identity behind it.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_onion(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * List in-flight outbox rows for a friend.
     */
    @Throws(WireException::class)
    public override suspend fun `outbox`(`pubkeyHex`: kotlin.String): List<OutboxRow> {
        // The result is decoded with FfiConverterSequenceTypeOutboxRow and may be empty.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_outbox(it,
                FfiConverterString.lower(`pubkeyHex`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterSequenceTypeOutboxRow.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Push my profile to a friend.
     */
    @Throws(WireException::class)
    public override suspend fun `pushSelfProfile`(`pubkeyHex`: kotlin.String) {
        // Void future: a normal return means only that the native call finished without an error
        // status.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_push_self_profile(it,
                FfiConverterString.lower(`pubkeyHex`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Rotate the onion service identity.
     */
    @Throws(WireException::class)
    public override suspend fun `rotateOnion`(): RotateOutcome {
        // The outcome of the rotation comes back as a RotateOutcome value, while failures still
        // arrive as WireException.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_rotate_onion(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeRotateOutcome.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Read my local profile.
     */
    @Throws(WireException::class)
    public override suspend fun `selfProfile`(): SelfProfile {
        // Reads the profile that setSelfProfile writes. It is decoded with
        // FfiConverterTypeSelfProfile.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_self_profile(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeSelfProfile.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Send a message to a friend.
     */
    @Throws(WireException::class)
    public override suspend fun `send`(`pubkeyHex`: kotlin.String, `body`: kotlin.String): SendState {
        // Returns a SendState rather than Unit, so the caller receives the state the native call
        // reports for the message.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_send(it,
                FfiConverterString.lower(`pubkeyHex`),FfiConverterString.lower(`body`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeSendState.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Send an invoice to a friend. `amountXmr` is a decimal string.
     */
    @Throws(WireException::class)
    public override suspend fun `sendInvoice`(`pubkeyHex`: kotlin.String, `amountXmr`: kotlin.String, `memo`: kotlin.String) {
        // amountXmr, memo and pubkeyHex are passed as strings without any parsing or validation on
        // the Kotlin side. Any check of the amount happens only in the native call.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_send_invoice(it,
                FfiConverterString.lower(`pubkeyHex`),FfiConverterString.lower(`amountXmr`),FfiConverterString.lower(`memo`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Send a tip notice to a friend.
     */
    @Throws(WireException::class)
    public override suspend fun `sendTip`(`pubkeyHex`: kotlin.String, `amountXmr`: kotlin.String, `memo`: kotlin.String) {
        // Same arguments and flow as sendInvoice, but it calls the tip function.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_send_tip(it,
                FfiConverterString.lower(`pubkeyHex`),FfiConverterString.lower(`amountXmr`),FfiConverterString.lower(`memo`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Change the chain source.
     */
    @Throws(WireException::class)
    public override fun `setChainSource`(`config`: ChainConfig) {
        // Synchronous like chainSource. config is lowered inside the status lambda, after the
        // counter has been raised and the handle cloned.
        return callWithHandle {
    uniffiRustCallWithError(WireException) { _status ->
    UniffiLib.uniffi_onionwire_sdk_fn_method_wire_set_chain_source(it, FfiConverterTypeChainConfig.lower(`config`),  _status)
}
}
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Set or clear a petname for a friend.
     */
    @Throws(WireException::class)
    public override suspend fun `setPetname`(`pubkeyHex`: kotlin.String, `petname`: kotlin.String?) {
        return uniffiRustCallAsync(
        callWithHandle {
            // A null petname is lowered by FfiConverterOptionalString as an absent value, which
            // the doc comment describes as clearing it.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_set_petname(it,
                FfiConverterString.lower(`pubkeyHex`),FfiConverterOptionalString.lower(`petname`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Write my local profile (display name / bio / XMR address).
     */
    @Throws(WireException::class)
    public override suspend fun `setSelfProfile`(`displayName`: kotlin.String, `bio`: kotlin.String, `xmrAddr`: kotlin.String) {
        return uniffiRustCallAsync(
        callWithHandle {
            // There is no partial form: each call passes all three strings, in the order
            // displayName, bio, xmrAddr.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_set_self_profile(it,
                FfiConverterString.lower(`displayName`),FfiConverterString.lower(`bio`),FfiConverterString.lower(`xmrAddr`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Shut this wire down.
     */
    @Throws(WireException::class)
    public override suspend fun `shutdown`() {
        // This goes through the handle like any other call and does not touch wasDestroyed or
        // callCounter. The Kotlin object keeps its claim until destroy or close is called.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_shutdown(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Sign an invoice with the loaded wallet.
     */
    @Throws(WireException::class)
    public override suspend fun `signInvoice`(`amountAtomic`: kotlin.String, `address`: kotlin.String, `memo`: kotlin.String): Invoice {
        // amountAtomic is a string, unlike the amountXmr that sendInvoice takes. The signed result
        // is decoded into an Invoice.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_sign_invoice(it,
                FfiConverterString.lower(`amountAtomic`),FfiConverterString.lower(`address`),FfiConverterString.lower(`memo`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeInvoice.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Sign a receipt for a transaction.
     */
    @Throws(WireException::class)
    public override suspend fun `signReceipt`(`txid`: kotlin.String, `amountAtomic`: kotlin.String, `address`: kotlin.String): Receipt {
        // txid, amountAtomic and address are lowered in that order, and the result is decoded into
        // a Receipt.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_sign_receipt(it,
                FfiConverterString.lower(`txid`),FfiConverterString.lower(`amountAtomic`),FfiConverterString.lower(`address`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeReceipt.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Sign a tip for a transaction.
     */
    @Throws(WireException::class)
    public override suspend fun `signTip`(`txid`: kotlin.String, `amountAtomic`: kotlin.String, `address`: kotlin.String, `memo`: kotlin.String): Tip {
        // Takes the same three values as signReceipt plus memo, for four positional strings. The
        // result is decoded into a Tip.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_sign_tip(it,
                FfiConverterString.lower(`txid`),FfiConverterString.lower(`amountAtomic`),FfiConverterString.lower(`address`),FfiConverterString.lower(`memo`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeTip.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Spend authority warning text for the host UI.
     */
    public override fun `spendAuthorityWarning`(): kotlin.String {
        return FfiConverterString.lift(
    callWithHandle {
    // Synchronous, and it uses uniffiRustCall with no error type. That matches the missing
    // @Throws: no WireException is mapped for this call.
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_onionwire_sdk_fn_method_wire_spend_authority_warning(it,  _status)
}
})
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Start the wallet child.
     */
    @Throws(WireException::class)
    public override suspend fun `startWalletChild`(): WalletChildStatus {
        return uniffiRustCallAsync(
        callWithHandle {
            // Starts through a future and returns the resulting WalletChildStatus, the same type
            // that walletChildRefresh and walletStatus return.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_start_wallet_child(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeWalletChildStatus.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Stop the wallet child.
     */
    @Throws(WireException::class)
    public override fun `stopWalletChild`() {
        // Synchronous and returns nothing. Errors are mapped to WireException through
        // uniffiRustCallWithError.
        return callWithHandle {
    uniffiRustCallWithError(WireException) { _status ->
    UniffiLib.uniffi_onionwire_sdk_fn_method_wire_stop_wallet_child(it,  _status)
}
}
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Snapshot of the Tor state.
     */
    public override fun `torState`(): TorState {
        return FfiConverterTypeTorState.lift(
    callWithHandle {
    // Synchronous snapshot read without awaiting a future. Like spendAuthorityWarning, it maps no
    // WireException.
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_onionwire_sdk_fn_method_wire_tor_state(it,  _status)
}
})
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Library version.
     */
    public override suspend fun `version`(): kotlin.String {
        // UniffiNullRustCallStatusErrorHandler takes the place of WireException.ErrorHandler here,
        // matching the absence of @Throws on this method.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_version(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        UniffiNullRustCallStatusErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Balance of the loaded wallet, as a string.
     */
    public override suspend fun `walletBalance`(): kotlin.String {
        // The balance comes back as a String, not a number, and this method also uses the null
        // error handler instead of WireException.ErrorHandler.
        return uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallet_balance(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        UniffiNullRustCallStatusErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Refresh the wallet child and return its status.
     */
    @Throws(WireException::class)
    public override suspend fun `walletChildRefresh`(): WalletChildStatus {
        return uniffiRustCallAsync(
        callWithHandle {
            // Async counterpart of walletStatus that goes through a refresh first. Both return
            // WalletChildStatus.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallet_child_refresh(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeWalletChildStatus.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Keys of the loaded wallet.
     */
    @Throws(WireException::class)
    public override suspend fun `walletKeys`(): WalletKeys {
        return uniffiRustCallAsync(
        callWithHandle {
            // Decoded with FfiConverterTypeWalletKeys. The result is a plain Kotlin value with no
            // handle of its own.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallet_keys(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeWalletKeys.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Receive address of the loaded wallet.
     */
    @Throws(WireException::class)
    public override suspend fun `walletReceiveAddress`(): kotlin.String {
        return uniffiRustCallAsync(
        callWithHandle {
            // Returns the address as a String lifted from the result buffer.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallet_receive_address(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Up to `cap` recent transfers of the loaded wallet.
     */
    @Throws(WireException::class)
    public override suspend fun `walletRecentTransfers`(
        `cap`: kotlin.UInt
    ): List<TransferRow> {
        return uniffiRustCallAsync(
        callWithHandle {
            // cap is lowered through FfiConverterUInt, so any value from 0 to 4294967295 is
            // accepted on this side. The doc comment bounds the returned list to at most cap rows.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallet_recent_transfers(it,
                FfiConverterUInt.lower(`cap`),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterSequenceTypeTransferRow.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Wallet seed for the backup UI.
     */
    @Throws(WireException::class)
    public override suspend fun `walletSeed`(): kotlin.String {
        return uniffiRustCallAsync(
        callWithHandle {
            // The seed is returned as an ordinary Kotlin String.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallet_seed(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Return the host-facing wallet child status.
     */
    @Throws(WireException::class)
    public override fun `walletStatus`(): WalletChildStatus {
        // Synchronous, unlike startWalletChild and walletChildRefresh. It reads the status without
        // awaiting a future.
        return FfiConverterTypeWalletChildStatus.lift(
    callWithHandle {
    uniffiRustCallWithError(WireException) { _status ->
    UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallet_status(it,  _status)
}
})
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * List wallets.
     */
    @Throws(WireException::class)
    public override suspend fun `wallets`(): List<WalletRow> {
        return uniffiRustCallAsync(
        callWithHandle {
            // Decoded with FfiConverterSequenceTypeWalletRow, and an empty list is a valid result.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wallets(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterSequenceTypeWalletRow.lift(it) },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    
    @Suppress("UNUSED_PARAMETER")
    /**
     * Wipe all stored chat messages.
     */
    @Throws(WireException::class)
    public override suspend fun `wipeMessages`() {
        return uniffiRustCallAsync(
        callWithHandle {
            // Void future with no arguments besides the handle. The doc comment describes the
            // effect as covering all stored chat messages, not those of one friend.
            UniffiLib.uniffi_onionwire_sdk_fn_method_wire_wipe_messages(it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        WireException.ErrorHandler,
        ) 
    }
    

    
    /**
     * Throws [InternalException] if the FFI call fails.
     */
    public fun uniffiCloneHandle(): Long {
        // A NoHandle object has nothing to clone, so every operation method called on it ends
        // here.
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        // Each method call gets its own handle from this clone. The stored handle is passed only
        // to the clone and free functions.
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_clone_wire(handle, status)
        }
    }

    public companion object {
        
    }

    // Becomes true as soon as destroy has run once, even while calls are still in flight and the
    // handle has not yet been freed.
    public val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()

    // Gives up the object's own claim of 1 on callCounter. If no call is running, the count drops
    // to 0 and cleanup runs now. Otherwise, the last call to leave callWithHandle runs it. New
    // calls are refused once the counter is 0.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // cleanable is null for NoHandle objects, so this does nothing for them.
                cleanable?.clean()
            }
        }

    }

    // close and destroy share the one-shot guard in wasDestroyed. Calling both, or either one
    // twice, gives up the object's claim only once.
    @Synchronized
    public override fun close() {
        this.destroy()
    }

    // Brackets every native call with a counter claim, so the stored handle cannot be freed
    // between cloning it and running block. The claim is returned whether block returns or throws.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // Reads the counter fresh on each retry, because another thread may have changed it
            // since the failed compare-and-set.
            val c = this.callCounter.get()
            // 0 means destroy ran and every claim was returned, so the handle may already be freed
            // and no new claim may be taken.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses at Long.MAX_VALUE so that c + 1 can never wrap to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The clone is taken after the claim is held. If uniffiCloneHandle throws, as it does
            // for handle 0, the finally block still returns the claim.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only when destroy has already run and this was the last call still in
                // flight.
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Run through the cleanable, either by clean() from destroy or callWithHandle, or by
         * UniffiLib.CLEANER itself.
         */
        override fun run() {
            // Only the NoHandle constructor stores 0, and that constructor registers no action.
            // This check is therefore a guard for a zero handle passed to the other constructor.
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            // Frees the stored handle, not a clone. Per-call clones are created by
            // uniffiCloneHandle and handed to the UniffiLib method functions.
            uniffiRustCall() { status ->
                UniffiLib.uniffi_onionwire_sdk_fn_free_wire(handle, status)
            }
        }
    }
}
