package com.pridaza.onionwire.crypto

/**
 * A stored secret cannot be read right now: the device is locked, the key is gone or invalidated,
 * or the blob does not authenticate. The message says which, fit to show the user.
 */
class SecretUnavailable(message: String, cause: Throwable? = null) : Exception(message, cause)
