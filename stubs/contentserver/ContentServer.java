/*
 * Stand-in for the servers the app calls: one loopback server (HTTPS on port 443, HTTP on port 80) that answers the
 * feeds API, the content-compiler gateway, the media feed, the stream SMIL, the schedule feed and the server time
 * from the data files in data/, computed from each request (see Routes), with plain stand-ins for sign-in, ads,
 * DRM licences and analytics.
 *
 * The code's host names stay in the code; a JVM setting points them here:
 *  -Djdk.net.hosts.file=<file>          a hosts file naming every host of data/hosts.txt, which start() writes
 *                                       with the loopback address it binds (127.0.0.1, or the next free 127.0.0.x
 *                                       when another run holds the ports);
 *  -Djavax.net.ssl.trustStore=<file>    a trust store with this server's self-signed certificate (the host names
 *  -Djavax.net.ssl.trustStorePassword=changeit   as its subject alternative names), made with keytool on first start.
 * pom.xml gives both to the tests (target/contentserver/); `java ... contentserver.ContentServer` runs it alone.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class ContentServer {
    public static final String PASSWORD = "changeit";
    private static ContentServer running;

    /** The loopback address both ports are bound on; the hosts file maps every host name to it. */
    public final InetAddress address;
    private final List<HttpServer> servers;
    private final ExecutorService threads;

    private ContentServer(InetAddress address, List<HttpServer> servers, ExecutorService threads) {
        this.address = address;
        this.servers = servers;
        this.threads = threads;
    }

    /**
     * Starts the server once per class loader (later calls return the running one) and writes the hosts file and keys.
     * Each Robolectric sandbox has its own, so a later call points the JVM's hosts file back at this one.
     */
    public static synchronized ContentServer start() throws IOException {
        if (running != null) {
            writeHosts(running.address, hosts());
            return running;
        }
        List<String> hosts = hosts();
        Path trustStore = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/contentserver/truststore.p12")).toAbsolutePath();
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        Path keyStore = trustStore.resolveSibling("keystore.p12");
        makeKeys(keyStore, trustStore, hosts);
        Routes routes = new Routes(read("config.json"), read("manifests.json"), read("services.json"), read("catalog.json"));
        SSLContext tls = serverTls(keyStore);
        ExecutorService threads = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "contentserver");
            thread.setDaemon(true);
            return thread;
        });
        for (int last = 1; last < 64; last++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last});
            List<HttpServer> servers = new ArrayList<>();
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                servers.add(https);
                servers.add(HttpServer.create(new InetSocketAddress(address, 80), 50));
            } catch (BindException inUse) {
                servers.forEach(server -> server.stop(0));
                continue;
            }
            for (HttpServer server : servers) {
                server.createContext("/", exchange -> answer(routes, exchange));
                server.setExecutor(threads);
                server.start();
            }
            writeHosts(address, hosts);
            running = new ContentServer(address, servers, threads);
            return running;
        }
        throw new BindException("no free loopback address for ports 443 and 80");
    }

    public void stop() {
        synchronized (ContentServer.class) {
            servers.forEach(server -> server.stop(0));
            threads.shutdown();
            running = null;
        }
    }

    private static void answer(Routes routes, HttpExchange exchange) throws IOException {
        try (exchange) {
            String query = exchange.getRequestURI().getRawQuery();
            Routes.Reply reply = routes.dispatch(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"),
                    exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query), exchange.getRequestBody().readAllBytes(),
                    exchange.getRequestHeaders().getFirst("AMCN-User-State"));
            reply.headers.forEach(exchange.getResponseHeaders()::set);
            boolean empty = reply.body.length == 0 || exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        }
    }

    /** Runs the server until the process ends. */
    public static void main(String[] args) throws Exception {
        ContentServer server = start();
        System.out.println("content server on " + server.address.getHostAddress() + " ports 443 and 80; hosts file "
                + System.getProperty("jdk.net.hosts.file") + ", trust store " + System.getProperty("javax.net.ssl.trustStore"));
        Thread.currentThread().join();
    }

    static List<String> hosts() {
        try (InputStream in = ContentServer.class.getResourceAsStream("data/hosts.txt")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#")).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(String name) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("data/" + name)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static void writeHosts(InetAddress address, List<String> hosts) throws IOException {
        Path file = Paths.get(System.getProperty("jdk.net.hosts.file", "target/contentserver/hosts"));
        Files.createDirectories(file.toAbsolutePath().getParent());
        String lines = hosts.stream().map(host -> address.getHostAddress() + " " + host + "\n").collect(Collectors.joining());
        Files.writeString(file, "# written by contentserver.ContentServer: the code's host names on this machine\n" + lines);
    }

    /** A self-signed key for every host name (keytool), and a trust store holding its certificate. */
    private static void makeKeys(Path keyStore, Path trustStore, List<String> hosts) throws IOException {
        String names = hosts.stream().map(host -> "dns:" + host).collect(Collectors.joining(","));
        Path stamp = keyStore.resolveSibling("keystore.names");
        if (Files.exists(keyStore) && Files.exists(trustStore) && Files.exists(stamp) && Files.readString(stamp).equals(names)) {
            return;
        }
        Files.createDirectories(keyStore.getParent());
        Files.deleteIfExists(keyStore);
        Files.deleteIfExists(trustStore);
        Path certificate = keyStore.resolveSibling("contentserver.cer");
        keytool("-genkeypair", "-alias", "contentserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=contentserver", "-ext", "SAN=" + names, "-keystore", keyStore.toString(), "-storetype", "PKCS12");
        keytool("-exportcert", "-alias", "contentserver", "-keystore", keyStore.toString(), "-file", certificate.toString());
        keytool("-importcert", "-noprompt", "-alias", "contentserver", "-file", certificate.toString(),
                "-keystore", trustStore.toString(), "-storetype", "PKCS12");
        Files.writeString(stamp, names);
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        command.addAll(List.of("-storepass", PASSWORD));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * The JDK's TLS, which its HTTPS server runs on. Under Robolectric, Conscrypt is the first security provider, and
     * the JDK's TLS sets up its tables (named groups, signature schemes) from the first providers, which fails on
     * Conscrypt's answers; so the context and a first engine are made with Conscrypt set aside, then it is put back.
     */
    private static SSLContext serverTls(Path keyStore) throws IOException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            factory.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(factory.getKeyManagers(), null, null);
            tls.createSSLEngine();
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }
}
