/*
 * Combines two X509 trust managers so that a certificate chain is accepted when the primary trusts
 * it or, failing that, the fallback does. Client checks and server checks both try the primary
 * first, and ask the fallback only after a CertificateException. With no fallback, the primary's
 * exception is rethrown. The accepted-issuer list joins both managers' lists, with the fallback
 * issuers first.
 */
package com.briridor.virtuoso.net.security;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class FallbackX509TrustManager implements X509TrustManager {
    private final X509TrustManager primaryTrustManager;
    /**
     * May be null, in which case this class behaves exactly like the primary trust manager alone.
     */
    private final X509TrustManager fallbackTrustManager;

    public FallbackX509TrustManager(X509TrustManager primaryTrustManager, X509TrustManager fallbackTrustManager)
            throws NoSuchAlgorithmException, KeyStoreException {
        this.primaryTrustManager = primaryTrustManager;
        this.fallbackTrustManager = fallbackTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            primaryTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException ex) {
            // When the fallback also rejects the chain, its own exception propagates and the
            // primary's exception is dropped.
            if (null == fallbackTrustManager)
                throw ex;
            fallbackTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            primaryTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException ex) {
            if (null == fallbackTrustManager)
                throw ex;
            fallbackTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] primary = primaryTrustManager.getAcceptedIssuers();

        if (null == fallbackTrustManager)
            return primary;

        X509Certificate[] fallback = fallbackTrustManager.getAcceptedIssuers();
        X509Certificate[] list;
        int count = 0;

        if (null != fallback)
            count += fallback.length;
        if (null != primary)
            count += primary.length;

        // When both lists are null or empty, the primary's array is returned as it is, even if
        // null. For example, 2 primary issuers and 3 fallback issuers give a 5-element array, with
        // the fallback's issuers at indices 0 to 2 and the primary's at 3 and 4.
        if (count <= 0)
            list = primary;
        else {
            list = new X509Certificate[count];
            int i = 0;
            if (null != fallback) {
                for (int x = 0; x < fallback.length; x++, i++) {
                    list[i] = fallback[x];
                }
            }
            if (null != primary) {
                for (int x = 0; x < primary.length; x++, i++) {
                    list[i] = primary[x];
                }
            }

        }
        return list;
    }
}
