package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hlsm3u8.impl.Element;
import com.briridor.virtuososdk.hlsm3u8.impl.ParseException;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;
import com.briridor.virtuososdk.hlsm3u8.impl.PlaylistType;
import com.briridor.virtuososdk.internal.interfaces.IParserLocker;
import com.briridor.virtuososdk.internal.interfaces.ManifestParserError;
import com.briridor.virtuososdk.internal.interfaces.m3u8.HlsManifestParser;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an HLS playlist on its own thread and runs the playlist parser over it: a master playlist
 * is reported with its renditions and variants, a media playlist as a manifest to populate.
 */
public final class HLSManifestParser {

	private HLSManifestParser() {
	}

	/**
	 * @param url the playlist, or null for a rendition that has none (it is reported as an empty manifest)
	 * @param type the manifest type the rows get (2 video, 3 audio, 4 subtitles, 5 captions)
	 * @param subFolder the folder of a rendition
	 * @param extXMedia the variant or rendition this playlist was chosen from
	 * @param locker taken before the database is touched, when given
	 */
	public static void parseTask(final URL url, final HlsManifestParser.M3u8ParserObserver observer, final int type,
			final String subFolder, final Object extXMedia, final IParserLocker locker) {
		// Each call starts a new thread, and the observer is called on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (locker != null) {
					// Taken before any fetch, so parses using the same locker wait on each other.
					locker.getParserLock(HLSManifestParser.class.getName());
				}
				if (url == null) {
					// A null url is never fetched. It is reported as a manifest with a null
					// playlist.
					observer.onManifestParseComplete(new HlsManifestWrapper(null, null, type, subFolder, extXMedia));
					return;
				}
				String text;
				try {
					// The body is always decoded as UTF-8.
					text = new String(fetch(url), StandardCharsets.UTF_8);
				} catch (IOException e) {
					observer.onError(ManifestParserError.IO_ERROR, e.getMessage());
					return;
				}
				// Reported before parsing, so the observer has the text even when parsing fails.
				observer.onManifestDownloadComplete(url.toString(), text);
				Playlist playlist;
				try {
					playlist = Playlist.parse(PlaylistType.M3U8, new StringReader(text));
				} catch (ParseException | RuntimeException e) {
					CnCLogger.Log.w("could not parse " + url, e);
					observer.onError(ManifestParserError.PARSE_ERROR, e.getMessage());
					return;
				}
				if (playlist.isMaster()) {
					List<IHlsMediaInfo> media = new ArrayList<IHlsMediaInfo>();
					List<IHlsPlaylistInfo> variants = new ArrayList<IHlsPlaylistInfo>();
					for (Element e : playlist.getElements()) {
						if (e.isMedia()) {
							String uri = e.getMediaInfo().getUri();
							try {
								// URI.create throws on a malformed rendition URI. The whole
								// playlist is then abandoned, and onPlaylistParseComplete is never
								// called.
								media.add(new HlsMediaInfo(uri == null ? null : resolve(url, URI.create(uri)), e.getMediaInfo()));
							} catch (IllegalArgumentException ex) {
								CnCLogger.Log.w("could not parse " + url, ex);
								observer.onError(ManifestParserError.PARSE_ERROR, ex.getMessage());
								return;
							}
						} else if (e.isPlayList()) {
							// Variants resolve against the playlist's URL. For example,
							// "low/index.m3u8" beside ".../a/master.m3u8" becomes
							// ".../a/low/index.m3u8".
							variants.add(new HlsPlaylistInfoWrapper(resolve(url, e.getURI()), e.getPlayListInfo()));
						}
					}
					observer.onPlaylistParseComplete(media.toArray(new IHlsMediaInfo[0]), variants.toArray(new IHlsPlaylistInfo[0]), playlist);
				} else {
					observer.onManifestParseComplete(new HlsManifestWrapper(playlist, url, type, subFolder, extXMedia));
				}
			}
		}, "HLSManifestParser").start();
	}

	private static URI resolve(URL base, URI uri) {
		try {
			// A null uri stays null. If the base URL is no valid URI, the unresolved uri is
			// returned.
			return uri == null ? null : base.toURI().resolve(uri);
		} catch (Exception e) {
			return uri;
		}
	}

	/** The body of a GET of url; a status of 400 or more is an IOException. */
	static byte[] fetch(URL url) throws IOException {
		HttpURLConnection connection = CommonUtil.Parser.getConnection(url);
		// Timeouts in ms: 30 s to connect, 60 s between reads.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(60000);
		try {
			// Only status 400 and above fails. Anything lower is read as the body.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole body is kept in memory.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs whether the read succeeds or throws.
			connection.disconnect();
		}
	}
}
