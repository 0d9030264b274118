/*
 * Binds a set of native functions that take no arguments, and checks the loaded library before
 * anything else uses it. The first time the object is accessed, its init block registers every
 * external declaration against the native library found for the component name. It then passes the
 * object to a contract-version check and a checksum check. Each checksum function returns a 16-bit
 * value that its name ties to one exported free function or one method of the wire object; the
 * contract-version function returns a 32-bit value. Because all this runs inside init, any
 * exception from loading or checking comes out of that first access.
 */
package uniffi.onionwire_sdk

import com.sun.jna.Native

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal object IntegrityCheckingUniffiLib {
    /**
     * Kotlin runs this block once, when the object is first accessed, so the three steps below
     * happen lazily and in this order.
     */
    init {
        // JNA's Native.register binds each external function of this class to the symbol of the
        // same name in the library found by findLibraryName. It must run first, because the calls
        // below depend on these externals being bound.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "onionwire_sdk"))
        // Receives this object, whose contract-version external at the end of the class is
        // callable only once registration above has succeeded.
        uniffiCheckContractApiVersion(this)
        // Receives this object so the checksum externals declared below are reachable, and runs
        // only after the contract-version check returns.
        uniffiCheckApiChecksums(this)
    }

    /**
     * The externals from here take no arguments and return a Short. Their names must match the
     * exported symbols exactly, because registration binds by name.
     */
    external fun uniffi_onionwire_sdk_checksum_func_atomic_to_xmr_str(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_check_address(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_decode_invite(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_decode_invoice(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_decode_receipt(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_decode_tip(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_encode_invoice(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_encode_receipt(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_encode_tip(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_open_wire(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_outbox_max_attempts(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_verify_invoice(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_verify_receipt(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_verify_tip(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_func_xmr_to_atomic(
    ): Short

    /**
     * From here on, each checksum name refers to a method of the wire object rather than to a free
     * function.
     */
    external fun uniffi_onionwire_sdk_checksum_method_wire_active_wallet_filename(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_add_friend(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_chain_source(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_create_wallet(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_fingerprint(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_flush(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_friends(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_import_wallet(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_import_wallet_with_offset(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_invite(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_messages(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_onion(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_open_wallet(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_open_wallet_with_passphrase(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_outbox(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_push_self_profile(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_rotate_onion(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_self_profile(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_send(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_send_invoice(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_send_tip(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_set_chain_source(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_set_petname(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_set_self_profile(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_shutdown(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_sign_invoice(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_sign_receipt(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_sign_tip(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_spend_authority_warning(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_start_wallet_child(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_stop_wallet_child(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_tor_state(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_version(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_balance(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_child_refresh(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_keys(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_receive_address(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_recent_transfers(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_seed(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_status(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallets(
    ): Short

    external fun uniffi_onionwire_sdk_checksum_method_wire_wipe_messages(
    ): Short

    /**
     * Returns a 32-bit Int rather than a Short. It is registered like the others, so the
     * contract-version check can call it.
     */
    external fun ffi_onionwire_sdk_uniffi_contract_version(
    ): Int
}
