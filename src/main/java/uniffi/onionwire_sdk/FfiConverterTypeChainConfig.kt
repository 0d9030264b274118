/*
 * Serializes a ChainConfig to a ByteBuffer as its ten fields back to back: the ChainChoice kind,
 * three strings, the UShort port, three more strings and two booleans, each handled by its own
 * converter.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeChainConfig: FfiConverterRustBuffer<ChainConfig> {
    override fun read(buf: ByteBuffer): ChainConfig {
        // Constructor arguments are read positionally, so this order must match write exactly;
        // swapping two string fields would silently swap their values since all strings share one
        // encoding.
        return ChainConfig(
            FfiConverterTypeChainChoice.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUShort.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total is the sum of each field's own estimate; string estimates use 3 bytes per UTF-16
     * unit plus 4, so this is an upper bound rather than the exact written size.
     */
    override fun allocationSize(value: ChainConfig) = (
            FfiConverterTypeChainChoice.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.monerodBin) +
            FfiConverterString.allocationSize(value.monerodDatadir) +
            FfiConverterString.allocationSize(value.host) +
            FfiConverterUShort.allocationSize(value.port) +
            FfiConverterString.allocationSize(value.walletRpcBin) +
            FfiConverterString.allocationSize(value.artiBin) +
            FfiConverterString.allocationSize(value.walletFilename) +
            FfiConverterBoolean.allocationSize(value.mainnet) +
            FfiConverterBoolean.allocationSize(value.prune)
    )

    override fun write(value: ChainConfig, buf: ByteBuffer) {
        FfiConverterTypeChainChoice.write(value.kind, buf)
        FfiConverterString.write(value.monerodBin, buf)
        FfiConverterString.write(value.monerodDatadir, buf)
        FfiConverterString.write(value.host, buf)
        FfiConverterUShort.write(value.port, buf)
        FfiConverterString.write(value.walletRpcBin, buf)
        FfiConverterString.write(value.artiBin, buf)
        FfiConverterString.write(value.walletFilename, buf)
        FfiConverterBoolean.write(value.mainnet, buf)
        FfiConverterBoolean.write(value.prune, buf)
    }
}
