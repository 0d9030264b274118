/*
 * Converts a ChatMessage to and from a ByteBuffer as its Long id, the direction and body strings,
 * and an optional delivery string, in that fixed order.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeChatMessage: FfiConverterRustBuffer<ChatMessage> {
    override fun read(buf: ByteBuffer): ChatMessage {
        // Fields are read positionally in the order write emits them; changing one side without
        // the other misaligns every following field.
        return ChatMessage(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ChatMessage) = (
            FfiConverterLong.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.direction) +
            FfiConverterString.allocationSize(value.body) +
            FfiConverterOptionalString.allocationSize(value.delivery)
    )

    override fun write(value: ChatMessage, buf: ByteBuffer) {
        FfiConverterLong.write(value.id, buf)
        FfiConverterString.write(value.direction, buf)
        FfiConverterString.write(value.body, buf)
        FfiConverterOptionalString.write(value.delivery, buf)
    }
}
