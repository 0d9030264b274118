package com.pridaza.onionwire.ui

/**
 * Where a wallet's keys came from on this device.
 */
enum class WalletKeyOrigin {
    /** The wallet was created on this device. */
    Created,
    /** The wallet was imported. */
    Imported,
}
