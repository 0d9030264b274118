/*
 * Stores a friend list as a 4-byte element count and then each friend, encoded one after another
 * by FfiConverterTypeFriendInfo.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterSequenceTypeFriendInfo: FfiConverterRustBuffer<List<FriendInfo>> {
    override fun read(buf: ByteBuffer): List<FriendInfo> {
        val len = buf.getInt()
        // Elements are built in index order, so each call consumes the next friend's bytes.
        return List<FriendInfo>(len) {
            FfiConverterTypeFriendInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<FriendInfo>): ULong {
        val sizeForLength = 4UL
        // The total is 4 plus each friend's size: two friends of 30 bytes need 64 bytes.
        val sizeForItems = value.map { FfiConverterTypeFriendInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FriendInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFriendInfo.write(it, buf)
        }
    }
}
