package sdkservers;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the download SDK's backplane (the server that registers devices, syncs them and
 * issues licences), on loopback. It is plain: every request in the SDK's format gets a success
 * header, the heartbeat its Date header (which makes the SDK's clock trusted), and a sync no
 * licence: it never issues one, so the SDK's licence check keeps refusing downloads. It keeps the
 * requests it got. It answers over plain HTTP, or over TLS asking each client for its certificate.
 */
public final class BackplaneServer extends Dispatcher {

	private final MockWebServer server = new MockWebServer();
	private final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
	private String scheme = "http";

	public BackplaneServer start() throws IOException {
		server.setDispatcher(this);
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		return this;
	}

	/** Starts over TLS with the given server keys, refusing clients without a certificate it trusts. */
	public BackplaneServer startTls(SSLSocketFactory keys) throws IOException {
		server.useHttps(keys, false);
		server.requireClientAuth();
		scheme = "https";
		return start();
	}

	public void stop() throws IOException {
		server.shutdown();
	}

	/** The base URL the SDK is started with. */
	public String url() {
		return scheme + "://127.0.0.1:" + server.getPort() + "/";
	}

	public List<RecordedRequest> requests() {
		return requests;
	}

	/** The first request whose path contains name, or null. */
	public RecordedRequest request(String name) {
		for (RecordedRequest r : requests) {
			if (r.getPath().contains(name)) return r;
		}
		return null;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		requests.add(request);
		SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("GMT"));
		MockResponse response = new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json")
				.setHeader("Date", date.format(new Date()));
		if (request.getPath().contains("/heartbeat")) {
			return response.setBody("{}");
		}
		String body = "{\"response_header\":{\"response_code\":0}";
		if (request.getPath().contains("/sync")) {
			body += ",\"device_information\":{\"download_enabled\":true}";
		}
		return response.setBody(body + "}");
	}
}
