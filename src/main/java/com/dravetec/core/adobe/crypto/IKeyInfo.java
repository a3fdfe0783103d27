/*
 * Exposes a private key and whether that key holder is valid.
 */
package com.dravetec.core.adobe.crypto;

import java.security.PrivateKey;

interface IKeyInfo {
    PrivateKey getPrivateKey();

    boolean isValid();
}
