package com.pridaza.onionwire.ui.components

/** Button variants. */
enum class OwButtonVariant { Primary, Secondary, Outline, Destructive }
