package com.pridaza.onionwire.ui

/** Kind of payment: invoice or tip. */
enum class PayKind { Invoice, Tip }
