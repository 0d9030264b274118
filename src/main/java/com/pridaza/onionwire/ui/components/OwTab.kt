/*
 * Defines the three main tabs, each pairing a display label with a drawable resource for its icon.
 */
package com.pridaza.onionwire.ui.components

import androidx.annotation.DrawableRes
import com.pridaza.onionwire.R

/** The main tabs. */
enum class OwTab(val label: String, @DrawableRes val icon: Int) {
    Chats("Chats", R.drawable.ic_ow_chat),
    Wallet("Wallet", R.drawable.ic_ow_wallet),
    Settings("Settings", R.drawable.ic_ow_sliders),
}
