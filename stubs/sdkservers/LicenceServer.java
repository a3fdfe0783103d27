package sdkservers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the DRM licence server that the download SDK posts key requests to, on loopback.
 * Like every licence server here it always refuses: each request is answered 403 and kept.
 */
public final class LicenceServer extends Dispatcher {

	private final MockWebServer server = new MockWebServer();
	private final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();

	public LicenceServer start() throws IOException {
		server.setDispatcher(this);
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		return this;
	}

	public void stop() throws IOException {
		server.shutdown();
	}

	/** The URL key requests go to. */
	public String url() {
		return "http://127.0.0.1:" + server.getPort() + "/licence";
	}

	public List<RecordedRequest> requests() {
		return requests;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		requests.add(request);
		return new MockResponse().setResponseCode(403).setBody("licence refused");
	}
}
