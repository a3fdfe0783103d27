package com.briridor.virtuososdk.hlsm3u8.impl;

import java.net.URI;

/**
 * The #EXT-X-KEY in effect for a segment.
 */
public interface EncryptionInfo {
    /** The key's URI, or null. */
    URI getURI();

    /** The method, e.g. "AES-128". */
    String getMethod();

    /** The IV as written ("0x..."), or null. */
    String getIV();
}
