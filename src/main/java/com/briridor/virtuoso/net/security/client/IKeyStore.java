/*
 * Declares a small key-store abstraction: checking, dating, reading and deleting entries by alias,
 * plus importing the contents of a password-protected PKCS12 stream. Checked exceptions from
 * key-store access, key recovery, certificate handling and I/O are passed on to callers rather
 * than handled here.
 */
package com.briridor.virtuoso.net.security.client;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;

public interface IKeyStore {
    // basic wrapper methods
    boolean containsAlias(String alias) throws KeyStoreException;
    Date getCreationDate(String alias) throws KeyStoreException;
    KeyStore.Entry getEntry(String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException;
    void deleteEntry(String alias) throws KeyStoreException, IOException;

    // Import a PKCS12 file
    void importPKCS12(InputStream inputStream, String password) throws CertificateException, KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, IOException;
}
