/*
 * Content-type function that assigns every item the same null type.
 */
package com.pridaza.onionwire.ui

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
