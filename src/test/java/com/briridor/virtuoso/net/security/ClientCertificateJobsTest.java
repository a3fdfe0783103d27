package com.briridor.virtuoso.net.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briridor.virtuososdk.SdkHost;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.utility.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.RecordedRequest;
import sdkservers.BackplaneServer;

/**
 * A client certificate imported through the SDK's key store goes with its backplane requests over
 * TLS, to a server that the SDK's trust store (its ks/trust file) trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCertificateJobsTest {

    private static final String PASSWORD = "secret1";

    /** A fresh EC key with a self-signed certificate, in a PKCS12 file, made by the JDK's keytool. */
    private static KeyStore keyPair(File file, String name, String extension) throws Exception {
        // Uses keytool from the JDK running the tests. Validity is in days, so 2 covers one run.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", name, "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=" + name, "-ext", extension, "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        // The message argument is evaluated first, so keytool's output, with stderr merged in, is
        // drained before waitFor. On a non-zero exit that output is the failure text.
        assertEquals(new String(keytool.getInputStream().readAllBytes()), 0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    /**
     * Bounds keytool and the polling loop together.
     */
    @Test(timeout = 60000)
    public void anImportedClientCertificateGoesWithTheBackplaneRequests() throws Exception {
        SdkHost host = new SdkHost();
        File dir = Files.createTempDirectory("tls").toFile();
        // The IP SAN lets hostname checks accept the local server at 127.0.0.1. The clientAuth EKU
        // lets TLS accept the device certificate as a client's.
        KeyStore server = keyPair(new File(dir, "server.p12"), "127.0.0.1", "san=ip:127.0.0.1");
        KeyStore device = keyPair(new File(dir, "device.p12"), "device-1", "eku=clientAuth");

        // the backplane's TLS: its key, and the device's certificate as the one client it trusts
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(server, PASSWORD.toCharArray());
        KeyStore clients = KeyStore.getInstance("PKCS12");
        // load(null, null) makes an empty store. A KeyStore must be loaded before entries can be
        // set.
        clients.load(null, null);
        clients.setCertificateEntry("device", device.getCertificate("device-1"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The server trusts only the device's self-signed certificate as a client.
        trust.init(clients);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        BackplaneServer backplane = new BackplaneServer().startTls(tls.getSocketFactory());
        try {
            // the SDK trusts what its key-store directory's trust file holds: a store of the
            // platform's type without a password, which for PKCS12 means unprotected
            String ks = RegistryInstance.getInstance(host.context.getContentResolver(), SdkHost.AUTHORITY)
                    .get(CommonUtil.EXTRA_ROOT_KEYSTORE_DIR);
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("backplane", server.getCertificate("127.0.0.1"));
            // With NONE for both, the file is written with no certificate encryption and no
            // integrity MAC, so it loads without a password. Both are cleared in finally so later
            // stores in this JVM are protected again.
            System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
            System.setProperty("keystore.pkcs12.macAlgorithm", "NONE");
            try (OutputStream out = new FileOutputStream(new File(ks, "trust"))) {
                trusted.store(out, null);
            } finally {
                System.clearProperty("keystore.pkcs12.certProtectionAlgorithm");
                System.clearProperty("keystore.pkcs12.macAlgorithm");
            }

            try (InputStream in = new FileInputStream(new File(dir, "device.p12"))) {
                // Imported under the file's alias, device-1, checked next.
                host.virtuoso.getKeyStore().importPKCS12(in, PASSWORD);
            }
            assertTrue(host.virtuoso.getKeyStore().containsAlias("device-1"));
            host.virtuoso.startup(new URL(backplane.url()), "user-1", "device-1", "public-key-1", "private-key-1", null);
            RecordedRequest register = null;
            // Polls for up to 400 × 25 ms = 10 s, running queued main-looper work on each try.
            for (int i = 0; i < 400 && (register = backplane.request("/Analytics/client/register")) == null; i++) {
                SdkHost.idle();
                Thread.sleep(25);
            }
            assertNotNull(register);
            // The server's view of the client is the device certificate's subject, so that
            // certificate went with the request.
            assertEquals("CN=device-1", register.getHandshake().peerPrincipal().getName());
        } finally {
            host.stop();
            backplane.stop();
        }
    }
}
