package com.pridaza.onionwire.ui

/** Kind of payment: invoice or tip. */
private enum class PayKind { Invoice, Tip }
