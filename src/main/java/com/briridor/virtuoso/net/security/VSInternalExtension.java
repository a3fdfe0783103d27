package com.briridor.virtuoso.net.security;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.SocketFactory;
import javax.net.ssl.TrustManagerFactory;

/*
 * Extension used to retrieve internal security settings
 * used to establish client certs, and other secure connection properties
 */
public class VSInternalExtension{
	
	private final KeyStoreManager manager;
	
	/*
	 * Extension constructor
	 * @param directory directory to look for keystores
	 * @param authority name of content provider that exposes security keystores
	 */
	public VSInternalExtension(String directory, String authority) throws KeyStoreException {
		// Loads both stores from the directory and starts watching it for changes.
		manager = KeyStoreManager.createInternal(directory, authority);
	}
	
	public SocketFactory getSSLSocketFactory() throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, IOException {
		// A new factory is built on each call from whatever stores the manager holds at that
		// moment.
		return manager.createSocketFactory();
	}
	
	public TrustManagerFactory getTrustManagerFactory() {
		// Always returns a factory backed by the platform's default trust store, never by the
		// trust file in the directory.
		return manager.getTrustManagerFactory();
	}
	
}
