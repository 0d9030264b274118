package uniffi.onionwire_sdk

/**
 * Member-less singleton whose one shared instance serves as a fixed marker value.
 */
public object NoHandle
