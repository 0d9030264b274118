/*
 * JNA struct laid out as a length followed by a data pointer; ByValue passes it by value.
 */
package uniffi.onionwire_sdk

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("len", "data")
open class ForeignBytes:Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue: ForeignBytes(), Structure.ByValue
}
