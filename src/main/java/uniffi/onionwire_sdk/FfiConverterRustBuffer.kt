/*
 * Makes a converter travel as a RustBuffer. Lift and lower delegate to liftFromRustBuffer and
 * lowerIntoRustBuffer, and the byte layout is left to each implementer's read and write.
 */
package uniffi.onionwire_sdk

interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): KotlinType {
        return liftFromRustBuffer(value)
    }
    override fun lower(value: KotlinType): RustBuffer.ByValue {
        return lowerIntoRustBuffer(value)
    }
}
