package com.pridaza.onionwire.ui

import uniffi.onionwire_sdk.WalletChildStatus

/** The wallet-child status fields the status texts and gates read. */
typealias WalletChildInput = WalletChildStatus
