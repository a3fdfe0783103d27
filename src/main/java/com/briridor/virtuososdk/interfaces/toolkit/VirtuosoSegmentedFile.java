package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.briridor.dash.mpd.ElementTree;
import com.briridor.dash.mpd.SegmentUrl;
import com.briridor.dash.mpd.VirtuosoAdaptationSet;
import com.briridor.dash.mpd.VirtuosoInitialization;
import com.briridor.dash.mpd.VirtuosoMediaPresentationDescription;
import com.briridor.dash.mpd.VirtuosoPeriod;
import com.briridor.dash.mpd.VirtuosoRepresentation;
import com.briridor.dash.mpd.VirtuosoSegment;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.hlsm3u8.impl.Element;
import com.briridor.virtuososdk.hlsm3u8.impl.EncryptionInfo;
import com.briridor.virtuososdk.hssmanifest.impl.Chunk;
import com.briridor.virtuososdk.hssmanifest.impl.Manifest;
import com.briridor.virtuososdk.hssmanifest.impl.Protection;
import com.briridor.virtuososdk.hssmanifest.impl.QualityLevel;
import com.briridor.virtuososdk.hssmanifest.impl.StreamIndex;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A segmented asset (type 4; subtype HLS 6, HSS 7 or MPD 8). populate turns a parsed manifest into
 * rows of the fragment table (the pieces to download, and raw rows that keep the manifest's tags or
 * elements) and of the manifest table (the lines of an HLS master playlist), in the layout that the
 * local proxy reads to write the manifest back for playback.
 */
final class VirtuosoSegmentedFile extends AbstractVirtuosoAsset implements IEngVSegmentedFile {

	static final String WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
	/**
	 * find() is used, so the match may sit inside a longer value. "1920x1080" gives width 1920 and
	 * height 1080.
	 */
	private static final Pattern RESOLUTION = Pattern.compile("(\\d+)x(\\d+)");

	String localBaseDir;
	String playlistType;
	String version;
	boolean retry;
	/** The master playlist this asset was made from (HLS). */
	String cachedMaster;
	String codecs;
	long bitrate;
	long audioBitrate;
	long targetDuration;
	long durationSeconds;
	int width;
	int height;
	int completedCount;
	int videoCompletedCount;
	int fragmentCount;
	int videoFragmentCount;
	boolean downloadEncryptionKeys;
	boolean contentProtected;
	boolean unsupportedProtection;
	boolean hasAllLicenses;
	String protectionUuid;
	int segmentErrorCount;
	/** The manifest the proxy serves for playback (HSS). */
	String manifestString;
	double validatedFinalSize;

	/**
	 * -1 marks duration, size and dimensions as unknown. getDuration turns a negative duration
	 * into DURATION_UNKNOWN.
	 */
	VirtuosoSegmentedFile(int segmentedType, String assetId, String metadata) {
		super(Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER, segmentedType);
		this.assetId = assetId;
		this.metadata = metadata;
		durationSeconds = -1;
		width = -1;
		height = -1;
		downloadEncryptionKeys = true;
		expectedSize = -1;
	}

	VirtuosoSegmentedFile(Parcel in) {
		super(in);
	}

	VirtuosoSegmentedFile(Cursor c) {
		// Subtype 0 and the unknown markers are set first; the row's columns then replace them.
		this(0, null, null);
		AssetRows.read(this, c);
		localBaseDir = AssetRows.string(c, "filePath");
		playlistType = AssetRows.string(c, "playlistType");
		version = AssetRows.string(c, "hlsVersion");
		codecs = AssetRows.string(c, "hlsCodecs");
		bitrate = AssetRows.number(c, "bitrate", 0);
		audioBitrate = AssetRows.number(c, "audio_bitrate", 0);
		targetDuration = AssetRows.number(c, "targetDuration", 0);
		durationSeconds = AssetRows.number(c, "durationSeconds", -1);
		width = (int) AssetRows.number(c, "width", -1);
		height = (int) AssetRows.number(c, "height", -1);
		completedCount = (int) AssetRows.number(c, "hlsFragmentCompletedCount", 0);
		videoCompletedCount = (int) AssetRows.number(c, "hlsVideoFragmentCompletedCount", 0);
		fragmentCount = (int) AssetRows.number(c, "hlsFragmentCount", 0);
		videoFragmentCount = (int) AssetRows.number(c, "hlsVideoFragmentCount", 0);
		downloadEncryptionKeys = AssetRows.number(c, "hlsdownloadEncryptionKeys", 1) == 1;
		contentProtected = AssetRows.number(c, "protected", 0) == 1;
		unsupportedProtection = AssetRows.number(c, "unsupportedProtection", 0) == 1;
		hasAllLicenses = AssetRows.number(c, "hasAllLicenses", 0) == 1;
		protectionUuid = AssetRows.string(c, "protectionUuid");
		segmentErrorCount = (int) AssetRows.number(c, "segmentErrorCount", 0);
		manifestString = AssetRows.string(c, "manifest_string");
	}

	@Override
	protected void readFromParcel(Parcel in) {
		// Must read in the order writeToParcel writes: five strings, four longs, seven ints, then
		// four flags. manifestString, cachedMaster, retry and validatedFinalSize do not travel in
		// the parcel.
		super.readFromParcel(in);
		localBaseDir = readStringProperty(in);
		playlistType = readStringProperty(in);
		version = readStringProperty(in);
		codecs = readStringProperty(in);
		protectionUuid = readStringProperty(in);
		bitrate = in.readLong();
		audioBitrate = in.readLong();
		targetDuration = in.readLong();
		durationSeconds = in.readLong();
		width = in.readInt();
		height = in.readInt();
		completedCount = in.readInt();
		videoCompletedCount = in.readInt();
		fragmentCount = in.readInt();
		videoFragmentCount = in.readInt();
		segmentErrorCount = in.readInt();
		downloadEncryptionKeys = in.readInt() == 1;
		contentProtected = in.readInt() == 1;
		unsupportedProtection = in.readInt() == 1;
		hasAllLicenses = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeStringProperty(dest, localBaseDir);
		writeStringProperty(dest, playlistType);
		writeStringProperty(dest, version);
		writeStringProperty(dest, codecs);
		writeStringProperty(dest, protectionUuid);
		dest.writeLong(bitrate);
		dest.writeLong(audioBitrate);
		dest.writeLong(targetDuration);
		dest.writeLong(durationSeconds);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(completedCount);
		dest.writeInt(videoCompletedCount);
		dest.writeInt(fragmentCount);
		dest.writeInt(videoFragmentCount);
		dest.writeInt(segmentErrorCount);
		dest.writeInt(downloadEncryptionKeys ? 1 : 0);
		dest.writeInt(contentProtected ? 1 : 0);
		dest.writeInt(unsupportedProtection ? 1 : 0);
		dest.writeInt(hasAllLicenses ? 1 : 0);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = AssetRows.write(this);
		cv.put("filePath", localBaseDir);
		cv.put("playlistType", playlistType);
		cv.put("hlsVersion", version);
		cv.put("hlsCodecs", codecs);
		cv.put("bitrate", bitrate);
		cv.put("audio_bitrate", audioBitrate);
		cv.put("targetDuration", targetDuration);
		cv.put("durationSeconds", durationSeconds);
		cv.put("width", width);
		cv.put("height", height);
		cv.put("hlsFragmentCompletedCount", completedCount);
		cv.put("hlsVideoFragmentCompletedCount", videoCompletedCount);
		cv.put("hlsFragmentCount", fragmentCount);
		cv.put("hlsVideoFragmentCount", videoFragmentCount);
		cv.put("hlsdownloadEncryptionKeys", downloadEncryptionKeys ? 1 : 0);
		cv.put("protected", contentProtected ? 1 : 0);
		cv.put("unsupportedProtection", unsupportedProtection ? 1 : 0);
		cv.put("hasAllLicenses", hasAllLicenses ? 1 : 0);
		cv.put("protectionUuid", protectionUuid);
		cv.put("segmentErrorCount", segmentErrorCount);
		// Left out when null, so an asset without a playback manifest does not clear one already
		// stored.
		if (manifestString != null) {
			cv.put("manifest_string", manifestString);
		}
		return cv;
	}

	// Populating from manifests

	/** Writes the rows of one parse into the provider, in order. */
	private final class RowWriter {
		final Context context = CommonUtil.getApplicationContext();
		final List<VirtuosoFileSegment> rows = new ArrayList<VirtuosoFileSegment>();
		int nextRawId = 0;
		int index = fragmentCount;

		int raw(int parent, String tag, String data, String attribs, String children, int type, String subtype) {
			VirtuosoFileSegment s = VirtuosoFileSegment.raw(clientAuthority, getUuid(), tag, data, attribs);
			s.rawId = nextRawId++;
			s.rawParent = parent;
			// For raw rows, the enc_data column carries the element's children text.
			s.encData = TextUtils.isEmpty(children) ? null : children;
			s.fileType = type;
			s.fileSubtype = subtype;
			rows.add(s);
			return s.rawId;
		}

		VirtuosoFileSegment media(int parent, String remote, String localPath, int type, String subtype, String mime) {
			VirtuosoFileSegment s = new VirtuosoFileSegment(clientAuthority, getUuid(), localBaseDir);
			s.rawParent = parent;
			s.remotePath = remote;
			s.fileType = type;
			s.fileSubtype = subtype;
			s.mimeType = mime;
			s.filePath = localPath != null ? localPath : dir(subtype) + (index) + "-" + lastSegment(remote);
			index++;
			// The counts grow when a row is queued and reach the asset row only through save.
			fragmentCount++;
			if (type == FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO) {
				videoFragmentCount++;
			}
			rows.add(s);
			return s;
		}

		/**
		 * Stops at the first row that cannot be stored and throws; rows stored before it stay. The
		 * asset row is updated with the new counts and fields only after every row is stored.
		 */
		void save() throws AssetCreationFailedException {
			for (VirtuosoFileSegment s : rows) {
				if (!s.save(context)) {
					throw new AssetCreationFailedException("could not store the segments of " + assetId, getUuid());
				}
			}
			Uri asset = ContentUris.withAppendedId(Uri.parse("content://" + clientAuthority + "/internal/silentupdate"), getId());
			context.getContentResolver().update(asset, getContentValues(), null, null);
		}
	}

	private String dir(String subtype) {
		String dir = localBaseDir == null ? "" : (localBaseDir.endsWith("/") ? localBaseDir : localBaseDir + "/");
		return TextUtils.isEmpty(subtype) ? dir : dir + subtype + "/";
	}

	private static String lastSegment(String url) {
		String path = Uri.parse(url).getLastPathSegment();
		return TextUtils.isEmpty(path) ? "segment" : path;
	}

	/**
	 * Decided by the extension of the last path segment, in any letter case. An unknown extension
	 * gives null.
	 */
	private static String mimeFor(String url) {
		String name = lastSegment(url).toLowerCase();
		if (name.endsWith(".ts")) return "video/MP2T";
		if (name.endsWith(".aac")) return "audio/aac";
		if (name.endsWith(".vtt") || name.endsWith(".webvtt")) return "text/vtt";
		if (name.endsWith(".mp4") || name.endsWith(".m4s") || name.endsWith(".m4v")) return "video/mp4";
		if (name.endsWith(".m4a")) return "audio/mp4";
		return null;
	}

	/**
	 * HLS: one media playlist (the chosen variant, type 2, or a rendition, type 3/4/5 in its sub
	 * folder). Tags become raw rows, a key change a key row, each URI a segment row; the variant or
	 * rendition line goes to the manifest table.
	 */
	@Override
	public void populate(IHlsManifest man, int index, String oauth) throws AssetCreationFailedException {
		// For the variant (type 2), the index argument is stored as bitrate and oauth as codecs,
		// and the playlist's own fields are kept.
		RowWriter w = new RowWriter();
		Context context = w.context;
		int type = man.getVariant();
		String subFolder = man.getSourceName();
		Object tag = man.getTag();
		ContentValues line = new ContentValues();
		line.put(RootManifest.RootManifestColumns.FILE_UUID, getUuid());
		line.put(RootManifest.RootManifestColumns.TYPE, type);
		if (tag instanceof IHlsPlaylistInfo) {
			IHlsPlaylistInfo info = (IHlsPlaylistInfo) tag;
			line.put(RootManifest.RootManifestColumns.LINE, info.getLine());
			if (info.getResolution() != null) {
				Matcher m = RESOLUTION.matcher(info.getResolution());
				if (m.find()) {
					width = Integer.parseInt(m.group(1));
					height = Integer.parseInt(m.group(2));
				}
			}
		} else if (tag instanceof IHlsMediaInfo) {
			IHlsMediaInfo media = (IHlsMediaInfo) tag;
			line.put(RootManifest.RootManifestColumns.LINE, media.getLineWithUriTag());
			line.put(RootManifest.RootManifestColumns.LANG, media.getLanguage());
			line.put(RootManifest.RootManifestColumns.SUB_FOLDER, subFolder);
		}
		if (type == 2) {
			bitrate = index;
			codecs = oauth;
			targetDuration = man.getTargetDuration();
			playlistType = man.getType();
			version = man.getVersion();
		}
		float seconds = 0;
		EncryptionInfo lastKey = null;
		for (Element e : man.getElements()) {
			// Elements without a URI are skipped together with their tags.
			if (e.getURI() == null) {
				continue;
			}
			for (Map.Entry<String, String> t : e.getTags()) {
				// Tags are written before their segment, so the _id order follows the playlist.
				// Raw tag rows have no parent (-1).
				w.raw(-1, t.getKey(), t.getValue(), null, null, type, subFolder);
			}
			String remote = resolve(man.getUrl(), e.getURI());
			// Compared by reference: a run of segments sharing one EncryptionInfo gets one key
			// row, written before the first of them. A key without a URI gets no row.
			if (e.isEncrypted() && e.getEncryptionInfo() != lastKey && e.getEncryptionInfo().getURI() != null) {
				EncryptionInfo key = e.getEncryptionInfo();
				VirtuosoFileSegment k = w.media(-1, resolve(man.getUrl(), key.getURI()), null, type, subFolder, "application/octet-stream");
				k.encrypted = true;
				k.encMethod = key.getMethod();
				k.encData = key.getIV() == null ? null : "IV=" + key.getIV();
				// The name comes from the key URI, so ".key" is added unless it is already there.
				if (!k.filePath.endsWith(".key")) {
					k.filePath = k.filePath + ".key";
				}
				contentProtected = true;
			}
			lastKey = e.getEncryptionInfo();
			VirtuosoFileSegment s = w.media(-1, remote, null, type, subFolder, mimeFor(remote));
			// Seconds are rounded to milliseconds: 6.006 becomes 6006.
			s.duration = Math.round(e.getDuration() * 1000);
			// Zero or negative durations do not count toward the total.
			if (e.getDuration() > 0) {
				seconds += e.getDuration();
			}
		}
		if (type == 2) {
			// Only the variant sets the asset's duration. For example, 3 × 6.006 s sums to 18.018
			// and is stored as 18.
			durationSeconds = Math.round(seconds);
		}
		// Only a playlist or media tag gives a line. It is inserted before the fragment rows are
		// saved.
		if (line.containsKey(RootManifest.RootManifestColumns.LINE)) {
			context.getContentResolver().insert(RootManifest.RootManifestColumns.CONTENT_URI(clientAuthority), line);
		}
		w.save();
	}

	private static String resolve(URL base, URI uri) {
		try {
			return base == null ? uri.toString() : base.toURI().resolve(uri).toString();
		} catch (Exception e) {
			return uri.toString();
		}
	}

	/**
	 * HSS: per stream index the quality level nearest the limit (video limit, audio offset), every
	 * chunk of it as a segment row, and the reduced manifest kept for playback.
	 */
	@Override
	public void populate(IHssManifest man, int limit, int offset, String oauth) throws AssetCreationFailedException {
		RowWriter w = new RowWriter();
		// man must be an HssManifestWrapper; any other implementation fails here with
		// ClassCastException.
		Manifest source = ((HssManifestWrapper) man).manifest;
		Manifest local;
		try {
			local = source.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssetCreationFailedException("cannot copy the manifest", getUuid());
		}
		for (Protection p : source.protection()) {
			local.addProtection(p);
			contentProtected = true;
			// With several protection entries, the last system ID is kept.
			protectionUuid = p.systemID();
		}
		for (StreamIndex si : man.getStreamIndices()) {
			int type = "video".equals(si.type()) ? 2 : "audio".equals(si.type()) ? 3 : 5;
			// Picks an exact bitrate, else the highest below the wanted one, else the lowest of
			// all. With levels 300000, 800000 and 1500000, wanting 1000000 gives 800000 and
			// wanting 200000 gives 300000.
			QualityLevel q = null;
			QualityLevel lesser = null;
			QualityLevel least = null;
			// Video is matched against limit; audio and every other type are matched against
			// offset.
			long wanted = type == 2 ? limit : offset;
			for (QualityLevel level : si.qualityLevels()) {
				if (level.bitrate() == wanted) {
					q = level;
					break;
				}
				if (level.bitrate() < wanted && (lesser == null || level.bitrate() > lesser.bitrate())) lesser = level;
				if (least == null || level.bitrate() < least.bitrate()) least = level;
			}
			q = q != null ? q : lesser != null ? lesser : least;
			// A stream with no quality levels is left out of the local manifest and gets no rows.
			if (q == null) {
				continue;
			}
			StreamIndex copy;
			try {
				copy = si.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssetCreationFailedException("cannot copy the manifest", getUuid());
			}
			copy.addQualityLevel(q);
			copy.setNumberOfQualityLevels(1);
			if (type == 2) {
				bitrate = q.bitrate();
				width = q.maxWidth() > 0 ? q.maxWidth() : width;
				height = q.maxHeight() > 0 ? q.maxHeight() : height;
			} else if (type == 3) {
				audioBitrate = q.bitrate();
			}
			for (Chunk chunk : si.chunks()) {
				copy.addChunk(chunk);
				String remote = resolve(man.getUrl(), chunk.uri(q.bitrate()));
				// Chunk files lie in the base directory itself, prefixed by the type number rather
				// than a running index, while the row's subtype is the stream type text.
				w.media(-1, remote, dir(null) + type + "-" + lastSegment(remote), type, si.type(), type == 2 ? "video/mp4" : type == 3 ? "audio/mp4" : null);
			}
			local.addStreamIndex(copy);
		}
		if (man.getTimescale() > 0) {
			// Integer division: 1200000000 at a timescale of 10000000 gives 120 seconds. A zero
			// timescale leaves the duration unchanged.
			durationSeconds = man.getDuration() / man.getTimescale();
		}
		manifestString = local.toString();
		w.save();
	}

	/**
	 * DASH: the (already reduced) MPD as raw element rows, MPD 0 at the root, each row's rawParent
	 * its enclosing element; the media pieces hang under their segment element (SegmentBase,
	 * SegmentList, SegmentTemplate) or its Initialization, in the form the proxy writes back.
	 */
	void populate(VirtuosoMediaPresentationDescription mpd, int limit, int offset, String remoteId) throws AssetCreationFailedException {
		RowWriter w = new RowWriter();
		// The MPD element is the first row of a fresh writer, so its rawId is 0.
		int root = w.raw(-1, mpd.name, mpd.text, mpd.attributes, mpd.rawChildrenDataNoBaseUrl(), 0, null);
		// presentationDuration is divided as milliseconds: 125500 gives 125.
		durationSeconds = mpd.presentationDuration / 1000;
		for (VirtuosoPeriod p : mpd.periods) {
			int period = w.raw(root, p.name, p.text, p.attributes, p.rawChildrenDataNoBaseUrl(), 0, null);
			for (VirtuosoAdaptationSet a : p.adaptationSets) {
				noteProtection(a);
				int set = w.raw(period, a.name, a.text, a.attributes, a.rawChildrenDataNoBaseUrl(), 0, null);
				// An adaptation set without a positive type is treated as video.
				int type = a.type > 0 ? a.type : FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO;
				for (VirtuosoRepresentation r : a.representations) {
					noteProtection(r);
					if (type == 2) {
						bitrate = r.bandwidth;
						// The attribute must follow a space and be double-quoted, and both width
						// and height must match; otherwise the size is kept. With several video
						// representations the last one wins, as for bitrate.
						Matcher wm = Pattern.compile(" width=\"(\\d+)\"").matcher(r.attributes);
						Matcher hm = Pattern.compile(" height=\"(\\d+)\"").matcher(r.attributes);
						if (wm.find() && hm.find()) {
							width = Integer.parseInt(wm.group(1));
							height = Integer.parseInt(hm.group(1));
						}
					} else if (type == 3) {
						audioBitrate = r.bandwidth;
					}
					if (type == 2 || type == 3) {
						// Codecs of video and audio representations are joined with commas, e.g.
						// "avc1.4d401f,mp4a.40.2". A null codec adds nothing.
						codecs = TextUtils.isEmpty(codecs) ? r.codec : (r.codec == null ? codecs : codecs + "," + r.codec);
					}
					int rep = w.raw(set, r.name, r.text, r.attributes, r.rawChildrenDataNoBaseUrl(), 0, null);
					// Example: audio, language "en" and bandwidth 128000 give "audio_en_128000".
					// Characters other than letters, digits, "_", "." and "-" are then removed, so
					// "zh Hans" becomes "zhHans".
					String sub = (type == 2 ? "video" : type == 3 ? "audio" : "text")
							+ (TextUtils.isEmpty(r.language) ? "" : "_" + r.language) + "_" + r.bandwidth;
					sub = sub.replaceAll("[^A-Za-z0-9_.-]", "");
					populateSegments(w, rep, r, type, sub, p.durationUs());
				}
			}
		}
		w.save();
	}

	/**
	 * Row layout: the segment element goes under the representation and its Initialization under
	 * the segment element. The init piece goes under Initialization when there is one, else under
	 * the segment element.
	 */
	private void populateSegments(RowWriter w, int rep, VirtuosoRepresentation r, int type, String sub, long periodUs) {
		VirtuosoSegment s = r.vsegment.withRepresentationId(r.identifier).withBandwidth(r.bandwidth);
		int seg = w.raw(rep, s.name, s.text, s.attributes, s.rawChildrenDataNoBaseUrl(), 0, null);
		int initParent = seg;
		VirtuosoInitialization init = s.initialization();
		if (init != null) {
			initParent = w.raw(seg, init.name, init.text, init.attributes, init.rawChildrenDataNoBaseUrl(), 0, null);
		}
		String initUrl = s.initializationUrl();
		// The segment's own base URL wins over the representation's.
		String base = s.baseUrl() == null ? r.baseUrl : s.baseUrl();
		if (initUrl != null) {
			// Template pieces keep their path relative to the base URL inside the subtype folder;
			// other pieces get index-numbered names from media.
			w.media(initParent, initUrl, s.isTemplate() ? dir(sub) + relative(base, initUrl) : null,
					FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_INIT, sub, r.mimeType);
		}
		if (s.isList()) {
			List<String> urls = s.segmentUrls(periodUs);
			for (int i = 0; i < urls.size(); i++) {
				SegmentUrl element = s.getSegmentUrlElement(i);
				// Each SegmentURL gives a raw row holding the URL and then a media row, both under
				// the segment element.
				w.raw(seg, SegmentUrl.MPD_TAG, urls.get(i), element == null ? null : element.attributes, null, 0, null);
				w.media(seg, urls.get(i), null, type, sub, r.mimeType);
			}
		} else {
			for (String url : s.segmentUrls(periodUs)) {
				if (url != null) {
					w.media(seg, url, s.isTemplate() ? dir(sub) + relative(base, url) : null, type, sub, r.mimeType);
				}
			}
		}
	}

	/** The path of url under the directory of base (a template's own layout), else its file name. */
	private static String relative(String base, String url) {
		int q = url.indexOf('?');
		String u = q < 0 ? url : url.substring(0, q);
		String dir = base == null ? null : base.substring(0, base.lastIndexOf('/') + 1);
		if (!TextUtils.isEmpty(dir) && u.startsWith(dir) && u.length() > dir.length()) {
			return u.substring(dir.length());
		}
		return lastSegment(u);
	}

	private void noteProtection(ElementTree e) {
		// Any ContentProtection sets the flag. The UUID changes only for Widevine, so other
		// systems keep whatever was set before.
		if (e.hasContentProtection()) {
			contentProtected = true;
			if (e.hasWidevineProtection()) {
				protectionUuid = WIDEVINE_UUID;
			}
		}
	}

	// Segments

	private List<ISegment> query(Context context, String selection, String[] args) {
		List<ISegment> result = new ArrayList<ISegment>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(FileSegment.SegmentColumns.CONTENT_URI(clientAuthority), null,
					selection, args, "_id ASC");
			while (c != null && c.moveToNext()) {
				result.add(new VirtuosoFileSegment(clientAuthority, localBaseDir, c));
			}
		} finally {
			if (c != null) c.close();
		}
		return result;
	}

	@Override
	public List<ISegment> getAllSegments(Context context) {
		return query(context, FileSegment.Query.WHERE_PARENT_IS, new String[]{getUuid()});
	}

	@Override
	public List<ISegment> getSegments(Context context) {
		return query(context, FileSegment.Query.WHERE_PARENT_IS + " AND " + FileSegment.Query.WHERE_IS_NOT_RAW, new String[]{getUuid()});
	}

	@Override
	public List<ISegment> getSegments() {
		return getSegments(CommonUtil.getApplicationContext());
	}

	@Override
	public List<ISegment> getSegmentsForTypes(Context context, int type, String subtype) {
		return getSegmentsForTypes(context, Integer.toString(type), subtype);
	}

	@Override
	public List<ISegment> getSegmentsForTypes(Context context, String type, String subtype) {
		if (TextUtils.isEmpty(subtype)) {
			return query(context, FileSegment.Query.WHERE_PARENT_IS + " AND " + FileSegment.Query.WHERE_FILE_TYPE_IS,
					new String[]{getUuid(), type});
		}
		return query(context, FileSegment.Query.WHERE_PARENT_IS + " AND " + FileSegment.Query.WHERE_FILE_TYPE_AND_SUBTYPE_IS,
				new String[]{getUuid(), type, subtype});
	}

	@Override
	public List<IEngVirtuosoFileSegment> pendingFragments(Context context) {
		// Any status other than 10 counts, failed ones too. Every call reads all segment rows.
		List<IEngVirtuosoFileSegment> pending = new ArrayList<IEngVirtuosoFileSegment>();
		for (ISegment s : getSegments(context)) {
			if (s.getDownloadStatus() != 10) {
				pending.add((IEngVirtuosoFileSegment) s);
			}
		}
		return pending;
	}

	@Override
	public IEngVirtuosoFileSegment getNextDownloadSegment(Context context) {
		return getNextDownloadSegment(context, null);
	}

	@Override
	public IEngVirtuosoFileSegment getNextDownloadSegment(Context context, Set<Integer> excluded) {
		// Returns the first pending row in _id order that is not excluded. Key rows are skipped
		// when keys are not to be downloaded. Returns null when none is left.
		for (IEngVirtuosoFileSegment s : pendingFragments(context)) {
			if (excluded == null || !excluded.contains(s.getId())) {
				if (!downloadEncryptionKeys && s.isEncryptionSegment()) {
					continue;
				}
				return s;
			}
		}
		return null;
	}

	@Override
	public void initDownloadSegmentProvider() {
	}

	@Override
	public void finalizeDownloadSegmentProvider() {
	}

	@Override
	public boolean downloaderUpdateSegment(Context context, IEngVirtuosoFileSegment segment) {
		return segment.update(context, true);
	}

	@Override
	public void updateSegment(Context context, ISegment segment) {
		((IEngVirtuosoFileSegment) segment).update(context, true);
	}

	@Override
	public int addSegments(List<String> urls) {
		return addSegments(CommonUtil.getApplicationContext(), urls);
	}

	@Override
	public int addSegments(Context context, List<String> urls) {
		// Added as video rows in the base directory, with names numbered from fragmentCount. A
		// storage failure returns 0, while rows stored before it stay.
		RowWriter w = new RowWriter();
		for (String url : urls) {
			w.media(-1, url, null, FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO, null, mimeFor(url));
		}
		try {
			w.save();
		} catch (AssetCreationFailedException e) {
			return 0;
		}
		return urls.size();
	}

	@Override
	public int getCompletedCount(Context context) {
		// Counted from the table, not taken from completedCount.
		int count = 0;
		for (ISegment s : getSegments(context)) {
			if (s.getDownloadStatus() == 10) count++;
		}
		return count;
	}

	@Override
	public void removeSegments(ContentResolver cr) {
		cr.delete(FileSegment.SegmentColumns.CONTENT_URI(clientAuthority), FileSegment.Query.WHERE_PARENT_IS, new String[]{getUuid()});
		cr.delete(RootManifest.RootManifestColumns.CONTENT_URI(clientAuthority), RootManifest.Query.WHERE_FILE_UUID_IS, new String[]{getUuid()});
	}

	@Override
	public boolean fetchLicenses(Context context) {
		return hasLicenses(context);
	}

	@Override
	public boolean hasLicenses(Context context) {
		// True when the content is unprotected, when all licences are held, or when the protection
		// is not Widevine, including when no UUID is recorded.
		return !contentProtected || hasAllLicenses || !WIDEVINE_UUID.equals(protectionUuid);
	}

	@Override
	public boolean downloadEncryptionKeys() {
		return downloadEncryptionKeys;
	}

	// Accessors

	@Override public String getLocalBaseDir() { return localBaseDir; }
	@Override public void setLocalBaseDir(String baseDir) { localBaseDir = baseDir; }
	@Override public int segmentedFileType() { return subType; }
	@Override public long getDuration() { return durationSeconds < 0 ? DURATION_UNKNOWN : durationSeconds * 1000; }
	@Override public long getTargetDuration() { return targetDuration; }
	@Override public long getBitRate() { return bitrate; }
	@Override public long getAudioBitRate() { return audioBitrate; }
	@Override public String codecs() { return codecs; }
	@Override public void setValidatedFinalSize(double size) { validatedFinalSize = size; }
	@Override public int getHeight() { return height; }
	@Override public int getWidth() { return width; }
	@Override public String playlistType() { return playlistType; }
	@Override public String version() { return version; }
	@Override public int getVideoCompletedCount() { return videoCompletedCount; }
	@Override public void setVideoCompletedCount(int count) { videoCompletedCount = count; }
	@Override public void setCompletedCount(int count) { completedCount = count; }
	@Override public int getTotalSegments() { return fragmentCount; }
	@Override public int getTotalSegmentsComplete() { return completedCount; }
	@Override public int getSegmentErrorCount() { return segmentErrorCount; }
	@Override public int incrementAndGetSegmentErrorCount() { return ++segmentErrorCount; }
	@Override public void resetSegmentErrorCount() { segmentErrorCount = 0; }
	@Override public boolean isContentProtected() { return contentProtected; }
	@Override public String contentProtectionUuid() { return protectionUuid; }
	@Override public boolean contentProtectionTypeIsSupported() { return !unsupportedProtection; }
	@Override public String getPlaybackManifest() { return manifestString; }
	@Override public double percentWeighting() { return 1.0; }

	@Override
	public URL getPlaylist() throws MalformedURLException {
		return new URL(CommonUtil.createPlaylistFile(CommonUtil.getProxy(), localBaseDir, clientAuthority, getUuid(), subType));
	}

	@Override
	public void regenerateFilePath(ContentResolver resolver, String authority, Context context) {
		String path = VirtuosoContentBox.assetFilePath(this, resolver, authority, context);
		if (path != null) {
			localBaseDir = path;
		}
	}
}
