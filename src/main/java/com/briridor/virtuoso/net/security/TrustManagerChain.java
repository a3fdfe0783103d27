/*
 * Builds the trust managers for TLS connections from the platform's default trust store,
 * optionally extended by a caller-supplied keystore. Each default X509 trust manager is wrapped in
 * a FallbackX509TrustManager. Its fallback is the first X509 trust manager built from the given
 * keystore, so a certificate trusted by either store passes. Trust managers of any other type are
 * kept unwrapped, in their original positions.
 */
package com.briridor.virtuoso.net.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustManagerChain {

	private final TrustManager[] trustManagers;

	public TrustManagerChain ( KeyStore keyStore ) throws
			NoSuchAlgorithmException, KeyStoreException
	{
		// init trust manager factory
		TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm( ) );
		// init with system default trust store
		trustManagerFactory.init( ( KeyStore ) null );
		// save system default trust managers
		TrustManager[] systemTrustManagers = trustManagerFactory.getTrustManagers( );
		// Construction fails when the platform yields no trust managers at all.
		if ( systemTrustManagers.length == 0 )
		{
			throw new NoSuchAlgorithmException( "no trust manager found" );
		}

		// Stays null when no keystore is given or the keystore yields no X509 trust manager; the
		// wrappers then consult only the system trust managers.
		X509TrustManager additionalTrustManager = null;
		if ( keyStore != null )
		{
			// init trust manager factory with given trust store
			final TrustManagerFactory customTrustManagerFactory =
					TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm( ) );
			customTrustManagerFactory.init( keyStore );
			TrustManager[] customTrustManagers = customTrustManagerFactory.getTrustManagers( );
			for (int i = 0; i < customTrustManagers.length; i++) {
				if (customTrustManagers[i] instanceof X509TrustManager) {
					additionalTrustManager = (X509TrustManager) customTrustManagers[i];
					break;
				}
			}
		}

		// create delegating trust managers
		trustManagers = new TrustManager[systemTrustManagers.length];
		for ( int i = 0; i < systemTrustManagers.length; i++ )
		{
			TrustManager tm = systemTrustManagers[i];
			if (tm instanceof X509TrustManager)
				tm = new FallbackX509TrustManager((X509TrustManager)tm, additionalTrustManager);
			trustManagers[i] = tm;
		}
	}

	/**
	 * Returns the array built in the constructor itself rather than a copy.
	 */
	public final TrustManager[] getTrustManagers ( )
	{
		return trustManagers;
	}
}
