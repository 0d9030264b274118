package com.pridaza.onionwire.wallet

import java.io.File

/**
 * Finds the programs this build bundles. Android installs only `lib*.so` files from an APK, so they
 * ship under those names in the app's nativeLibraryDir.
 */
object WalletChildBinaries {

    /** The bundled paths; a file that is missing or not executable counts as not bundled. */
    fun resolve(nativeLibraryDir: String): WalletChildBinaryPaths = WalletChildBinaryPaths(
        walletRpc = executableOrNull(expectedPath(nativeLibraryDir, "libmonero_wallet_rpc.so")),
        arti = executableOrNull(expectedPath(nativeLibraryDir, "libarti.so")),
    )

    /** The absolute path [fileName] has in [nativeLibraryDir], whether or not it exists. */
    fun expectedPath(nativeLibraryDir: String, fileName: String): String =
        File(nativeLibraryDir, fileName).absolutePath

    private fun executableOrNull(path: String): String? =
        path.takeIf { with(File(it)) { isFile && canExecute() } }
}
