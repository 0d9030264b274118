/*
 * Serializes a list of chat messages as a 4-byte count followed by each message in order. Each
 * message is encoded by FfiConverterTypeChatMessage, and every read or write moves the shared
 * buffer forward.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterSequenceTypeChatMessage: FfiConverterRustBuffer<List<ChatMessage>> {
    override fun read(buf: ByteBuffer): List<ChatMessage> {
        val len = buf.getInt()
        // List's builder runs in index order, so each call reads the next message from the buffer.
        return List<ChatMessage>(len) {
            FfiConverterTypeChatMessage.read(buf)
        }
    }

    override fun allocationSize(value: List<ChatMessage>): ULong {
        val sizeForLength = 4UL
        // The total is 4 plus each message's size, so three 20-byte messages need 64 bytes.
        val sizeForItems = value.map { FfiConverterTypeChatMessage.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ChatMessage>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeChatMessage.write(it, buf)
        }
    }
}
