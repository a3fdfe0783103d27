/*
 * Builds the key managers used for TLS client authentication from a key store and its key
 * password. The constructor initialises a KeyManagerFactory of the platform default algorithm and
 * takes the managers it produces. Each X509KeyManager is replaced by a DelegatingKeyManager built
 * from the same key store and password, and any other manager is kept as it is. getKeyManagers
 * then returns the finished array.
 */
package com.briridor.virtuoso.net.security;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Creates and provides an array of KeyManagers from a key store, wrapping
 * each X509KeyManager in a delegating KeyManager.
 */
class KeyManagerProvider {

    private final KeyManager[] keyManagers;

    public KeyManagerProvider(KeyStore keyStore, String keyPassword) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, CertificateException, IOException {
        // A null String password becomes a null char array rather than an empty one, so the
        // factory is initialised with no key password.
        this(keyStore, keyPassword == null ? null : keyPassword.toCharArray());
    }

    @SuppressWarnings("all")
    public KeyManagerProvider(KeyStore keyStore, char[] keyPassword) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, CertificateException, IOException  {
        final String defaultKeyManagerFactoryAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(defaultKeyManagerFactoryAlgorithm);
        keyManagerFactory.init(keyStore, keyPassword);
        KeyManager[] factoryKeyManagers = keyManagerFactory.getKeyManagers();
        final int numberOfKeyManagers = factoryKeyManagers.length;
        // A factory that yields no managers is reported as a missing algorithm, so callers see one
        // exception type for both failures.
        if (numberOfKeyManagers == 0)
            throw new NoSuchAlgorithmException("no manager found");

        keyManagers = new KeyManager[numberOfKeyManagers];
        for (int i = 0; i < numberOfKeyManagers; i++) {
            final KeyManager factoryKeyManager = factoryKeyManagers[i];
            // The wrapped or original manager keeps the same index it had in the factory's array,
            // so the order is preserved.
            keyManagers[i] = (factoryKeyManager instanceof X509KeyManager) ?
                    new DelegatingKeyManager((X509KeyManager) factoryKeyManager, keyStore, keyPassword) :
                    factoryKeyManager;
        }
    }

    public final KeyManager[] getKeyManagers() {
        return keyManagers;
    }
}
