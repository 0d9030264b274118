/*
 * Distinguishes the two setup paths, create and import.
 */
package com.pridaza.onionwire.ui

enum class SetupKind { Create, Import }
