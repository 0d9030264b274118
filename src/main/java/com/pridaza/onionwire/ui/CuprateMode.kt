package com.pridaza.onionwire.ui

/** Cuprate daemon modes. */
enum class CuprateMode { MainnetPruned, MainnetFull, Testnet }
