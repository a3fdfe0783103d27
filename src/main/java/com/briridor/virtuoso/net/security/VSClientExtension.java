package com.briridor.virtuoso.net.security;

import com.briridor.virtuoso.net.security.client.IKeyStore;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;

/**
 * Extension class that extends access to the keystore for accessing user-specific keystore entries.
 */
public class VSClientExtension implements IKeyStore {

    private final KeyStoreManager manager;

    /**
     * Client constructor
     * @param directory		the full path to the location of the keystore
     * @param authority		the name of the content provider which provides context access to the keystore
     * @throws KeyStoreException invalid store exists
     */
    public VSClientExtension(String directory, String authority) throws KeyStoreException {
        // The client manager reads and writes only the "client" store for entries; the trust store
        // is loaded but never touched through this class.
        manager = KeyStoreManager.createClient(directory, authority);
    }

    @Override
    public void importPKCS12(InputStream is, String password) throws CertificateException, KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, IOException {
        manager.importStore(is, password);
        // The shared socket factory is rebuilt here so connections made after the import pick up
        // the new client keys.
        CommonUtil.refreshSharedSSLSocketFactory();
    }

    @Override
    public KeyStore.Entry getEntry(String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // The false flag selects the client store, whose entries are protected with the password
        // derived from the authority.
        return manager.getEntry(alias, false);
    }

    @Override
    public boolean containsAlias(String alias) throws KeyStoreException {
        return manager.containsAlias(alias, false);
    }

    @Override
    public Date getCreationDate(String alias) throws KeyStoreException {
        return manager.getCreationDate(alias, false);
    }

    @Override
    public void deleteEntry(String alias) throws KeyStoreException, IOException {
        // Removal is saved to the client file at once; a failure to save for algorithm or
        // certificate reasons is only logged.
        manager.deleteEntry(alias);
    }
}
