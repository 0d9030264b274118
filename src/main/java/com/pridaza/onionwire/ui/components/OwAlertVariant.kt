package com.pridaza.onionwire.ui.components

/** Alert banner variants. */
enum class OwAlertVariant { Warning, Error, Info }
