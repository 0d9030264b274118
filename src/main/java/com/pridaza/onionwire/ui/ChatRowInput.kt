package com.pridaza.onionwire.ui

/** Direction and delivery state of a chat row. */
data class ChatRowInput(val direction: String, val delivery: String?)
