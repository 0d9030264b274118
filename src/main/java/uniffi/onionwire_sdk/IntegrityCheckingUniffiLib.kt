package uniffi.onionwire_sdk

import com.sun.jna.Native

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal object IntegrityCheckingUniffiLib {
    /**
     * Runs once, on first access to this object; if it throws, the object cannot be used
     * afterwards.
     */
    init {
        // Binding must come first: the two checks below call the external functions it registers.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "onionwire_sdk"))
        // The contract version is checked before the per-function checksums.
        uniffiCheckContractApiVersion(this)
        // Each checksum below has its own name so that a single mismatched function or method can
        // be detected.
        uniffiCheckApiChecksums(this)
    }

    /**
     * JNA binds each external function by its name, so these names must match the library's
     * exported symbols exactly. Renaming one breaks registration for that function.
     */
    external fun uniffi_onionwire_sdk_checksum_func_atomic_to_xmr_str(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_check_address(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_decode_invite(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_decode_invoice(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_decode_receipt(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_decode_tip(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_encode_invoice(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_encode_receipt(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_encode_tip(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_open_wire(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_outbox_max_attempts(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_verify_invoice(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_verify_receipt(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_verify_tip(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_func_xmr_to_atomic(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_active_wallet_filename(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_add_friend(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_chain_source(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_create_wallet(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_fingerprint(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_flush(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_friends(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_import_wallet(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_import_wallet_with_offset(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_invite(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_messages(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_onion(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_open_wallet(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_open_wallet_with_passphrase(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_outbox(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_push_self_profile(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_rotate_onion(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_self_profile(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_send(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_send_invoice(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_send_tip(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_set_chain_source(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_set_petname(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_set_self_profile(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_shutdown(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_sign_invoice(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_sign_receipt(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_sign_tip(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_spend_authority_warning(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_start_wallet_child(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_stop_wallet_child(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_tor_state(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_version(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_balance(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_child_refresh(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_keys(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_receive_address(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_recent_transfers(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_seed(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallet_status(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wallets(
    ): Int

    external fun uniffi_onionwire_sdk_checksum_method_wire_wipe_messages(
    ): Int

    /**
     * Passed to the contract check through this object, alongside the checksum functions.
     */
    external fun ffi_onionwire_sdk_uniffi_contract_version(
    ): Int
}
