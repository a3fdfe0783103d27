/*
 * Keeps a client key store and a trust store as files named "client" and "trust" under one
 * directory. It loads both at construction and reloads them when a FileObserver sees them written
 * or deleted. Imports copy entries into the client store and write it back to disk; each write
 * sets a skip flag so the observer ignores the change the manager made itself. createSocketFactory
 * builds an SSLSocketFactory from the stored keys when the trust store has entries, and from
 * platform defaults otherwise. The client store is protected with the MD5 hex of the authority,
 * and the trust store uses a null password.
 */
package com.briridor.virtuoso.net.security;

import android.os.Build;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Virtuoso service keystore manager class.
 * Can be used to load keystores from filesystem, with a FileObserver watching for updates
 *
 */
class KeyStoreManager {

	/**
	 * Created on the first call to getTrustManagerFactory and reused after that.
	 */
	private TrustManagerFactory trustManagerFactory = null;
	private final String authority;
	private final String rootDirectory;
	private KeyStore clientStore;
	private KeyStore trustStore;
	/**
	 * saveKeyStore sets this just before it writes a store, and the next observer event for that
	 * file clears it, so the manager's own write causes no reload.
	 */
	private boolean skipClientReload = false;
	private boolean skipTrustReload = false;
	private FileObserver observer = null;

	/*
	 * Only construct via factory methods
	 */
	private KeyStoreManager(String directory, String authority, boolean userStore) throws KeyStoreException {
		// An empty authority is rejected because the client store password is derived from it.
		if (TextUtils.isEmpty(authority)) {
            throw new IllegalArgumentException("Invalid authority");
        }
		this.authority = authority;
		if (TextUtils.isEmpty(directory)) {
            CnCLogger.Log.w("Invalid root directory");
            // With no directory, the stores and the observer stay null and nothing is watched.
            this.rootDirectory = "";
            return;
        }
		// A trailing slash is added when missing, so "/data/ks" becomes "/data/ks/" and the store
		// files resolve to "/data/ks/client" and "/data/ks/trust".
		this.rootDirectory = directory + (!directory.endsWith("/")?"/":"");
		clientStore = loadKeyStore(false);
		trustStore = loadKeyStore(true);
		
		// Watches the directory for deletion of itself, deletion of its files, and files closed
		// after writing.
		observer = new FileObserver(rootDirectory, FileObserver.DELETE_SELF | FileObserver.DELETE | FileObserver.CLOSE_WRITE) {  
            @Override
            public void onEvent(int event, String arg1) {  
            	// If the directory itself is deleted, both stores are reloaded; with their files
            	// gone, they load as new empty stores.
            	if (event == FileObserver.DELETE_SELF) {
                    try {
						clientStore = loadKeyStore(false);
						trustStore = loadKeyStore(true);
					} catch (KeyStoreException e) {
						CnCLogger.Log.e("problem reloading KeyStore", e);
					}
                } else if (event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
                	CnCLogger.Log.d("Handling keystore observer event");
                    boolean trust = false;
                    boolean reload = false;
                    // Only file names ending in "trust" or "client" matter; for any other file,
                    // reload stays false and the event is ignored.
                    if (arg1.endsWith("trust")) {
                        trust = true;
                        // A pending skip flag is consumed instead of reloading, because this event
                        // is the one caused by the manager's own saveKeyStore.
                        if (skipTrustReload) {
                            skipTrustReload = false;
                        } else {
                            reload = true;
                        }
                    } else if (arg1.endsWith("client")) {
                        if (skipClientReload) {
                            skipClientReload = false;
                        } else {
                            reload = true;
                        }
                    }

                    if (reload) {
                        try {
                            if (trust) {
                                trustStore = loadKeyStore(true);
                            } else {
                                clientStore = loadKeyStore(false);
                            }
                        } catch (final KeyStoreException e) {
                            CnCLogger.Log.e("problem reloading KeyStore", e);
                        }
                    }
                }
            }  
        };  
        // Events are delivered only from here on, after both stores have been loaded.
        observer.startWatching();
	}

	/**
	 * Creates a KeyStoreManager with values that it will use when creating SSLSocketFactory. When created
	 * stores are loaded from the rootDirectory for client and trust stores.
	 */
	static KeyStoreManager createInternal(String rootDirectory, String authority) throws KeyStoreException {
		return new KeyStoreManager(rootDirectory, authority, true);
	}
	
	static KeyStoreManager createClient(String rootDirectory, String authority) throws KeyStoreException {
		return new KeyStoreManager(rootDirectory, authority, false);
	}
	
	/**
	 * @return returns a trust manager factory initialised with the default trust store
	 */
	public TrustManagerFactory getTrustManagerFactory() {
		
		// Built on the first call from the platform default algorithm and reused afterwards.
		if (trustManagerFactory == null) {
			try {
				trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trusted
				// certificates.
				trustManagerFactory.init((KeyStore)null);
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
			}
		}
		
		return trustManagerFactory;
	}

	/**
	 * Adds a keystore to the keystore manager from an {@link InputStream}.
	 */
	void importStore(InputStream inputStream, String password) throws CertificateException, KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, IOException {
		// A null password is treated as an empty one when reading the PKCS12 data.
		char[] importPassword = (password == null ? new char[0] : password.toCharArray());
		KeyStore store = loadKeyStoreFromStream(inputStream, importPassword);
		// Imported entries always go into the client store, which is then written back to its
		// file.
		populateKeyStore(store, importPassword, false);
	}
	
	public KeyStore.Entry getEntry(String alias, boolean trust) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
		KeyStore.Entry ret = null;
		// The trust flag picks which of the two stores to read; entries in the client store are
		// opened with the authority-derived password.
		KeyStore toUse = trust ? trustStore : clientStore;
		// An alias that is not present yields null instead of an exception.
		if (toUse.containsAlias(alias)) {
			ret = toUse.getEntry(alias, new KeyStore.PasswordProtection(getPasswordChars(trust)));
		}
		return ret;
	}

	public boolean containsAlias(String alias, boolean trust) throws KeyStoreException {
		KeyStore toUse = trust ? trustStore : clientStore;
		return toUse.containsAlias(alias);
	}
	
	public Date getCreationDate(String alias, boolean trust) throws KeyStoreException {
		KeyStore toUse = trust ? trustStore : clientStore;
		return toUse.getCreationDate(alias);
	}
	
	public void deleteEntry(String alias) throws KeyStoreException, IOException {
		// Deletion acts on the client store only and is saved straight away; algorithm and
		// certificate failures during the save are logged, while I/O failures propagate.
		clientStore.deleteEntry(alias);
		//save
		try {
			saveKeyStore(clientStore,false);
		} catch (NoSuchAlgorithmException e) {
			CnCLogger.Log.e("Alg Issue in removing entry", e);
		} catch (CertificateException e) {
			CnCLogger.Log.e("Cert Issue in removing entry", e);
		}
	}
	
	SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, IOException {
		// A non-empty trust store means the connection uses the stored client keys and the stored
		// trust anchors.
		if (trustStore.size() > 0 ){
			SslContextHolder holder = new SslContextHolder(clientStore, getPassword(false), trustStore);
	    	return holder.getSocketFactory();
		} else {
			SSLContext context = null;
			context = SSLContext.getInstance("TLSv1.2");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// Initialised without any key store of this manager's, so the stored client keys are
			// not used on this path.
			kmf.init(null, null);
			TrustManagerFactory tmf = getTrustManagerFactory();
			context.init(kmf.getKeyManagers(),
					tmf.getTrustManagers(),
					new SecureRandom());
			// The context is also installed as the process-wide default SSLContext, which affects
			// other code that calls SSLContext.getDefault.
			SSLContext.setDefault(context);
			// On API levels 16 to 21, the factory is wrapped so that sockets get TLSv1.1 and
			// TLSv1.2 enabled where supported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
				return new VirtuosoTls2SocketFactory(context.getSocketFactory());
			}
			return context.getSocketFactory();
		}
	}
	
	/**
	 * A missing file leaves the stream null, and loading a KeyStore from a null stream creates a
	 * new empty store. Failures are logged and give a null return instead of an exception.
	 */
	private KeyStore loadKeyStore(boolean trust) throws KeyStoreException {
		InputStream fin = null;
		File file = getFile(trust);
		KeyStore store = null;
		if (file != null) {
			try {
				if (file.exists()) {
					fin = new FileInputStream(file);
				}
				store = loadDefaultKeyStore(fin, trust);
			} catch (NoSuchAlgorithmException e) {
				CnCLogger.Log.e("alg problem loading", e);
			} catch (CertificateException e) {
				CnCLogger.Log.e("ce problem loading", e);
			} catch (FileNotFoundException fnfe) {
				CnCLogger.Log.e("fnf problem loading", fnfe);
			} catch (IOException e) {
				CnCLogger.Log.e("io problem loading", e);
				try {
					// On an I/O failure, the store currently held in the matching field is passed
					// to validateKeyStore, and anything it throws is dropped.
					validateKeyStore(trust ? trustStore : clientStore, getPasswordChars(trust));
				} catch (Exception e2) {
				}
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						CnCLogger.Log.e("problem closing fin", e);
					}
				}
			}
		}

		return store;
	}
	
	/**
	 * Copies private key, secret key and trusted certificate entries from inputStore into the
	 * chosen store, re-protecting each one with that store's password, then saves the whole store.
	 * An alias that already exists is overwritten, and a null inputStore changes nothing.
	 */
	private void populateKeyStore(KeyStore inputStore, char[] password, boolean trust) 
			throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore destination = trust ? trustStore : clientStore;
		if (inputStore != null) {
			Enumeration<String> aliases = inputStore.aliases();
			String alias = null;
			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();
				if (inputStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)){
					// Private keys are read with the import password and stored with the
					// destination password, together with their certificate chain.
					destination.setKeyEntry(alias, inputStore.getKey(alias, password), getPasswordChars(trust), inputStore.getCertificateChain(alias));
				}
				if (inputStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)){
					CnCLogger.Log.i("secretkey = " + inputStore.getKey(alias, password).getAlgorithm());
					destination.setEntry(alias, new KeyStore.SecretKeyEntry((SecretKey) inputStore.getKey(alias, password)), new KeyStore.PasswordProtection(getPasswordChars(trust)));
				}
				if (inputStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)){
					destination.setEntry(alias,new KeyStore.TrustedCertificateEntry(inputStore.getCertificate(alias)), new KeyStore.PasswordProtection(getPasswordChars(trust)));
				}
			}
			saveKeyStore(destination,trust);
		} else {
			CnCLogger.Log.d("no key store provided");
		}
	}
	
	/**
	 * Opens the store's file for overwrite and retries once after 100 ms if it cannot be opened;
	 * if it still fails, nothing is written and no exception is thrown.
	 */
	private void saveKeyStore(KeyStore ks, boolean trust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException{
		OutputStream fos = null;
		File file = getFile(trust);
		if (file != null) {
		    try {
	                fos = new FileOutputStream(file, false);
	            } catch (FileNotFoundException e) {
	                CnCLogger.Log.w("wait and retry - keystore file not found.");
	                try {
	                    Thread.sleep(100);
	                    fos = new FileOutputStream(file, false);
	                } catch (Exception ex) {
	                    CnCLogger.Log.w("wait and retry - no access to file.", ex);
	                }
	            }
		}
		
		if (fos != null) {
			if (trust) {
				// The flag is set before store so that the CLOSE_WRITE event from this write is
				// skipped rather than reloading the same data.
				skipTrustReload = true;
			} else {
				skipClientReload = true;
			}
			ks.store(fos, getPasswordChars(trust));
			try {
	               fos.close();
	            } catch (Exception e) {
	                CnCLogger.Log.w("issue closing fos");
	            }
		}
	}
	
	/**
	 * Only the client store has a password, the MD5 hex of authority, which is a 32-character
	 * string; the trust store gets null.
	 */
	private String getPassword(boolean trust) {
		String rval = null;
		if (!trust) {
			rval = md5Hex(authority);
		}
		
		return rval;
	}

    private char[] getPasswordChars(boolean trust) {
        char[] rval = null;
        if (!trust) {
            rval = getPassword(trust).toCharArray();
        }
        return rval;
    }

    /**
     * Reads imported data as PKCS12. Algorithm and I/O failures are logged and return null, which
     * populateKeyStore treats as nothing to import, and the stream is closed here in every case.
     */
    private KeyStore loadKeyStoreFromStream(InputStream inputStream, char[] password) throws CertificateException, KeyStoreException {
		KeyStore store = null;
		try {
			store = loadKeyStoreOfType(inputStream, "PKCS12", password);
		}  catch (NoSuchAlgorithmException e) {
			CnCLogger.Log.e("problem create alg", e);
		} catch (IOException e) {
			CnCLogger.Log.e("problem create io", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					CnCLogger.Log.e("problem closing input", e);
				}
			}
		}

		return store;
	}
	
	private KeyStore loadDefaultKeyStore(InputStream input, boolean trust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // Stored files use the platform's default KeyStore type, not PKCS12 as imports do.
        return loadKeyStoreOfType(input, KeyStore.getDefaultType(), getPasswordChars(trust));
	}
	
	/**
	 * The input stream is closed in every case, including when load fails.
	 */
	private KeyStore loadKeyStoreOfType(InputStream input, String type, char[] password) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		KeyStore store = null;
		CnCLogger.Log.i("requested KeyStore Type is: " + type);
		CnCLogger.Log.i("Default KeyStore Type is: " + KeyStore.getDefaultType());
		try {
			store = KeyStore.getInstance(type);
			
			store.load(input, password);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					CnCLogger.Log.e("problem closing input on load",e);
				}
			}
		}
		
		return store;
	}
	
	private String getFilePath(boolean trust) {
		return rootDirectory + (trust ? "trust" : "client");
	}
	
	private File getFile(boolean trust) {
		return new File(getFilePath(trust));
	}
	
    /**
     * Returns null for null input. If MD5 is unavailable, the Base64 bytes of the string are hex
     * encoded instead, so the result is still a hex string.
     */
    static String md5Hex(final String aString) {
        if (aString == null) {
            return null;
        }

        byte[] hash;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the hash depends
            // on that charset.
            digest.update(aString.getBytes());
            hash = digest.digest();
        } catch (final NoSuchAlgorithmException ex) {
            hash = Base64.encode(aString.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return toHex(hash);
    }
    
    /**
     * Each byte becomes exactly two lowercase hex digits, so a 16-byte MD5 digest gives 32
     * characters.
     */
    static String toHex(final byte[] bytes) {
        final StringBuilder hexString = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0 to 255; for example, byte -1 gives
            // 255, written as "ff".
            int intVal = 0xff & b;
            // Values below 16 get a leading zero, so 10 becomes "0a" rather than "a".
            if (intVal < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(intVal));
        }
        return hexString.toString();
    }

	// Currently performs no validation.
	@SuppressWarnings("EmptyCatchBlock")
    static void validateKeyStore(final KeyStore keyStore, final char[] keyPassword) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
    }

}
