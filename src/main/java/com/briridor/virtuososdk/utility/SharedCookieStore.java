package com.briridor.virtuososdk.utility;

import android.content.Context;

import com.briridor.virtuososdk.database.impl.provider.PersistentCookies;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The cookie store shared by the SDK's connections in this process: held in memory, kept in the
 * provider's cookie table through {@link PersistentCookies}, and reloaded when that table changes.
 */
public final class SharedCookieStore implements CookieStore, PersistentCookies.CookieUpdateObserver {

	/**
	 * Only one store exists per process. The context and authority of the first getInstance call
	 * are kept, and later arguments are ignored.
	 */
	private static SharedCookieStore instance;

	private final PersistentCookies persistence;
	private Map<URI, List<HttpCookie>> cookies;

	private SharedCookieStore(Context context, String authority) {
		persistence = new PersistentCookies(context, authority);
		// The cookies are loaded before the observer is set, so onChange never runs while the map
		// is still unset.
		cookies = persistence.updateFromPersistence();
		persistence.setObserver(this);
	}

	public static synchronized SharedCookieStore getInstance(Context context, String authority) {
		if (instance == null) {
			instance = new SharedCookieStore(context, authority);
		}
		return instance;
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		URI key = cookieUri(uri);
		List<HttpCookie> list = cookies.get(key);
		if (list == null) {
			list = new ArrayList<>();
			cookies.put(key, list);
		}
		// Removing first lets an equal cookie (same name, domain and path) be replaced by the new
		// one, with no duplicate.
		list.remove(cookie);
		list.add(cookie);
		persistence.saveToPersistence(key, cookie);
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		List<HttpCookie> result = new ArrayList<>();
		for (Map.Entry<URI, List<HttpCookie>> entry : cookies.entrySet()) {
			// Expired cookies are dropped from memory and from persistence as they are met.
			for (Iterator<HttpCookie> it = entry.getValue().iterator(); it.hasNext(); ) {
				HttpCookie cookie = it.next();
				if (cookie.hasExpired()) {
					it.remove();
					persistence.removeFromPersistence(entry.getKey(), cookie);
				} else if (matches(uri, entry.getKey(), cookie) && !result.contains(cookie)) {
					// A cookie can sit under more than one key, so it is added to the result only
					// once.
					result.add(cookie);
				}
			}
		}
		return result;
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		List<HttpCookie> result = new ArrayList<>();
		for (List<HttpCookie> list : cookies.values()) {
			for (HttpCookie cookie : list) {
				if (!cookie.hasExpired() && !result.contains(cookie)) {
					result.add(cookie);
				}
			}
		}
		return result;
	}

	@Override
	public synchronized List<URI> getURIs() {
		// This is a copy, so callers can change it without touching the store.
		return new ArrayList<>(cookies.keySet());
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		URI key = cookieUri(uri);
		List<HttpCookie> list = cookies.get(key);
		boolean removed = list != null && list.remove(cookie);
		if (removed) {
			persistence.removeFromPersistence(key, cookie);
		}
		return removed;
	}

	@Override
	public synchronized boolean removeAll() {
		boolean any = false;
		for (Map.Entry<URI, List<HttpCookie>> entry : cookies.entrySet()) {
			for (HttpCookie cookie : entry.getValue()) {
				persistence.removeFromPersistence(entry.getKey(), cookie);
				any = true;
			}
		}
		cookies.clear();
		// This is true only when at least one cookie was held.
		return any;
	}

	@Override
	public synchronized void onChange() {
		// The whole map is replaced by the persisted cookies.
		cookies = persistence.updateFromPersistence();
	}

	/** Cookies are kept by scheme and host. */
	private static URI cookieUri(URI uri) {
		if (uri == null) {
			return URI.create("");
		}
		try {
			return new URI(uri.getScheme() == null ? "http" : uri.getScheme(), uri.getHost(), null, null);
		} catch (URISyntaxException e) {
			return uri;
		}
	}

	private static boolean matches(URI uri, URI key, HttpCookie cookie) {
		String host = uri.getHost();
		if (host == null) {
			return false;
		}
		String domain = cookie.getDomain();
		// A cookie without a Domain is host-only: the request host must equal the host it was
		// stored under.
		boolean hostMatches = domain != null ? HttpCookie.domainMatches(domain, host) : host.equalsIgnoreCase(key.getHost());
		if (!hostMatches) {
			return false;
		}
		String path = cookie.getPath();
		// An empty path counts as "/", so only cookies with path "/" or no path match it.
		String uriPath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		if (path != null && !uriPath.startsWith(path)) {
			return false;
		}
		// A Secure cookie goes only to https requests.
		return !cookie.getSecure() || "https".equalsIgnoreCase(uri.getScheme());
	}
}
