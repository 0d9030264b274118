/*
 * Declares the Kotlin side of the native onionwire_sdk library's C interface, bound through JNA
 * direct mapping when the object is first used. The functions come in groups: rust_future_* calls
 * that drive a pending native operation by its Long handle, rustbuffer_* calls that manage native
 * byte buffers, clone and free of a wire handle, free-standing fn_func_* functions, and
 * fn_method_wire_* calls that act on the native object behind a ptr handle. Arguments other than
 * plain numbers travel as RustBuffer.ByValue structs. A call that takes a UniffiRustCallStatus
 * receives it last, and JNA reads back the code and error buffer the native side wrote into it.
 */
package uniffi.onionwire_sdk

import com.sun.jna.Native

internal object UniffiLib {
    /**
     * Created on first access rather than when the object is declared, and Kotlin's default lazy
     * is synchronized, so concurrent first readers share one instance. Reading it still
     * initializes UniffiLib, so the native library must load before any cleaner exists.
     */
    internal val CLEANER: UniffiCleaner by lazy {
        UniffiCleaner.create()
    }

    // Binds the external functions below to the native library
    init {
        // Native.register maps each external fun by its exact name to an exported symbol, so
        // renaming one here breaks its binding. It runs once, in the object's initializer; if the
        // library cannot be loaded, the error surfaces on the first access to UniffiLib and later
        // accesses fail too.
        Native.register(UniffiLib::class.java, findLibraryName("onionwire_sdk"))
    }

    /**
     * Each cancel, complete, free and poll function has one variant per result type, and a future
     * handle belongs only with the variants for the type its operation yields. cancel asks the
     * pending operation behind the handle to stop and returns nothing.
     */
    external fun ffi_onionwire_sdk_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_cancel_void(`handle`: Long,
    ): Unit
    /**
     * complete reads the finished result of the operation, returned directly for numbers and as a
     * RustBuffer for everything else, and reports failure through uniffi_out_err rather than by
     * throwing. The void variant returns Unit, so the status is its only outcome.
     */
    external fun ffi_onionwire_sdk_rust_future_complete_f32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Float
    external fun ffi_onionwire_sdk_rust_future_complete_f64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun ffi_onionwire_sdk_rust_future_complete_i16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Short
    external fun ffi_onionwire_sdk_rust_future_complete_i32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_onionwire_sdk_rust_future_complete_i64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_onionwire_sdk_rust_future_complete_i8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun ffi_onionwire_sdk_rust_future_complete_rust_buffer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Unsigned results arrive in signed Kotlin types of their own width, u8 in Byte, u16 in Short,
     * u32 in Int and u64 in Long. Each keeps only the bit pattern, so values past the signed
     * maximum read as negative. For example, u32 4294967295 reads as -1.
     */
    external fun ffi_onionwire_sdk_rust_future_complete_u16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Short
    external fun ffi_onionwire_sdk_rust_future_complete_u32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_onionwire_sdk_rust_future_complete_u64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_onionwire_sdk_rust_future_complete_u8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun ffi_onionwire_sdk_rust_future_complete_void(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * free releases the native state behind a future handle; after it, the handle is no longer
     * valid for poll, complete or cancel.
     */
    external fun ffi_onionwire_sdk_rust_future_free_f32(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_f64(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_i16(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_i32(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_i64(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_i8(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_u16(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_u32(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_u64(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_u8(`handle`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * poll does not block: the native side later invokes callback with callbackData handed back
     * unchanged, which lets the Kotlin side match the call to the waiter that polled. It also
     * passes a pollResult byte telling whether the result is ready or another poll is needed.
     */
    external fun ffi_onionwire_sdk_rust_future_poll_f32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_f64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_i16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_i32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_i64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_i8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_rust_buffer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_u16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_u32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_u64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_u8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_onionwire_sdk_rust_future_poll_void(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    /**
     * Allocates a native buffer with room for size bytes; the caller then owns it and releases it
     * with rustbuffer_free.
     */
    external fun ffi_onionwire_sdk_rustbuffer_alloc(`size`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Releases a buffer passed by value; the struct copy the caller keeps still points at the
     * released memory, so it must not be reused.
     */
    external fun ffi_onionwire_sdk_rustbuffer_free(`buf`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Builds a native buffer from the bytes a ForeignBytes struct describes; the returned buffer
     * is the caller's to free later.
     */
    external fun ffi_onionwire_sdk_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Because buf is passed by value, the native side cannot update the caller's struct, so
     * growing it by additional bytes returns a new buffer value that the caller must use in place
     * of the old one.
     */
    external fun ffi_onionwire_sdk_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
    `additional`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a second handle to the same native wire object; each handle from open or clone is
     * released with free_wire once.
     */
    external fun uniffi_onionwire_sdk_fn_clone_wire(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_onionwire_sdk_fn_free_wire(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Each fn_func_* function takes its string or record arguments serialized in RustBuffers and
     * returns its result the same way, with errors written to uniffi_out_err.
     */
    external fun uniffi_onionwire_sdk_fn_func_atomic_to_xmr_str(`amountAtomic`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_func_check_address(`address`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_onionwire_sdk_fn_func_decode_invite(`invite`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_func_decode_invoice(`frame`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_func_decode_receipt(`frame`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_func_decode_tip(`frame`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_func_encode_invoice(`invoice`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_func_encode_receipt(`receipt`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_func_encode_tip(`tip`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Unlike the other free functions, open_wire takes no call status and returns a Long, the same
     * shape as the wire methods below, whose results and errors come through the rust_future_*
     * functions.
     */
    external fun uniffi_onionwire_sdk_fn_func_open_wire(`home`: RustBuffer.ByValue,
    `passphrase`: RustBuffer.ByValue,
    ): Long
    /**
     * Takes only the status and returns a plain Int, with no buffer to decode.
     */
    external fun uniffi_onionwire_sdk_fn_func_outbox_max_attempts(uniffi_out_err: UniffiRustCallStatus,
    ): Int
    /**
     * The verify_* functions return a single Byte rather than a buffer, with errors still reported
     * through uniffi_out_err.
     */
    external fun uniffi_onionwire_sdk_fn_func_verify_invoice(`pubkeyHex`: RustBuffer.ByValue,
    `invoice`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_onionwire_sdk_fn_func_verify_receipt(`pubkeyHex`: RustBuffer.ByValue,
    `receipt`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_onionwire_sdk_fn_func_verify_tip(`pubkeyHex`: RustBuffer.ByValue,
    `tip`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_onionwire_sdk_fn_func_xmr_to_atomic(`amountXmr`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Wire methods that return Long and take no call status start an operation and hand back its
     * future handle. The caller drives it through the rust_future_* functions of the matching
     * type, and errors arrive at complete. ptr must be a live wire handle, not one already passed
     * to free_wire.
     */
    external fun uniffi_onionwire_sdk_fn_method_wire_active_wallet_filename(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_add_friend(`ptr`: Long,
    `invite`: RustBuffer.ByValue,
    ): Long
    /**
     * chain_source, like set_chain_source, spend_authority_warning, stop_wallet_child, tor_state
     * and wallet_status, finishes within this call and reports failure through uniffi_out_err
     * instead of a future.
     */
    external fun uniffi_onionwire_sdk_fn_method_wire_chain_source(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_method_wire_create_wallet(`ptr`: Long,
    `password`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_fingerprint(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_flush(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_friends(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_import_wallet(`ptr`: Long,
    `password`: RustBuffer.ByValue,
    `seed`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_import_wallet_with_offset(`ptr`: Long,
    `password`: RustBuffer.ByValue,
    `seed`: RustBuffer.ByValue,
    `seedOffset`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_invite(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_messages(`ptr`: Long,
    `pubkeyHex`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_onion(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_open_wallet(`ptr`: Long,
    `filename`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_open_wallet_with_passphrase(`ptr`: Long,
    `filename`: RustBuffer.ByValue,
    `passphrase`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_outbox(`ptr`: Long,
    `pubkeyHex`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_push_self_profile(`ptr`: Long,
    `pubkeyHex`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_rotate_onion(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_self_profile(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_send(`ptr`: Long,
    `pubkeyHex`: RustBuffer.ByValue,
    `body`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_send_invoice(`ptr`: Long,
    `pubkeyHex`: RustBuffer.ByValue,
    `amountXmr`: RustBuffer.ByValue,
    `memo`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_send_tip(`ptr`: Long,
    `pubkeyHex`: RustBuffer.ByValue,
    `amountXmr`: RustBuffer.ByValue,
    `memo`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_set_chain_source(`ptr`: Long,
    `config`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_onionwire_sdk_fn_method_wire_set_petname(`ptr`: Long,
    `pubkeyHex`: RustBuffer.ByValue,
    `petname`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_set_self_profile(`ptr`: Long,
    `displayName`: RustBuffer.ByValue,
    `bio`: RustBuffer.ByValue,
    `xmrAddr`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_shutdown(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_sign_invoice(`ptr`: Long,
    `amountAtomic`: RustBuffer.ByValue,
    `address`: RustBuffer.ByValue,
    `memo`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_sign_receipt(`ptr`: Long,
    `txid`: RustBuffer.ByValue,
    `amountAtomic`: RustBuffer.ByValue,
    `address`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_sign_tip(`ptr`: Long,
    `txid`: RustBuffer.ByValue,
    `amountAtomic`: RustBuffer.ByValue,
    `address`: RustBuffer.ByValue,
    `memo`: RustBuffer.ByValue,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_spend_authority_warning(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_method_wire_start_wallet_child(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_stop_wallet_child(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_onionwire_sdk_fn_method_wire_tor_state(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_method_wire_version(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_wallet_balance(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_wallet_child_refresh(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_wallet_keys(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_wallet_receive_address(`ptr`: Long,
    ): Long
    /**
     * cap is the only wire-method argument besides ptr that is passed as a plain number rather
     * than inside a RustBuffer.
     */
    external fun uniffi_onionwire_sdk_fn_method_wire_wallet_recent_transfers(`ptr`: Long,
    `cap`: Int,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_wallet_seed(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_wallet_status(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_onionwire_sdk_fn_method_wire_wallets(`ptr`: Long,
    ): Long
    external fun uniffi_onionwire_sdk_fn_method_wire_wipe_messages(`ptr`: Long,
    ): Long
}
