package com.pridaza.onionwire.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/** Monospace text for keys, onions and invites; callers set the colour with `copy`. */
val monoStyle: TextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)
