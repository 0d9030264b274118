/*
 * Bridges Kotlin callers to a native library. Each public function lowers its arguments into FFI
 * form and calls the matching native entry with a fresh UniffiRustCallStatus. It then checks that
 * status and lifts the result back into Kotlin types. Synchronous calls go through
 * uniffiRustCallWithError, which throws a typed exception through an error handler, or an
 * InternalException for panics and unknown codes. The suspend function openWire instead drives a
 * native future by repeated polling, parking its coroutine continuation in
 * uniffiContinuationHandleMap between polls. The trait-interface helpers serve the opposite
 * direction, recording Kotlin failures in a status rather than throwing them.
 */
package uniffi.onionwire_sdk

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds the continuations of suspended async calls. The Long handle returned by insert is passed
 * to the native poll function as callback data, so the continuation callback can find the
 * coroutine waiting on that poll and resume it with the poll result byte.
 */
val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

/**
 * Values of UniffiRustCallStatus.code. The trait-interface helpers below write 1 when an exception
 * of the declared error type is lowered into the buffer, and 2 for any other exception, with its
 * stack trace as a string.
 */
const val UNIFFI_CALL_SUCCESS = 0.toByte()
const val UNIFFI_CALL_ERROR = 1.toByte()
const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

internal const val UNIFFI_HANDLEMAP_INITIAL = 1L
internal const val UNIFFI_HANDLEMAP_DELTA = 2L

/**
 * Results delivered to a waiting continuation. Only READY ends the polling loop in
 * uniffiRustCallAsync; any other byte, such as WAKE, causes the future to be polled again.
 */
const val UNIFFI_RUST_FUTURE_POLL_READY = 0.toByte()
const val UNIFFI_RUST_FUTURE_POLL_WAKE = 1.toByte()

/**
 * Creates a fresh status, lets the callback pass it to the native function, and only then inspects
 * it. If the status reports a failure, uniffiCheckCallStatus throws and the value the callback
 * produced is discarded, so callers receive either a checked result or an exception, never both.
 */
@Suppress("UNUSED_PARAMETER")
internal inline fun <U, E: Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    return UniffiRustCallStatus().let { status ->
        val returnValue = callback(status)
        uniffiCheckCallStatus(errorHandler, status)
        returnValue
    }
}

/**
 * Checks the outcome in a fixed order: success, then declared error, then panic, then any other
 * code. Only the declared-error branch uses the caller's handler; the other failures always become
 * InternalException.
 */
internal fun<E: Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        // The handler turns the error buffer into the caller's exception type E. The exception is
        // thrown here, so uniffiRustCallWithError never returns a value for a failed call.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // A panic may carry its message in the error buffer
        if (status.error_buf.len > 0) {
            // For example, a panic with a non-empty buffer yields an InternalException carrying
            // the lifted text, while a zero-length buffer falls through to the fixed "Rust panic"
            // message.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        // Reached for any code that is neither success, error nor panic, and the raw code is
        // included in the message.
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

/**
 * Used for native functions that declare no error type. It supplies
 * UniffiNullRustCallStatusErrorHandler, so only the panic and unknown-code paths of
 * uniffiCheckCallStatus give a meaningful exception.
 */
internal inline fun<T> uniffiRustCall(callback: (UniffiRustCallStatus) -> T): T {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

/**
 * Runs a Kotlin implementation on behalf of a native caller and reports the outcome through
 * callStatus instead of throwing. writeReturn runs only if makeCall returns normally. Only
 * Exception is caught, so other Throwables still propagate to the caller.
 */
internal fun<T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        // If even rendering the stack trace fails, an empty string is sent, so the status still
        // carries code 2 and a valid buffer.
        val buffer = try {
            e.stackTraceToString()
        } catch (_: Throwable) {
            ""
        }
        
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(buffer)

    }
}

/**
 * Inline and reified so the runtime check e is E can tell declared errors from all other
 * exceptions. For example, with E set to an error type of the API, an exception of that type gets
 * code 1 and lowerError's buffer, while an IllegalStateException gets code 2 and its stack trace.
 */
internal inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue,
) {
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            val buffer = try {
                e.stackTraceToString()
            } catch (_: Throwable) {
                ""
            }
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(buffer)
        }
    }
}
/**
 * Chooses the native library name for a component. A system property named
 * uniffi.component.<componentName>.libraryOverride wins when set; otherwise the fixed name is
 * returned, whatever componentName is.
 */
@Synchronized
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "onionwire_sdk"
}

/**
 * Compares the contract version these bindings expect with the one the loaded library reports. Any
 * mismatch throws before a call can pass data in a layout the library does not use.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Contract version these bindings were generated for
    val bindingsContractVersion = 30
    // Contract version reported by the native library
    val scaffoldingContractVersion = lib.ffi_onionwire_sdk_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Each native export reports a checksum, and each is compared with the value these bindings
 * expect. The first mismatch throws, so a library whose functions or Wire methods differ in
 * signature is rejected as a whole.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    if (lib.uniffi_onionwire_sdk_checksum_func_atomic_to_xmr_str() != 63022.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_check_address() != 48809.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_decode_invite() != 18694.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_decode_invoice() != 5097.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_decode_receipt() != 58411.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_decode_tip() != 62717.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_encode_invoice() != 53089.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_encode_receipt() != 35632.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_encode_tip() != 3001.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_open_wire() != 38663.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_outbox_max_attempts() != 24749.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_verify_invoice() != 35498.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_verify_receipt() != 23345.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_verify_tip() != 493.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_func_xmr_to_atomic() != 65098.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // From here the checks cover the methods of the Wire object rather than the free functions.
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_active_wallet_filename() != 51308.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_add_friend() != 18049.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_chain_source() != 1344.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_create_wallet() != 58842.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_fingerprint() != 21464.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_flush() != 47669.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_friends() != 14735.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_import_wallet() != 57522.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_import_wallet_with_offset() != 45941.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_invite() != 19141.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_messages() != 39607.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_onion() != 61339.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_open_wallet() != 51300.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_open_wallet_with_passphrase() != 47234.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_outbox() != 43417.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_push_self_profile() != 5941.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_rotate_onion() != 59449.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_self_profile() != 11606.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_send() != 65091.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_send_invoice() != 53850.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_send_tip() != 23474.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_set_chain_source() != 21699.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_set_petname() != 62407.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_set_self_profile() != 18906.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_shutdown() != 8457.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_sign_invoice() != 12773.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_sign_receipt() != 766.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_sign_tip() != 51938.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_spend_authority_warning() != 30332.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_start_wallet_child() != 45255.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_stop_wallet_child() != 38663.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_tor_state() != 41406.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_version() != 10329.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallet_balance() != 39333.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallet_child_refresh() != 45769.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallet_keys() != 23126.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallet_receive_address() != 10633.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallet_recent_transfers() != 60607.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallet_seed() != 30388.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallet_status() != 63706.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wallets() != 41017.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_onionwire_sdk_checksum_method_wire_wipe_messages() != 33663.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Referencing the two objects forces Kotlin to initialize them on first access, which loads the
 * library and runs their setup. Nothing is done with the values themselves.
 */
fun uniffiEnsureInitialized() {
    // Make sure we have the correct lib loaded
    IntegrityCheckingUniffiLib
    UniffiLib
}

/**
 * Drives one native future from start to finish. It polls until the future reports READY, then
 * completes it once to get the raw result and status, and finally lifts that result. The future
 * handle is owned by this call and is freed exactly once, in the finally block.
 */
internal suspend fun <T, F, E: Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
): T {
    try {
        // Poll until the Rust future reports it is ready
        do {
            // Registers the continuation under a new handle and hands that handle to pollFunc. The
            // coroutine stays suspended until the native side invokes the continuation callback
            // with a poll result byte.
            val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                pollFunc(
                    rustFuture,
                    uniffiRustFutureContinuationCallbackImpl,
                    uniffiContinuationHandleMap.insert(continuation)
                )
            }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)

        // Complete is called only after a READY poll. Its status is checked with the caller's
        // error handler, so a failed future throws E here, and liftFunc runs only on success.
        return liftFunc(
            uniffiRustCallWithError(errorHandler) { status -> completeFunc(rustFuture, status) }
        )
    } finally {
        // Runs on success, on thrown errors and on coroutine cancellation alike, so the native
        // future is always released, and its handle must not be used afterwards.
        freeFunc(rustFuture)
    }
}

/**
 * Runs block and then destroys the receiver even if block throws. A null receiver skips destroy.
 * Failures during destroy are swallowed, so the caller sees the block's result or the block's own
 * exception.
 */
inline fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        block(this)
    } finally {
        try {
            this?.destroy()
        } catch (_: Throwable) {
            // Errors while releasing the object are ignored
        }
    }

/**
 * Makes UniffiCleaner.create return the JNA-based cleaner implementation.
 */
internal fun UniffiCleaner.Companion.create(): UniffiCleaner = UniffiJnaCleaner()

/**
 * Takes and returns a String. No error type is declared, so failure can only surface through the
 * panic or unknown-code paths as InternalException.
 */
fun atomicToXmrStr(amountAtomic: String): String {
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_atomic_to_xmr_str(FfiConverterString.lower(amountAtomic), status)
        }
    )
}

/**
 * Returns nothing on success. Rejection is reported only by throwing WireException, which is
 * lifted from the error buffer by WireException.ErrorHandler.
 */
@Throws(WireException::class)
fun checkAddress(address: String) {
    uniffiRustCallWithError(WireException.ErrorHandler) { status ->
        UniffiLib.uniffi_onionwire_sdk_fn_func_check_address(FfiConverterString.lower(address), status)
    }
}

/**
 * Either returns a lifted InviteInfo or throws WireException. There is no null result.
 */
@Throws(WireException::class)
fun decodeInvite(invite: String): InviteInfo {
    return FfiConverterTypeInviteInfo.lift(
        uniffiRustCallWithError(WireException.ErrorHandler) { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_decode_invite(FfiConverterString.lower(invite), status)
        }
    )
}

/**
 * Declares no error type and returns an optional value. A null comes from the native result lifted
 * through FfiConverterOptionalTypeInvoice, not from an exception.
 */
fun decodeInvoice(frame: ByteArray): Invoice? {
    return FfiConverterOptionalTypeInvoice.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_decode_invoice(FfiConverterByteArray.lower(frame), status)
        }
    )
}

/**
 * Same pattern as decodeInvoice. The byte frame is lowered, and the optional native result is
 * lifted to Receipt or null.
 */
fun decodeReceipt(frame: ByteArray): Receipt? {
    return FfiConverterOptionalTypeReceipt.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_decode_receipt(FfiConverterByteArray.lower(frame), status)
        }
    )
}

/**
 * Same pattern as decodeInvoice, lifting to Tip or null.
 */
fun decodeTip(frame: ByteArray): Tip? {
    return FfiConverterOptionalTypeTip.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_decode_tip(FfiConverterByteArray.lower(frame), status)
        }
    )
}

/**
 * Lowers the Invoice record and lifts the native byte buffer into a ByteArray. The output is the
 * kind of frame that decodeInvoice accepts as input.
 */
fun encodeInvoice(invoice: Invoice): ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_encode_invoice(FfiConverterTypeInvoice.lower(invoice), status)
        }
    )
}

/**
 * Same pattern as encodeInvoice, for a Receipt.
 */
fun encodeReceipt(receipt: Receipt): ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_encode_receipt(FfiConverterTypeReceipt.lower(receipt), status)
        }
    )
}

/**
 * Same pattern as encodeInvoice, for a Tip.
 */
fun encodeTip(tip: Tip): ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_encode_tip(FfiConverterTypeTip.lower(tip), status)
        }
    )
}

/**
 * The native call only creates a future. The u64 poll, complete and free functions are used
 * because the completed value is a 64-bit handle, which FfiConverterTypeWire.lift turns into a
 * Wire. Failures raised while completing come out as WireException, and the future is freed
 * whether opening succeeds or fails.
 */
@Throws(WireException::class)
suspend fun openWire(home: String, passphrase: String): Wire {
    return uniffiRustCallAsync(
        UniffiLib.uniffi_onionwire_sdk_fn_func_open_wire(FfiConverterString.lower(home), FfiConverterString.lower(passphrase)),
        { future, callback, callbackData -> UniffiLib.ffi_onionwire_sdk_rust_future_poll_u64(future, callback, callbackData) },
        { future, status -> UniffiLib.ffi_onionwire_sdk_rust_future_complete_u64(future, status) },
        { future -> UniffiLib.ffi_onionwire_sdk_rust_future_free_u64(future) },
        { handle -> FfiConverterTypeWire.lift(handle) },
        WireException.ErrorHandler,
    )
}

/**
 * Takes no arguments and lifts the native unsigned 32-bit result into UInt.
 */
fun outboxMaxAttempts(): UInt {
    return FfiConverterUInt.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_outbox_max_attempts(status)
        }
    )
}

/**
 * Both arguments are lowered and the native Boolean is lifted. No error type is declared, so a
 * verification that does not hold is reported as false rather than as an exception.
 */
fun verifyInvoice(pubkeyHex: String, invoice: Invoice): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_verify_invoice(FfiConverterString.lower(pubkeyHex), FfiConverterTypeInvoice.lower(invoice), status)
        }
    )
}

/**
 * Same pattern as verifyInvoice, checking a Receipt against the hex key.
 */
fun verifyReceipt(pubkeyHex: String, receipt: Receipt): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_verify_receipt(FfiConverterString.lower(pubkeyHex), FfiConverterTypeReceipt.lower(receipt), status)
        }
    )
}

/**
 * Same pattern as verifyInvoice, checking a Tip against the hex key.
 */
fun verifyTip(pubkeyHex: String, tip: Tip): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_verify_tip(FfiConverterString.lower(pubkeyHex), FfiConverterTypeTip.lower(tip), status)
        }
    )
}

/**
 * Unlike atomicToXmrStr, this declares WireException, so input the native side refuses is reported
 * as a thrown WireException instead of a returned String.
 */
@Throws(WireException::class)
fun xmrToAtomic(amountXmr: String): String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(WireException.ErrorHandler) { status ->
            UniffiLib.uniffi_onionwire_sdk_fn_func_xmr_to_atomic(FfiConverterString.lower(amountXmr), status)
        }
    )
}
