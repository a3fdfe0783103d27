/*
 * Exposes a certificate, its chain and a validity check, and names the PKCS12 keystore type.
 */
package com.dravetec.core.adobe.crypto;

import java.security.cert.Certificate;

interface ICertificateInfo {
    final String KEYSTORE_PKCS12 = "PKCS12";

    Certificate getCertificate();

    Certificate[] getCertificateChain();

    boolean isValid();
}
