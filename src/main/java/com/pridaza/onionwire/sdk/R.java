package com.pridaza.onionwire.sdk;

public final class R {
    private R() {}
}
