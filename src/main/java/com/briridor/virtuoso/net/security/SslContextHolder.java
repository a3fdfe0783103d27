/*
 * Builds one TLS SSLContext from a client key store, its password and a trust store, and hands out
 * that context's socket factory. Both constructors build the context immediately. Key managers
 * come from KeyManagerProvider and trust managers from TrustManagerChain. Any failure is rethrown
 * as an IOException that carries only the original message.
 */
package com.briridor.virtuoso.net.security;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Holds an SSLContext constructed from a client key store and a trust store.
 */
class SslContextHolder {

    private SSLContext sslContext = null;
    private KeyStore keyStore = null;
    private String password = null;
    private KeyStore trustStore = null;

    /**
     * Leaves both stores and the password null, so the providers receive null inputs.
     */
    public SslContextHolder() throws IOException {
        sslContext = createSslContext();
    }

    public SslContextHolder(final KeyStore keyStore, final String password, final KeyStore trustStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, IOException {
        this.keyStore = keyStore;
        this.password = password;
        this.trustStore = trustStore;
        sslContext = createSslContext();
    }

    SSLSocketFactory getSocketFactory() {
        return sslContext.getSocketFactory();
    }

    private SSLContext createSslContext() throws IOException {
        try {
            final SSLContext nextContext = SSLContext.getInstance("TLS");
            final KeyManager[] keyManagers = new KeyManagerProvider(keyStore, password).getKeyManagers();
            final TrustManager[] trustManagers = new TrustManagerChain(trustStore).getTrustManagers();
            // A null SecureRandom lets the context use its default source of randomness.
            nextContext.init(keyManagers, trustManagers, null);
            return nextContext;
        } catch (Exception e) {
            CnCLogger.Log.d("This exception was caught and handled.  Throwing new IOException.", e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any two holders are equal whatever their stores, and hashCode returns the same value for
        // every instance to match.
        return o != null && o.getClass().equals(SslContextHolder.class);
    }

    @Override
    public int hashCode() {
        return SslContextHolder.class.hashCode();
    }
}
