package com.dravetec.core.adobe.crypto;

import android.content.res.Resources;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * Decrypts the TV-provider user metadata that the AccessEnabler hands over encrypted with the
 * app's RSA key. The app's private key is not part of this source: no key is loaded, so every
 * decryption fails and the caller leaves that metadata out.
 */
public final class SignatureGenerator {

    /**
     * PKCS#1 v1.5 decrypts one block, so the decoded ciphertext must be exactly the key size in
     * bytes: 256 bytes for a 2048-bit key.
     */
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    private final IKeyInfo keyInfo;
    /**
     * This is used only in the error message.
     */
    private final int keySize;

    private SignatureGenerator(IKeyInfo keyInfo, int keySize) {
        this.keyInfo = keyInfo;
        this.keySize = keySize;
    }

    public static SignatureGenerator getInstance(Resources resources, int keySize) {
        return new SignatureGenerator(new IKeyInfo() {
            @Override
            public PrivateKey getPrivateKey() {
                return null;
            }

            @Override
            public boolean isValid() {
                return false;
            }
        }, keySize);
    }

    /**
     * Base64 ciphertext in, UTF-8 text out.
     */
    public String decryptCiphertext(String ciphertext) throws GeneralSecurityException {
        // This throws rather than returning null; callers must catch GeneralSecurityException to
        // leave the metadata out.
        if (!keyInfo.isValid()) {
            throw new GeneralSecurityException("No " + keySize + "-bit private key available");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, keyInfo.getPrivateKey());
        return new String(cipher.doFinal(CryptoHelper.base64Decode(ciphertext)), StandardCharsets.UTF_8);
    }
}
