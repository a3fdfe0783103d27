/*
 * Wraps an existing X509KeyManager and forwards every alias lookup, certificate-chain lookup and
 * private-key lookup to it unchanged. Callers get exactly the delegate's answers, null results
 * included, wherever a key manager is expected.
 */
package com.briridor.virtuoso.net.security;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class DelegatingKeyManager implements X509KeyManager
{
	/**
	 * Set once in the constructor and never replaced; each overridden method reads it.
	 */
	private final X509KeyManager delegate;
	
	
	/**
	 * The delegate must be non-null, because every forwarding method dereferences it without a
	 * check.
	 */
	public DelegatingKeyManager (X509KeyManager delegate, KeyStore sslKeystore, char [ ] sslKeystorePassword )
			throws NoSuchAlgorithmException, CertificateException, IOException
	{
		this.delegate = delegate;
	}
	
	
	@Override
	public String chooseClientAlias ( String[ ] strings, Principal[ ] principals, Socket socket )
	{
		// Alias selection for client authentication comes entirely from the delegate, including a
		// null result when it finds no alias.
		return delegate.chooseClientAlias( strings, principals, socket );
	}
	
	
	@Override
	public String chooseServerAlias ( String s, Principal[ ] principals, Socket socket )
	{
		return delegate.chooseServerAlias( s, principals, socket );
	}
	
	
	@Override
	public X509Certificate[ ] getCertificateChain ( String s )
	{
		return delegate.getCertificateChain( s );
	}
	
	
	@Override
	public String[ ] getClientAliases ( String s, Principal[ ] principals )
	{
		return delegate.getClientAliases( s, principals );
	}
	
	
	@Override
	public PrivateKey getPrivateKey ( String s )
	{
		return delegate.getPrivateKey( s );
	}
	
	
	@Override
	public String[ ] getServerAliases ( String s, Principal[ ] principals )
	{
		return delegate.getServerAliases( s, principals );
	}
}
