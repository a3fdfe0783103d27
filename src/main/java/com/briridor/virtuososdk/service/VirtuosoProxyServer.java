/*
 * Runs a local HTTP server, built on the OkHttp MockWebServer dispatcher, that lets on-device
 * players play downloaded assets: it builds HLS playlists and DASH/Smooth manifests from segment
 * records, serves segment files with Range support, and serves stored HLS keys after decrypting
 * them. Manifest requests set the shared static currentGroup and fill segmentsByKey, and later
 * segment and key requests resolve files through that state, so a manifest must be fetched before
 * its segments. When a segment is missing on disk, the proxy downloads it, stores it, updates its
 * record and broadcasts the result. Requests under /ext/ return HTML debug pages, but only under
 * the reference provider authority.
 */
package com.briridor.virtuososdk.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.RangeHeader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import static com.briridor.virtuososdk.utility.logger.CnCLogger.Log;

/**
 * Serves downloaded assets, segments and generated manifests to local players over HTTP.
 */
public class VirtuosoProxyServer extends Dispatcher{

    /**
     * Asset whose segments were last mapped by a manifest request. Segment, key and remote-fetch
     * requests read it, and a new manifest for a different asset replaces it. It is static, so
     * every instance shares it.
     */
    private static IEngVSegmentedFile currentGroup;
    /**
     * Maps a request path, a bare file name or an absolute file path to the segment record that
     * owns it. The file-serving branches use it when the requested file is empty or absent on
     * disk.
     */
    private static Map<String, ISegment> segmentsByKey = Collections.synchronizedMap(new HashMap<String,ISegment>());
    /**
     * Ids of type 2 segments collected while manifests are built. The list is cleared together
     * with segmentsByKey.
     */
    private static List<Integer> segmentIds = Collections.synchronizedList(new LinkedList<Integer>());
    /**
     * Records each "assetId:id" pair for which a playback_initiated event has already been saved.
     * It is a plain HashMap, so all access goes through synchronized (playbackReported).
     */
    private static Map<String, Boolean> playbackReported = new HashMap<String, Boolean>();

    /**
     * Port used for generated URLs and for the proxy base published through CommonUtil.setProxy. A
     * value of 0 means not yet known.
     */
    private int port = 0;
    private InetAddress proxyAddress = null;
    /**
     * Toggled by the /ext/toggle_emulator page. When true, generated URLs use the fixed loopback
     * host instead of proxyAddress.
     */
    private boolean useLocalhost = false;

    public void setProxyAddress(InetAddress inetAddress) {
        this.proxyAddress = inetAddress;

        if (port > 0) {
            CommonUtil.setProxy("http://" + proxyAddress.getHostAddress() + ":" + port + "/");
        }
    }

    /**
     * Taken from the context in setContext. Manifest branches answer 500 while it is null.
     */
    ContentResolver contentResolver = null;

    Context context;

    /**
     * Must be called before any request is dispatched, because handleRequest and its helpers use
     * both context and contentResolver.
     */
    public void setContext(Context context) { this.context = context; this.contentResolver = context.getContentResolver(); }

    /**
     * Mirror of setProxyAddress. Once an address is already set, this republishes the proxy base
     * with the new port.
     */
    public void setPort(int port) {
        this.port = port;

        if (this.proxyAddress != null) {
            CommonUtil.setProxy("http://" + proxyAddress.getHostAddress() + ":" + port + "/");
        }
    }

    /**
     * Routes one request to a response. Only GET is answered. Paths under /ext/ produce HTML debug
     * pages, and all other paths are classified by file name as crossdomain.xml, a DASH
     * "manifest", playlist.m3u8, a remote-backed segment, an .m3u8 or .mpd manifest built from the
     * database, a local segment, or a stored .key. proxyAddress must be set before the first call,
     * because the host string is built from it.
     */
    private MockResponse handleRequest(RecordedRequest req) {

        String host = "http://" + proxyAddress.getHostAddress()+":"+ port;
        if (useLocalhost) {
            host = "http://127.0.0.1:5000";
        }

        Log.d("Handling Request");

        final MockResponse response = new MockResponse();
        // Other methods get 501 without any further parsing.
        if (!req.getMethod().toUpperCase(Locale.ENGLISH).equals("GET")) {
            response.setStatus("HTTP/1.1 501 Not Implemented");
            return response;
        }

        String requestLine = req.getPath();

        Uri request = null;
        try {
            // The whole path, query included, is URL-decoded before parsing. An encoded "%3F"
            // therefore becomes a real query separator, and getPath() returns the decoded path.
            // The fallback uses the platform default decoding.
            request = Uri.parse(URLDecoder.decode(requestLine, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            request = Uri.parse(URLDecoder.decode(requestLine));
        }

        String requestURI = request.getPath();
        request.getQuery();

        // parse the URI
        Log.d("THEPROXYREQUEST INT received request: " + requestLine);

        Headers headers = req.getHeaders();
        Log.d("THEPROXYREQUEST INT HEADERS: " + headers.toString());

        // The URL path is treated directly as a file-system path. For example, "/data/x/seg.ts"
        // maps to that absolute file.
        File file = new File(requestURI);
        String fname = file.getName();
        String fnameLowerCase = fname.toLowerCase();
        String filePathLowerCase = file.getAbsolutePath().toLowerCase();

        // check external or internal
        boolean ifExtern = requestURI.startsWith("/ext/");
        // check type of file
        String authority = CommonUtil.getAuthority(context);

        // The /ext/ pages are for a desktop browser. Every /ext/ page is wrapped in one HTML
        // document and returned with status 200.
        if (ifExtern) {

            // Debug pages are served only when the app's provider authority equals the reference
            // authority. Any other authority gets 404.
            if (authority.equals("com.briridor.virtuososdk.provider.reference")) {
                final StringBuilder responseString = new StringBuilder();
                responseString.append("<!DOCTYPE html>");
                responseString.append("<html><body>");

                // Lists downloaded assets of content type 4 as links. HLS playlists link back to
                // /ext/<uuid>, which renders a video page, and other playlists link to an external
                // web player.
                if (fname.equalsIgnoreCase("list")) {

                    Assets assetProvider = new Assets(context, authority);

                    Cursor cur = null;
                    try {
                        // The selection arguments hold the content type as the string "4", as the
                        // provider expects.
                        cur = assetProvider.getDownloaded().getCursor(new String[]{
                                        "uuid",
                                        "playlist",
                                        "description",
                                        "assetId",
                                }, //projection
                                "contentType=?",
                                new String[]{"4"});
                        if (cur != null) {

                            int playlistColumn = cur.getColumnIndex("playlist");

                            int descriptionIndex = cur.getColumnIndex("description");

                            int uuidIndex = cur.getColumnIndex("uuid");
                            int assetIdIndex = cur.getColumnIndex("assetId");

                            while (cur.moveToNext()) {

                                String playlist = cur.getString(playlistColumn);

                                // HLS assets are detected by ".m3u8" anywhere in the stored
                                // playlist string.
                                if (playlist.contains(".m3u8")) {
                                    //create a local link using the asset ID
                                    responseString.append("<a href=\"");
                                    responseString.append(host);
                                    responseString.append("/ext/");
                                    responseString.append(cur.getString(uuidIndex));
                                    responseString.append("\">");
                                    responseString.append(cur.getString(descriptionIndex) + " - " + cur.getString(assetIdIndex));
                                    responseString.append("</a>");
                                    responseString.append("<br />");
                                } else  {
                                    // For non-HLS playlists, the stored playlist has the published
                                    // proxy prefix removed and is re-rooted on host, with a "/"
                                    // inserted when the remainder lacks one.
                                    responseString.append("<a href=\"");
                                    responseString.append("http://amsplayer.azurewebsites.net/?player=silverlight&format=smooth&url=");
                                    responseString.append(host);
                                    playlist = playlist.replace(CommonUtil.getProxy(), "");
                                    if (!playlist.startsWith("/")) {
                                        responseString.append("/");
                                    }
                                    responseString.append(playlist);
                                    responseString.append("\">");
                                    responseString.append(cur.getString(descriptionIndex) + " - " + cur.getString(assetIdIndex));
                                    responseString.append("</a>");
                                    responseString.append("<br />");
                                }
                            }
                        }
                    } catch (Exception ex) {

                    } finally {
                        // Query failures are swallowed, so a broken cursor yields a page with no
                        // links, not an error.
                        if (cur != null && !cur.isClosed())
                            cur.close();
                    }
                }else if (fname.equalsIgnoreCase("toggle_emulator")) {
                    // Flips the host used by this instance for all later responses and reports the
                    // new value.
                    useLocalhost = !useLocalhost;
                    responseString.append("Proxy Server using localhost urls = ");
                    responseString.append(useLocalhost);
                }else if(fname.equalsIgnoreCase("db_file")){
                    // The db_* pages dump the file, root-manifest and segment tables through
                    // appendDatabaseTable, which reads fields, uuid and list_fields from the
                    // query.
                    appendDatabaseTable(responseString, com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(authority), request);
                }else if(fname.equalsIgnoreCase("db_root")){
                    appendDatabaseTable(responseString, RootManifest.RootManifestColumns.CONTENT_URI(authority), request);
                }else if(fname.equalsIgnoreCase("db_frag")){
                    appendDatabaseTable(responseString, FileSegment.SegmentColumns.CONTENT_URI(authority), request);
                }else {
                    //it is a request from the reference application, we need to format a page for playback
                    Assets assetProvider = new Assets(context, authority);
                    // Any other name is taken as an asset uuid, and the result is cast to a
                    // segmented file without a type check.
                    IIdentifier a = assetProvider.get(fname);
                    int width = ((IEngVSegmentedFile) a).getWidth();
                    int height = ((IEngVSegmentedFile) a).getHeight();
                    // A width of -1 means no stored dimensions, so the page falls back to 640x480.
                    // Height is replaced only in that case.
                    if (width == -1) {
                        width = 640;
                        height = 480;
                    }
                    String playlist = null;

                    // A missing or failing playlist leaves playlist null, and the page then has an
                    // empty body.
                    try {
                        playlist = ((IEngVSegmentedFile) a).getPlaylist().getPath();
                    } catch (Exception ex) {
                    }
                    if (playlist != null) {
                        responseString.append("<video id=\"video\" width=\"" + width + "\" height=\"" + height + "\" autoplay controls>");
                        responseString.append("<source src=\"");
                        responseString.append(host);
                        responseString.append(playlist);
                        responseString.append("\" ");
                        responseString.append("type=\"application/x-mpegURL\" />");
                        responseString.append("</video>");
                    }
                }

                responseString.append("</body></html>");

                // All debug pages are sent as text/html with status 200.
                response.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "text/html").setBody(responseString.toString());
            }else{
                response.setStatus("HTTP/1.1 404 NOT FOUND");
                Log.e("Cannot use external browser unless through reference app.");
            }
        } else {

            //internal app request

            boolean isHLSFile = fname.endsWith(".m3u8");
            // Suffix checks on fname are case-sensitive, while the "manifest" and crossdomain
            // checks use the lower-cased name.
            boolean isDASHFile = fname.endsWith(".mpd");
            boolean isDASHRequest = (fnameLowerCase.equals("manifest"));               // a request for the dynamic manifest
            boolean isDashParent = fnameLowerCase.equals("crossdomain.xml");    // a request for the cross domain policy
            // Only an .m3u8 name can be a playlist request, and the name match ignores case.
            boolean isPlaylistRequest = false;          // a request for the re-generated m3u8 playlist
            if(isHLSFile)
                isPlaylistRequest = fname.equalsIgnoreCase("playlist.m3u8");

            /* If it is an HSS url, we might need to provide the absolute path to the file */
            if (filePathLowerCase.contains("/qualitylevels(") && filePathLowerCase.contains("/fragments(") && filePathLowerCase.contains(".ism")) {
                // Smooth Streaming fragment URLs are mapped to a flat file. Everything from the
                // authority onward is replaced by the last path part. For example,
                // "/r/auth/a.ism/QualityLevels(100)/Fragments(video=0)" becomes
                // "/r/Fragments(video=0)".
                String curPath = file.getAbsolutePath();
                int idx = curPath.indexOf(authority);
                String hssReplacementPath = curPath.substring(0, idx) + fname;
                Log.d("hss fragment path: " + hssReplacementPath);
                file = new File(hssReplacementPath);
            }

            // An empty file falls back to the file of a known segment
            if (file.length() == 0) {
                // Lookup order is the decoded request path, then the bare file name, then the
                // absolute file path. A match replaces file with the segment's stored path, so
                // later existence checks see the real file.
                ISegment seg = segmentsByKey.get(requestURI);
                if (seg == null) {
                    seg = segmentsByKey.get(fname);
                }
                if(seg == null){
                    seg = segmentsByKey.get(file.getAbsolutePath());
                }
                if (seg != null) {
                    file = new File(seg.getFilePath());
                }
            }

            /* Notify user of requested file name */
            Log.d("requesting file " + file.getName());

            // Answers a permissive cross-domain policy for Smooth Streaming clients.
            if (isDashParent) {
                /* handle crossdomain.xml */
                response.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "text/html").setBody("<?xml version=\"1.0\" ?><cross-domain-policy><site-control permitted-cross-domain-policies=\"master-only\"/><allow-access-from domain=\"*\"/><allow-http-request-headers-from domain=\"*\" headers=\"*\"/></cross-domain-policy>");
            } else if (isDASHRequest) {
                /* handle Dash Specific Server Manifests */

                if (contentResolver == null) {
                    response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
                    return response;
                }

                // Manifest Support (Dynamic Content Support)
                File parent = file.getParentFile();
                // A name with no parent directory cannot be tied to an asset.
                if (parent == null) {
                    response.setStatus("HTTP/1.1 404 NOT FOUND");
                    Log.e("Parent for File " + file.getPath() + " not found");
                    return response;
                }
                // The path layout is expected to be "/<authority>/<uuid>.ism/manifest". For
                // example, "/auth/abc.ism/manifest" gives grandParentName "auth" and bandwidthPath
                // "abc".
                String id = parent.getName();
                String grandParentName = parent.getParentFile().getName();
                String bandwidthPath = id.substring(0, id.lastIndexOf(".ism"));

                // canPlay must return exactly 1. Any other result gives 403 before any state
                // changes.
                if (new PermissionManager().canPlay(context, grandParentName, bandwidthPath) != 1) {
                    response.setStatus("HTTP/1.1 403 FORBIDDEN");
                    return response;
                }
                /* get the manifest from the provider */
                Assets assetProvider = new Assets(context, grandParentName);
                IIdentifier a = assetProvider.get(bandwidthPath);
                // Only assets of type 4 have segment lists. For other assets or a missing record,
                // the shared map is left untouched and 404 is returned.
                if (a != null && a.getType() == 4) {
                    currentGroup = (IEngVSegmentedFile) a;
                    // Clearing here drops the mappings of any previously played asset, so segments
                    // of that asset can no longer be fetched through the map.
                    segmentsByKey.clear();
                    segmentIds.clear();

                    List<ISegment> segments = currentGroup.getAllSegments(context);

                    for (ISegment segment : segments) {
                        IEngVirtuosoFileSegment seg = (IEngVirtuosoFileSegment) segment;
                        // Each segment is registered under its directory plus its file name with
                        // everything up to the first dash removed, and also under that short name.
                        // For example, ".../v/0007-Fragments(video=0)" gives
                        // ".../v/Fragments(video=0)" and "Fragments(video=0)".
                        String filePath = resolveFilePath(seg);
                        String urlBasePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
                        String fname1 = filePath.substring(filePath.lastIndexOf("/") + 1);
                        if (fname1.contains("-")) {
                            fname1 = fname1.substring(fname1.indexOf("-") + 1);    //remove everything up to the first dash of the file name
                        }
                        segmentsByKey.put(urlBasePath + fname1, seg);
                        segmentsByKey.put(fname1, seg);
                        if (seg.getType() == 2) {
                            segmentIds.add(segment.getId());
                        }
                    }

                    // The manifest text comes prebuilt from the asset record. Only the segment map
                    // is refreshed here.
                    String body = currentGroup.getPlaybackManifest();
                    response.setStatus("HTTP/1.1 200 OK").setBody(body);

                } else {
                    response.setStatus("HTTP/1.1 404 NOT FOUND");
                    Log.e("Parent HLS for File " + file.getPath() + " not found");
                    return response;

                }

            } else if (!file.exists() && (!isDASHFile && !isHLSFile || isPlaylistRequest)) {

                // Reached when the requested file is absent and either it is playlist.m3u8 or it
                // is not a manifest file at all. The first case builds the master playlist, and
                // the second fetches a segment from its remote path.
                if(isPlaylistRequest){

                    // Manifest Support (Dynamic Content Support)
                    File curDir = file.getParentFile();    // named after the client provider authority
                    // The directory holding playlist.m3u8 carries the authority name, and its
                    // parent carries the asset uuid. Both levels must exist.
                    if (curDir == null) {
                        response.setStatus("HTTP/1.1 404 NOT FOUND");
                        Log.e("Parent auth for File " + file.getPath() + " not found");
                        return response;
                    }
                    String id = curDir.getName();
                    File assetDir = curDir.getParentFile(); // named after the asset uuid
                    if(assetDir == null){
                        response.setStatus("HTTP/1.1 404 NOT FOUND");
                        Log.e("Parent for File auth " + file.getPath() + " not found");
                        return response;
                    }
                    String grandParentName = assetDir.getName();

                    // Here the authority comes first and the uuid second, matching the other
                    // canPlay calls.
                    if (new PermissionManager().canPlay(context, id, grandParentName) != 1) {
                        response.setStatus("HTTP/1.1 403 FORBIDDEN");
                        return response;
                    }

                    // With no stored bitrate, or a bitrate that is not positive, the fallback
                    // variant advertises Long.MAX_VALUE as its BANDWIDTH.
                    long maxBitrate = Long.MAX_VALUE;
                    Assets assetProvider = new Assets(context, id);
                    String csodecs = null;
                    Cursor assetCursor = null;
                    try {
                        // Column 0 is bitrate and column 1 is hlsCodecs, matching the projection
                        // order. Only the first row is used.
                        assetCursor = assetProvider.getCursor(
                                new String[] { "bitrate", "hlsCodecs" },
                                "uuid=?",
                                new String[] { grandParentName });
                        if (assetCursor != null) {
                            if (assetCursor.moveToFirst()) {
                                long bitrate = assetCursor.getLong(0);
                                if (bitrate > 0) {
                                    maxBitrate = bitrate;
                                }
                                csodecs = assetCursor.getString(1);
                            }
                            // Nulling after close keeps the finally block from touching a closed
                            // cursor.
                            assetCursor.close();
                            assetCursor = null;
                        }
                    } catch (Exception ex) {
                        Log.e("problem retrieving asset", ex);
                    } finally {
                        if (assetCursor != null && !assetCursor.isClosed()) {
                            assetCursor.close();
                        }
                    }

                    String retManifest = null;

                    /* get the manifest from the provider, and check to see if the manifest has been generated for us */
                    IIdentifier a = assetProvider.get(grandParentName);
                    // Both the playlist and the fallback builder append host and then baseURI. A
                    // leading slash is added to host when baseURI has none, and baseURI gets a
                    // trailing slash, so "host/asset/" + id forms a valid URL.
                    String baseURI = assetDir.getPath();
                    if(!baseURI.startsWith("/"))
                        host = host + "/";
                    if(!baseURI.endsWith("/"))
                        baseURI = baseURI + "/";
                    if (a != null && a instanceof IEngVSegmentedFile) {
                        // A manifest file generated during download takes priority over building
                        // one from the database. getLocalBaseDir() is concatenated directly, so it
                        // must end with a separator.
                        String manifestAbsPath = ((IEngVSegmentedFile) a).getLocalBaseDir()+ "generated_manifest";

                        retManifest = readFileAsString(manifestAbsPath);

                        if(retManifest != null){
                            // The placeholder token in the stored manifest becomes the absolute
                            // URL of the authority directory, and a CRLF is appended.
                            retManifest = retManifest.replace("##REPLACE_WTIH_LOCALHOST_PATH##", host + baseURI + id) + "\r\n";
                        }
                    }

                    // An empty generated manifest is treated like a missing one.
                    if((retManifest == null) || (retManifest.length() == 0)){
                        final StringBuilder responseString = new StringBuilder();
                        Cursor cur = null;
                        try{
                            // Rows are ordered by type DESC, so the line order of the master
                            // playlist follows the type column.
                            cur = context.getContentResolver().query(RootManifest.RootManifestColumns.CONTENT_URI(id),
                                    new String[] { "line", "lang", "type", "sub_folder"}, //projection
                                    "uuid=?",
                                    new String[]{grandParentName},
                                    "type DESC");
                            if(cur != null){

                                if(cur.getCount() > 0) {
                                    // The header is written only when rows exist. An empty result
                                    // leaves the builder empty and triggers the single-variant
                                    // fallback below.
                                    responseString.append("#EXTM3U").append("\r\n");
                                    while (cur.moveToNext()) {
                                        String line = cur.getString(0);
                                        // Alternate-rendition lines carry a URI_TAG placeholder,
                                        // which is replaced by a URL-encoded relative path back
                                        // into this proxy.
                                        if (line.startsWith("#EXT-X-MEDIA:")) {

                                            String language = cur.getString(1);
                                            if(language == null)
                                                language = "";

                                            String subFolder = cur.getString(3);
                                            if(subFolder == null)
                                                subFolder = "";

                                            String subPath = subFolder.endsWith("/") ? subFolder : subFolder + "/";

                                            // For example, subFolder "subs", type 3, lang "en" and
                                            // id "auth" give
                                            // "subs/auth.m3u8?type=3&lang=en&sub=subs",
                                            // URL-encoded. Since handleRequest decodes paths
                                            // first, this later arrives as a real query.
                                            line = line.replace("URI_TAG", URLEncoder.encode(subPath + id + ".m3u8?type=" + cur.getInt(2) + "&lang=" + language + "&sub=" + subFolder, "UTF-8"));
                                        }
                                        responseString.append(line).append("\r\n");
                                        // Each variant tag is followed on the next line by its
                                        // playlist URL, which passes the row's type as the type
                                        // parameter.
                                        if(line.startsWith("#EXT-X-STREAM-INF:")){
                                            responseString.append(host).append(baseURI).append(id + ".m3u8?type=" + cur.getInt(2)).append("\r\n");
                                        }
                                    }
                                }
                                cur.close();
                            }
                        }catch(Exception ex){
                            Log.e("problem retrieving root cursor", ex);
                        }finally{
                            if (cur != null && !cur.isClosed()) {
                                cur.close();
                            }
                        }

                        // With no root-manifest rows, a single-variant master playlist is built
                        // from the asset bitrate and codecs. CODECS is omitted when no codecs are
                        // stored.
                        if(responseString.length() == 0) {
                            responseString.append("#EXTM3U").append("\r\n");

                            responseString.append("#EXT-X-STREAM-INF:");
                            responseString.append("PROGRAM-ID=1");
                            responseString.append(",");
                            responseString.append("BANDWIDTH=");
                            responseString.append(maxBitrate);
                            if (!TextUtils.isEmpty(csodecs)) {
                                responseString.append(",");
                                responseString.append("CODECS=");
                                responseString.append(csodecs);
                            }
                            responseString.append("\r\n");

                            // The single variant points at "<authority>.m3u8" with no type
                            // parameter, so the variant handler uses its default type "2".
                            responseString.append(host).append(baseURI).append(id + ".m3u8");
                        }

                        // Both paths end the playlist with a CRLF. A generated manifest keeps its
                        // own trailing CRLF.
                        responseString.append("\r\n");
                        retManifest = responseString.toString();
                    }

                    response.setStatus("HTTP/1.1 200 OK");
                    response.setBody(retManifest);
                    response.addHeader("content-type", "application/x-mpegURL");

                } else {
                    // so lets try to look up the link in our download managed files
                    if (segmentsByKey.containsKey(requestURI) || segmentsByKey.containsKey(fname) || segmentsByKey.containsKey(file.getAbsolutePath())) {
                        // Same lookup order as the empty-file fallback: request path, then file
                        // name, then absolute path.
                        ISegment seg = segmentsByKey.get(requestURI);
                        if (seg == null) {
                            seg = segmentsByKey.get(fname);
                            if(seg == null){
                                seg = segmentsByKey.get(file.getAbsolutePath());
                            }
                        }

                        // The target must resolve inside currentGroup's base directory before
                        // anything is written. A null currentGroup also fails this check, so the
                        // response is 403.
                        if (!isInsideBaseDir(file, currentGroup)) {
                            response.setStatus("HTTP/1.1 403 FORBIDDEN");
                            Log.e("Cannot write file " + file.getPath());
                        } else if (currentGroup.getDownloadStatus() == 10 && !fname.endsWith(".key") && seg.getDownloadStatus() != 10) {
                            int responseCode = Settings.getInstance(context, authority).getSegmentErrorHttpCode();
                            Log.d("Complete with errored segment returning " + responseCode);
                            response.setResponseCode(responseCode);
                        } else {
                            //if it is a key, we will need to pull the key from the DB in the request
                            Buffer buffer = new Buffer();
                            InputStream istream = null;
                            FileOutputStream fos = null;
                            FileLock flock = null;
                            try {

                                // Opening the stream creates or truncates the target file. The
                                // exclusive lock is held for the whole download so that no one
                                // else writes the file at the same time.
                                fos = new FileOutputStream(file);
                                flock = fos.getChannel().lock();

                                // The remote data is fetched from the segment record's remote
                                // path.
                                URL server = new URL(seg.getRemotePath());

                                URLConnection con = CommonUtil.Parser.getConnection(server);
                                Log.d("Returning remote data with length " + con.getContentLength() + " from URL " + seg.getRemotePath() + ".");
                                // A missing Content-Length (-1) is treated as not found, and
                                // nothing is stored or served.
                                if (con.getContentLength() != -1) {
                                    response.setStatus("HTTP/1.1 200 OK");

                                    istream = con.getInputStream();
                                    int connectionContentLength = con.getContentLength();
                                    int size = 0;

                                    boolean segmentStored = false;

                                    // HLS keys are stored encrypted but returned to the player in
                                    // plain form. The plain key goes into the response buffer and
                                    // the encrypted form goes to disk.
                                    if (fname.endsWith(".key")) {
                                        // handle saving encrypted segment
                                        byte[] keyBytes = new byte[4096];
                                        // Only the first read of up to 4096 bytes is kept, and its
                                        // length becomes the segment length.
                                        int len = istream.read(keyBytes);
                                        byte[] keyData = new byte[len];
                                        System.arraycopy(keyBytes, 0, keyData, 0, len);

                                        try {
                                            //encrypt
                                            SegmentKeyCipher.KeyMaterial keyMaterial = SegmentKeyCipher.loadKeyMaterial(context, currentGroup.clientProviderAuth());

                                            byte[] encData = SegmentKeyCipher.encrypt(keyMaterial, keyData);
                                            fos.write(encData);
                                            Log.d("Stored encrypted key to disk file: " + fname);
                                            fos.flush();
                                            segmentStored = true;
                                        } catch (Exception ex) {
                                            Log.e("Error encrypting HLS encryption key in HTTP Server: " + ex.toString(), ex);
                                        }
                                        // The plain key is served even when encryption fails.
                                        // segmentStored stays false in that case, so the catch
                                        // below re-fetches the key remotely.
                                        buffer.write(keyData);
                                        connectionContentLength = keyData.length;
                                        size = connectionContentLength;

                                    } else {
                                        // Copies the remote body to disk in 1 MiB chunks and
                                        // counts bytes in size. An exception stops the copy and
                                        // leaves segmentStored false.
                                        byte[] buf = new byte[1024 * 1024];  // 1 Megabyte buffer
                                        try {
                                            int r = istream.read(buf);
                                            while (r != -1) {
                                                size += r;
                                                fos.write(buf, 0, r);
                                                r = istream.read(buf);
                                            }
                                            segmentStored = true;
                                        } catch (Exception ex) {
                                            // a failed copy leaves the segment incomplete
                                        } finally {
                                            // Closing the stream also closes its channel, which
                                            // releases the lock, so flock is cleared. An explicit
                                            // release happens only when the close fails.
                                            fos.flush();
                                            try {
                                                fos.close();
                                                flock = null;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                Log.w("problem closing fos");
                                            }
                                            if (flock != null) {
                                                try {
                                                    flock.release();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    Log.w("problem releasing lock");
                                                }
                                                flock = null;
                                            }
                                            if (istream != null) {
                                                try {
                                                    istream.close();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    Log.w("problem closing istream");
                                                }
                                            }
                                        }
                                        // Marks the stream as closed so the outer finally does not
                                        // close it again.
                                        fos = null;
                                        Log.d("Stored a total of " + Integer.toString(size) + " bytes from HLS segment to disk.");
                                        // The response body is read back from the file just
                                        // written.
                                        buffer.writeAll(Okio.source(file));
                                    }

                                    // The segment record is updated whether or not the copy
                                    // succeeded. Only a stored segment is marked complete.
                                    final IEngVirtuosoFileSegment s = (IEngVirtuosoFileSegment) seg;
                                    double length = connectionContentLength;
                                    // Key segments record the key length as both content length
                                    // and current size, and this happens only when the encrypted
                                    // key was written.
                                    if (seg.isEncryptionSegment()) {
                                        if (segmentStored) {
                                            s.setContentLength(length);
                                            s.setCurrentSize(length);
                                            s.markComplete();
                                        }
                                    } else {
                                        // Ordinary segments record the advertised length as
                                        // expected and content length, and the actual bytes copied
                                        // as the current size. A partial copy therefore shows a
                                        // size below the expected one.
                                        s.setExpectedSize(length);
                                        s.setContentLength(length);
                                        s.setCurrentSize(size);
                                        if (segmentStored) {
                                            s.markComplete();
                                        }
                                    }
                                    // Persists the updated segment record through the application
                                    // context.
                                    s.update(CommonUtil.getApplicationContext(), false);
                                    Bundle args = new Bundle();
                                    args.putInt("virtuoso_file_segment_size", size);
                                    args.putParcelable("virtuoso_file_group", currentGroup);

                                    // Announces the stored segment under an action prefixed by the
                                    // asset's client authority, passing the byte count and the
                                    // group.
                                    CommonUtil.Broadcasts.sendBroadcast(currentGroup.clientProviderAuth() + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE", args, VirtuosoService.ServiceMessageReceiver.class);
                                    // A failed store throws here, so control moves to the catch
                                    // below, which passes the remote data straight through.
                                    if (segmentStored) {
                                        response.setBody(buffer);
                                    } else {
                                        throw new Exception("failed to retrieve file");
                                    }
                                    // The remote Content-Type takes priority. Otherwise the type
                                    // is guessed from the remote path name, falling back to
                                    // application/octet-stream.
                                    if (con.getContentType() != null) {
                                        response.addHeader("content-type", con.getContentType());
                                    } else {
                                        String guess = URLConnection.guessContentTypeFromName(seg.getRemotePath());
                                        if (guess != null) {
                                            response.addHeader("content-type", guess);
                                        } else {
                                            response.addHeader("content-type", "application/octet-stream");
                                        }
                                    }
                                } else {
                                    response.setStatus("HTTP/1.1 404 NOT FOUND");
                                    Log.e("File " + file.getPath() + " not found");
                                }
                            } catch (Exception ex) {
                                //problem writing the file segment, pass the remote data through instead
                                Log.e("Error writing file segment to disk! - " + ex.toString(), ex);
                                try {

                                    // The fallback looks up the segment only by request path and
                                    // streams Content-Length bytes from the remote URL without
                                    // storing them. Any error is swallowed, and the response keeps
                                    // whatever status was last set.
                                    seg = segmentsByKey.get(requestURI);

                                    URL server = new URL(seg.getRemotePath());

                                    URLConnection con = CommonUtil.Parser.getConnection(server);
                                    if (con.getContentLength() != -1) {
                                        response.setStatus("HTTP/1.1 200 OK");
                                        int sizeMsg = con.getContentLength();
                                        BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                                        Buffer buf = new Buffer();
                                        buf.readFrom(in, sizeMsg);

                                        if (con.getContentType() != null) {
                                            response.addHeader("content-type", con.getContentType());
                                        } else {
                                            String guess = URLConnection.guessContentTypeFromName(seg.getRemotePath());
                                            if (guess != null) {
                                                response.addHeader("content-type", guess);
                                            } else {
                                                response.addHeader("content-type", "application/octet-stream");
                                            }
                                        }
                                        response.setBody(buf);
                                    } else {
                                        response.setStatus("HTTP/1.1 404 NOT FOUND");
                                        Log.e("File " + file.getPath() + " not found");
                                    }
                                } catch (Exception ignored) {
                                }
                            } finally {
                                // Runs after both the stored and fallback paths. It closes the
                                // output stream when still open, releases the lock only when
                                // closing failed, and closes the remote stream.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                        flock = null;
                                    } catch (Exception ex) {
                                        Log.w("problem closing fos", ex);
                                    }
                                }
                                if (flock != null) {
                                    try {
                                        flock.release();
                                    } catch (Exception ex) {
                                        Log.w("problem releasing lock", ex);
                                    }
                                }

                                if (istream != null) {
                                    try {
                                        istream.close();
                                    } catch (Exception ex) {
                                        Log.w("problem closing istream", ex);
                                    }
                                }

                            }
                        }
                    } else {
                        // A missing file that no known segment path, request path or file name
                        // maps to gets 404.
                        Log.d("NOT IN MAP");
                        response.setStatus("HTTP/1.1 404 NOT FOUND");
                        Log.e("File " + file.getPath() + " not found");
                    }
                }
            }else if (!(isDASHFile || isHLSFile || file.canRead()) || file.isDirectory()) {
                // Reached only for existing files or manifest names. Unreadable non-manifest files
                // and directories get 403.
                response.setStatus("HTTP/1.1 403 FORBIDDEN");
                Log.e("Cannot read file " + file.getPath());

            }else if(isPlaylistRequest){
                // An existing playlist.m3u8 on disk is served as stored, with no regeneration.
                try {
                    Buffer buffer = new Buffer();
                    buffer.writeAll(Okio.source(file));
                    response.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "application/x-mpegURL").setBody(buffer);
                } catch (Exception ex) {
                    response.setStatus("HTTP/1.1 404 NOT FOUND");
                }

            }else if (isHLSFile || isDASHFile) {

                // DASH manifests are rebuilt as XML from the segment tree. The path layout is
                // expected to be "/<uuid>/<authority>/<name>.mpd".
                if (isDASHFile) {

                    if (contentResolver == null) {
                        response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
                        return response;
                    }

                    // For example, "/abc/auth/x.mpd" gives id "auth", used as the authority, and
                    // grandParentName "abc", used as the asset uuid.
                    File parent = file.getParentFile();
                    String id = parent.getName();
                    String grandParentName = parent.getParentFile().getName();

                    if (new PermissionManager().canPlay(context, id, grandParentName) != 1) {
                        response.setStatus("HTTP/1.1 403 FORBIDDEN");
                        return response;
                    }

                    Assets assetProvider = new Assets(context, id);
                    IIdentifier a = assetProvider.get(grandParentName);
                    // As in the Smooth manifest branch, a type 4 asset replaces currentGroup and
                    // resets the shared map.
                    if (a != null && a.getType() == 4) {
                        currentGroup = (IEngVSegmentedFile) a;
                        segmentsByKey.clear();
                        segmentIds.clear();

                        List<ISegment> segments = currentGroup.getAllSegments(context);

                        for (ISegment segment : segments) {
                            IEngVirtuosoFileSegment seg = (IEngVirtuosoFileSegment) segment;
                            // Raw data segments are XML element records, not files, so only file
                            // segments are registered. Here only the directory-plus-short-name key
                            // is stored.
                            if (seg.isRawDataSegment()) continue;

                            String filePath = resolveFilePath(seg);
                            String urlBasePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
                            String fname1 = filePath.substring(filePath.lastIndexOf("/") + 1);
                            if (fname1.contains("-")) {
                                fname1 = fname1.substring(fname1.indexOf("-") + 1);    //remove everything up to the first dash of the file name
                            }
                            segmentsByKey.put(urlBasePath + fname1, seg);
                            if (seg.getType() == 2) {
                                segmentIds.add(segment.getId());
                            }
                        }

                        final StringBuilder responseString = new StringBuilder();
                        StringBuilder manifestString;
                        manifestString = responseString;

                        // appendManifestElements appends to this same builder after the XML
                        // declaration, starting from the root element record.
                        manifestString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                        manifestString.append("\r\n");
                        manifestString = appendManifestElements(manifestString, currentGroup, segments, host);

                        // Each manifest line is logged separately.
                        StringTokenizer st = new StringTokenizer(manifestString.toString(), "\r\n");
                        while (st.hasMoreTokens()) {
                            Log.d("Proxy.mpd.content %s",st.nextToken());
                        }

                        // The XML is encoded with the platform default charset even though the
                        // declaration says utf-8.
                        byte msgBuffer[] = manifestString.toString().getBytes();
                        Buffer buffer = new Buffer();
                        buffer.write(msgBuffer);
                        response.setStatus("HTTP/1.1 200 OK").setBody(buffer).addHeader("content-type", "application/dash+xml");

                    } else {
                        response.setStatus("HTTP/1.1 404 NOT FOUND");
                        Log.e("Parent HLS for File " + file.getPath() + " not found");
                        return response;
                    }
                } else {

                    // get our selected quality and subtitle track params
                    String select = request.getQueryParameter("type");
                    if (TextUtils.isEmpty(select)) {
                        select = "2";
                    }
                    String lang = request.getQueryParameter("sub");

                    if (contentResolver == null) {
                        response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
                        return response;
                    }

                    File parent = file.getParentFile();
                    // Non-default types are requested from a subfolder one level below the
                    // authority directory. For example, "/abc/auth/subs/auth.m3u8" has parent
                    // "subs", so climbing two levels gives "abc".
                    if (!select.equals("2")) {
                        parent = parent.getParentFile().getParentFile();
                    }

                    if (parent == null) {
                        response.setStatus("HTTP/1.1 404 NOT FOUND");
                        Log.e("Parent for File " + file.getPath() + " not found");
                        return response;
                    }
                    String id = parent.getName();
                    // The authority comes from the file name. For example, "auth.m3u8" gives
                    // "auth".
                    String grandParent = fname.substring(0, fname.lastIndexOf(".m3u8"));

                    if (new PermissionManager().canPlay(context, grandParent, id) != 1) {
                        response.setStatus("HTTP/1.1 403 FORBIDDEN");
                        return response;
                    }

                    Assets assetProvider = new Assets(context, grandParent);
                    IIdentifier a = assetProvider.get(id);
                    if (a != null && a.getType() == 4) {

                        // Switching variants of the same asset keeps the existing map entries.
                        // Only a different uuid, or no previous group, clears the map.
                        IEngVSegmentedFile lastGroup = currentGroup;
                        currentGroup = (IEngVSegmentedFile) a;
                        //only clear if asset changes, assume that the selected stream variant
                        //id just changed
                        if (lastGroup == null || !currentGroup.getUuid().equals(lastGroup.getUuid())) {
                            segmentsByKey.clear();
                            segmentIds.clear();
                        }

                        final StringBuilder responseString = new StringBuilder();
                        // Fetches only the segments of the selected type and language.
                        List<ISegment> segments = currentGroup.getSegmentsForTypes(context, select, lang);
                        Log.d("Getting segments for  " + select + " and " + lang + " retrieved " + segments.size() + " records");

                        StringBuilder extras = null;
                        StringBuilder encData = null;
                        // Segments are in playlist order. Tags and key lines are held back until
                        // the next media segment, then written just before its URL.
                        for (ISegment segment : segments) {
                            IEngVirtuosoFileSegment seg = (IEngVirtuosoFileSegment) segment;
                            // Raw segments become tag lines such as "#TAG:attr". The attribute is
                            // dropped when empty or the literal "null".
                            if (seg.isRawDataSegment()) {
                                if (extras == null) {
                                    extras = new StringBuilder();
                                }
                                extras.append(seg.getRawTag());
                                String attr = seg.getRawData();
                                if (!TextUtils.isEmpty(attr) && !("null".equalsIgnoreCase(attr))) {
                                    extras.append(":");
                                    extras.append(attr);
                                }
                                extras.append("\r\n");
                            } else if (segment.isEncryptionSegment()) {
                                // Each key segment starts a new line, so when several precede one
                                // media segment, only the last is written.
                                encData = new StringBuilder();
                                encData.append("#EXT-X-KEY:METHOD=").append(seg.encryptMethod());
                                encData.append(",URI=\"");
                                // With key download enabled, the key URI points at this proxy and
                                // the key path is registered, so the .key branch serves it.
                                // Otherwise the player fetches the remote key directly.
                                if (currentGroup.downloadEncryptionKeys()) {
                                    String filePath = resolveFilePath(seg);
                                    encData.append(host + filePath);
                                    segmentsByKey.put(filePath, seg);
                                } else {
                                    encData.append(seg.getRemotePath());
                                }
                                encData.append("\"");

                                // Everything after "IV=" up to the next comma is checked against a
                                // length of 34 characters.
                                String ivText = seg.encryptData();
                                if (ivText != null) {
                                    encData.append(",");
                                    int ivIndex = ivText.indexOf("IV=");
                                    if (ivIndex > -1) {
                                        if (ivText.length() > ivIndex + 3) {
                                            String ivVal = ivText.substring(ivIndex + 3);
                                            //clear any rubbish at the end
                                            int comma = ivVal.indexOf(",");
                                            if (comma > -1) {
                                                ivVal = ivVal.substring(0, comma);
                                            }

                                            // Length is measured in bytes of the default charset.
                                            // For example, "IV=0x1234" gives "0x1234", size 6 and
                                            // diff 28, so 28 zeros are inserted after "IV=0x",
                                            // giving "IV=0x" + 28 zeros + "1234". Text after the
                                            // IV is kept, and longer values are only logged.
                                            final int size = ivVal.getBytes().length;
                                            if (size != 34) {
                                                Log.w("encryption IV size is incorrect: " + size);
                                            }
                                            int diff = 34 - size;
                                            // pad a short IV with zeros after its 0x prefix
                                            if (diff > 0) {
                                                Log.w("encryption IV size = " + size + " less than 34 , diff = " + diff);
                                                Log.w("original encryption data = " + ivText + " will padd.");
                                                StringBuilder sb = new StringBuilder();
                                                sb.append(ivText.substring(0, ivIndex + 5));
                                                for (int x = 0; x < diff; x++) {
                                                    sb.append("0");
                                                }
                                                sb.append(ivText.substring(ivIndex + 5));
                                                ivText = sb.toString();
                                                Log.w("padded encryption data = " + ivText);
                                            }
                                        }
                                    }

                                    encData.append(ivText);
                                }
                                encData.append("\r\n");
                            } else {
                                // Pending tags and the pending key line are flushed before this
                                // segment's URL.
                                if (extras != null) {
                                    responseString.append(extras);
                                    extras = null;
                                }
                                if (encData != null) {
                                    responseString.append(encData);
                                    encData = null;
                                }
                                //all
                                String path = resolveFilePath(seg);
                                // Media segment URLs are absolute proxy URLs, and their file path
                                // is registered so later segment requests resolve.
                                responseString.append(host + path);
                                segmentsByKey.put(path, seg);
                                // handle specific types
                                if (seg.getType() == 2) {
                                    segmentIds.add(segment.getId());
                                }
                                responseString.append("\r\n");
                            }
                        }
                        // The playlist is always closed as a finished VOD list.
                        responseString.append("#EXT-X-ENDLIST");
                        responseString.append("\r\n");
                        Log.d("New Manifest For Playback");
                        StringTokenizer st = new StringTokenizer(responseString.toString(), "\r\n");
                        while (st.hasMoreTokens()) {
                            Log.d(".m3u8 %s",st.nextToken());
                        }

                        response.setStatus("HTTP/1.1 200 OK");
                        response.setBody(responseString.toString());
                        response.addHeader("content-type", "application/x-mpegURL");
                    } else {
                        response.setStatus("HTTP/1.1 404 NOT FOUND");
                        Log.e("Parent HLS for File " + file.getPath() + " not found");
                        return response;
                    }
                }
            }else if(!fname.endsWith(".key")){
                //its not a manifest
                //must be a segment
                synchronized (playbackReported) {
                    // The playback_initiated event is saved only once per "assetId:id" pair, and
                    // only when the asset has status 10. Connection type is reported as cellular
                    // or wifi.
                    if (currentGroup.getDownloadStatus() == 10 && !playbackReported.containsKey(currentGroup.getAssetId() + ":" + currentGroup.getId())) {
                        String connectionType = CommonUtil.NetworkHelpers.isCell(context) ? "cellular" : "wifi";
                        InterfaceFactory.virtuosoEvent("playback_initiated", currentGroup.getAssetId(), connectionType).setAssetId(currentGroup.getId()).save(context, authority);
                        playbackReported.put(currentGroup.getAssetId() + ":" + currentGroup.getId(), true);
                    }
                }

                // An empty file falls back to the file of a known segment
                if (file.length() == 0) {
                    // Repeats the empty-file fallback after the earlier reassignment, using the
                    // same lookup order.
                    ISegment seg = segmentsByKey.get(requestURI);
                    if (seg == null) {
                        seg = segmentsByKey.get(fname);
                    }
                    if(seg == null){
                        seg = segmentsByKey.get(file.getAbsolutePath());
                    }
                    if (seg != null) {
                        file = new File(seg.getFilePath());
                    }
                }

                // Segment files outside currentGroup's base directory are refused, including when
                // no manifest has set currentGroup.
                if (!isInsideBaseDir(file, currentGroup)) {
                    response.setStatus("HTTP/1.1 403 FORBIDDEN");
                    Log.e("Cannot read file " + file.getPath());
                    return response;
                }

                boolean isPartialContent = false;

                // segments of this file type are looked up by the last part of the raw request path
                if(currentGroup.segmentedFileType() == 7){
                    // For type 7 assets, the segment record is found by the last part of the raw,
                    // still-encoded request line, not by the decoded path.
                    String rPath = requestLine.substring(requestLine.lastIndexOf("/")+1);
                    requestURI = rPath;
                }
                ISegment seg = segmentsByKey.get(requestURI);
                BufferedInputStream istream = null;
                try {

                    // A missing Range header becomes an empty string, which RangeHeader parses
                    // against the current file length.
                    String rangeString = req.getHeader("Range");
                    if (null == rangeString) {
                        rangeString = "";
                    }
                    // The file length sets the bounds the range is checked against, so file must
                    // already point at the resolved segment.
                    RangeHeader range = new RangeHeader(rangeString, file.length());
                    RangeHeader.Range fileRange = range.parse();

                    Buffer buffer = null;
                    // An unsatisfiable range produces no body. Only the status and range headers
                    // come from RangeHeader.
                    if (range.isSatisfiable()) {
                        buffer = new Buffer();
                        isPartialContent = range.isPartial();
                        if (isPartialContent) {
                            istream = new BufferedInputStream(new FileInputStream(file));
                            // A partial request reads fileRange.contentLength() bytes starting at
                            // fileRange.start into one array. The length is cast to int.
                            istream.skip(fileRange.start);
                            byte[] data = new byte[(int) fileRange.contentLength()];
                            istream.read(data);
                            buffer.write(data);
                        } else {
                            buffer.writeAll(Okio.source(file));
                        }
                        // Type 7 assets get no content-type header. Others default to video/MP2T
                        // unless the segment record has its own mime type.
                        if (currentGroup.segmentedFileType() != 7) {
                            String mimetype = "video/MP2T";
                            if (seg instanceof IEngVirtuosoFileSegment) {
                                String prop = ((IEngVirtuosoFileSegment) seg).getMimeType();
                                if (!TextUtils.isEmpty(prop)) {
                                    mimetype = prop;
                                }
                            }
                            response.addHeader("content-type", mimetype);
                        }
                    }

                    // Send response header
                    response.setResponseCode(range.responseStatusCode());
                    // Copies whatever range headers RangeHeader produced.
                    HashMap<String, String> rangeHeaders = range.rangeRelatedHeaders();
                    if (rangeHeaders.size() > 0) {
                        Set<String> items = rangeHeaders.keySet();
                        for (String key : items) {
                            String val = rangeHeaders.get(key);
                            response.addHeader(key, val);
                        }
                    }
                    if (buffer != null) {
                        response.setBody(buffer);
                    }

                } catch (Exception e) {
                    // Any failure while reading the file gives 500. Range headers already added
                    // stay on the response.
                    response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
                    Log.e("Error sending file(fname): " + e);
                } finally {
                    if (istream != null) {
                        try {
                            istream.close();
                        } catch (Exception ex) {
                            // do nothing
                        }
                    }
                }

            }else{

                // Key files are served only from inside currentGroup's base directory.
                if (!isInsideBaseDir(file, currentGroup)) {
                    response.setStatus("HTTP/1.1 403 FORBIDDEN");
                    Log.e("Cannot read file " + file.getPath());
                    return response;
                }

                /* Send the encryption key to the client */
                BufferedInputStream istream = null;
                try {

                    // The stored key is read with a single read of up to 4096 bytes, and the bytes
                    // read are decrypted as one block.
                    byte keyData[] = new byte[4096];

                    istream = new BufferedInputStream(new FileInputStream(file));

                    int len = istream.read(keyData);

                    byte[] newKeyData = new byte[len];
                    System.arraycopy(keyData, 0, newKeyData, 0, len);

                    // Decryption uses key material from the registry of the group's client
                    // authority, the same material used when the key was stored.
                    byte[] decKey = SegmentKeyCipher.decrypt(SegmentKeyCipher.loadKeyMaterial(CommonUtil.getApplicationContext(), currentGroup.clientProviderAuth()),newKeyData);
                    if ((decKey == null) || (decKey.length == 0)) {
                        response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
                        throw new Exception("encryption key is empty after decryption");
                    }
                    Buffer buffer = new Buffer();
                    buffer.write(decKey);

                    // The player receives the decrypted key bytes. An empty result is turned into
                    // 500 by the throw above.
                    response.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "application/octet-stream").setBody(buffer);
                } catch (Exception ex) {
                    Log.e("Failed on decryption [" + ex.getClass().getSimpleName() + "] " + ex.getMessage());
                    response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
                } finally {
                    if (istream != null) {
                        try {
                            istream.close();
                        } catch (Exception ex) {
                            // do nothing
                        }
                    }
                }
            }
        }
        return response;
    }

    /**
     * Appends an xml element of the manifest, with its nested elements.
     * @param builder Current manifest builder
     * @param group IEngVSegmentedFile
     * @param parent Segment of the enclosing element, or null
     * @param seg Current segment
     * @param data All segments of the asset
     * @param host host uri
     * @return New element appended to builder.
     */
    private StringBuilder appendXmlElement(StringBuilder builder, IEngVSegmentedFile group, IEngVirtuosoFileSegment parent, IEngVirtuosoFileSegment seg, List<ISegment> data, String host) {
        // Writes one element and then its raw-data children, recursively. Parent links go through
        // getRawParent() == getRawId(), and non-raw children are the file segments that belong to
        // the element. Paths in data must already be resolvable through resolveFilePath.
        String name = seg.getRawTag();
        String baseDir = group.getLocalBaseDir();

        // Some tags require sandwiching of the baseURL element...
        if("SegmentBase".equals(name) || "SegmentTemplate".equals(name)){
            // Gathers the file segments owned by this element, keeping them in data order.
            List<IEngVirtuosoFileSegment> children = new ArrayList<IEngVirtuosoFileSegment>();
            for(int qq=0; qq< data.size(); qq++){
                IEngVirtuosoFileSegment child = (IEngVirtuosoFileSegment) data.get(qq);
                if(child.getRawParent() == seg.getRawId() && !child.isRawDataSegment()){
                    children.add(child);
                }
            }
            if("SegmentBase".equals(name)){
                // add BaseURL's explicitly in the xml manifest
                for(IEngVirtuosoFileSegment child : children){
                    // SegmentBase gets one BaseURL per child file, written relative to the asset
                    // base directory, and each file is registered for later segment requests.
                    builder.append("<" + "BaseURL" + ">");
                    String filePath = resolveFilePath(child);
                    builder.append(filePath.replace(baseDir, ""));
                    builder.append("</" + "BaseURL" + ">");
                    builder.append("\r\n");

                    segmentsByKey.put(filePath, child);
                    segmentIds.add(child.getId());

                }
            }else if("SegmentTemplate".equals(name)){
                //lang and bitrate tag needed
                String lang = children.get(0).getSubtype();
                // SegmentTemplate gets one BaseURL made of the first child's subtype and a slash.
                // For example, "en" gives "<BaseURL>en/</BaseURL>".
                builder.append("<" + "BaseURL" + ">");
                builder.append(lang);
                builder.append("/").append("</" + "BaseURL" + ">");
                builder.append("\r\n");
            }
        }

        builder.append("<");
        builder.append(name);

        // Raw attributes are appended straight after the tag name, so the stored text must begin
        // with a space.
        String attr = seg.getRawAttribs();
        if (!TextUtils.isEmpty(attr)) {
            builder.append(attr);
        }

        // Initialization elements get a sourceURL attribute for each child file, pointing at this
        // proxy.
        if(name.equals("Initialization")){
            //sourceUrl attribute added for each child media segment
            for(int qq=0; qq< data.size(); qq++){
                IEngVirtuosoFileSegment child = (IEngVirtuosoFileSegment) data.get(qq);
                if(child.getRawParent() == seg.getRawId() && !child.isRawDataSegment()){
                    builder.append(" sourceURL=\"").append(host + resolveFilePath(child)).append("\"");
                }
            }
        }

        attr = seg.getRawData();
        // if part of segmentList provide the missing media tag
        boolean ok = true;
        // A SegmentURL inside a SegmentList gets a media attribute for the sibling file whose
        // remote path equals this element's raw data. That raw data is then not repeated as
        // element text.
        if ((parent != null) && ("SegmentList".equals(parent.getRawTag()) && ("SegmentURL".equals(name)))){
            ok = false;
            // find entry by url name
            for (int qq = 0; qq < data.size(); qq++) {
                IEngVirtuosoFileSegment child = (IEngVirtuosoFileSegment) data.get(qq);
                if (child.getRawParent() == parent.getRawId() && !child.isRawDataSegment()) {
                    if(attr.equals(child.getRemotePath())) {
                        builder.append(" media=\"").append(host + resolveFilePath(child)).append("\"");
                        break;
                    }
                }
            }
        }

        builder.append(">");
        builder.append("\r\n");
        // Other raw data is written as HTML-escaped element text on its own line.
        if (ok && !TextUtils.isEmpty(attr)) {
            builder.append(TextUtils.htmlEncode(attr));
            builder.append("\r\n");
        }
        // Encryption data, when present, is written unescaped inside the element.
        attr = seg.encryptData();
        if (!TextUtils.isEmpty(attr)) {
            builder.append(attr);
            builder.append("\r\n");
        }

        // The MPD root gets a BaseURL of host plus the local base directory, which makes relative
        // paths resolve through the proxy.
        if (name.equals("MPD")) {
            builder.append("<" + "BaseURL" + ">");
            builder.append(host + baseDir);
            builder.append("</" + "BaseURL" + ">");
            builder.append("\r\n");
        }

        // traverse data segments for our parent rawId
        for(int qq=0; qq< data.size(); qq++){
            IEngVirtuosoFileSegment child = (IEngVirtuosoFileSegment) data.get(qq);
            // Recurses into raw-data children of this element, skipping the element itself and any
            // child of type 7.
            if(child.getId() != seg.getId() && child.getRawParent() == seg.getRawId() && child.isRawDataSegment()){     // we can exclude top level parents...
                if(child.getType() != 7)
                    builder = appendXmlElement(builder, group, seg, child, data, host);
            }
        }

        // The closing tag follows all children, so elements nest in the order they appear in data.
        builder.append("</");
        builder.append(name);
        builder.append(">");
        builder.append("\r\n");


        return builder;
    }

    /**
     * Appends the manifest elements, starting at the root element.
     * @param builder Current manifest builder
     * @param group IEngVSegmentedFile
     * @param data All segments of the asset
     * @param host host uri
     * @return New lines appended to builder.
     */
    private StringBuilder appendManifestElements(StringBuilder builder, IEngVSegmentedFile group, List<ISegment> data, String host) {

        // A null builder is replaced, so callers can start a manifest from nothing.
        if (builder == null) {
            builder = new StringBuilder();
        }

        // Only the first segment with rawId 0 is used as the root. With no such segment, nothing
        // is appended.
        for (int qq = 0; qq< data.size(); qq++) {
            IEngVirtuosoFileSegment seg = (IEngVirtuosoFileSegment) data.get(qq);
            if(seg.getRawId() == 0){
                //root of manifest, enforce level 1
                builder = appendXmlElement(builder, group, null, seg, data, host);
                break;
            }
        }

        return builder;
    }

    /**
     * Resolves the name of the requested file.
     *
     * @param seg segment info.
     * @return the absolute file path.
     */
    private String resolveFilePath(IEngVirtuosoFileSegment seg) {
        // File paths are generated lazily on first use, and the segment keeps the result for later
        // calls.
        String tempFilePath = seg.internalFilePath();
        if (tempFilePath == null) {
            //build the path, it is not there yet
            seg.generateFilePath();
            tempFilePath = seg.internalFilePath();
        }
        return tempFilePath;
    }

    /**
     * MockWebServer calls this for each incoming request, and it delegates all routing to
     * handleRequest.
     */
    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return handleRequest(request);
    }

    /**
     * View selected database entries as a subsection of the query results
     * @param builder The StringBuilder to be appened to (null to create a new one)
     * @param table The URI containing the database content url
     * @param request The incoming request uri with fields to map to and optional uuid filter
     * @return The Stringbuilder object with mounted database information
     */
    private StringBuilder appendDatabaseTable(StringBuilder builder, Uri table, Uri request){
        if(builder == null)
            builder = new StringBuilder();

        /* Check for content uris */
        Set<String> names = request.getQueryParameterNames();
        // With list_fields present, only the column header row is produced, using th cells, and
        // fields and uuid are ignored.
        final boolean list_fields = names.contains("list_fields");
        String[] projection = null;
        String clause = null;
        String[] args = null;
        // The limit text "offset, count" is appended to the sort order, so each query reads a page
        // of 250 rows. In list mode it reads a single row.
        String qry_stmt_limit = 0 + ", " + 250;
        if(list_fields) {
            qry_stmt_limit = 0 + ", " + 1;
        } else {

             /* Get selection from fields*/
            final String fields = request.getQueryParameter("fields");
            final String uniqueId = request.getQueryParameter("uuid");

            if (!TextUtils.isEmpty(fields)) {
                projection = fields.split(",");
            }
            if (!TextUtils.isEmpty(uniqueId)) {
                // The uuid filter column depends on the table: uuid for manifest and content
                // tables, parentUuid for fragment tables.
                if ("manifest".equals(table.getLastPathSegment())
                        || "content".equals(table.getLastPathSegment())) {
                    clause = "uuid=?";
                } else if ("fragment".equals(table.getLastPathSegment())) {
                    clause = "parentUuid=?";
                }
                args = new String[] { uniqueId };
            }
        }
        builder.append("<table>");
        int index = 0;
        int offset = 0;
        Cursor c = null;
        try {
            // The first page is queried here and every later page at the end of the loop.
            c = contentResolver.query(table, projection, clause, args, "_id ASC LIMIT "+qry_stmt_limit);
            // The header row is written once, from the first cursor. Pages are read until an empty
            // page or a list request ends the loop. For example, 600 rows are read as pages
            // starting at 0, 250 and 500, and the empty page at 750 stops the loop.
            while(true) {
                if (c != null) {
                    if(index == 0){
                        builder = appendCursorHeader(builder, c, list_fields);
                        index++;
                    }
                    if (c.getCount() > 0 && !(list_fields)) {
                        if(c.moveToFirst()){
                            do{
                                builder = appendCursorRow(builder, c);
                            } while(c.moveToNext());
                        }
                        // Advances the limit to the next page of 250.
                        offset += 250;
                        qry_stmt_limit = offset + ", " + 250;
                        c.close();
                        c = null;
                    }else{
                        // An empty page, or list mode, closes the cursor and ends paging.
                        c.close();
                        c = null;
                        break;
                    }
                } else {
                    break;
                }
                try {
                    // A failing page query ends paging, keeping the rows already written.
                    c = contentResolver.query(table, projection, clause, args, "_id ASC LIMIT "+qry_stmt_limit);
                } catch (Exception ex) {
                    break;
                }
            }
        } catch (Exception ex) {
        } finally{
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return builder.append("</table>");
    }

    /**
     * Appends a database record row
     * @param builder Current table builder
     * @param data Column fields
     * @return The new row appended to builder
     */
    private StringBuilder appendCursorRow(StringBuilder builder, Cursor data) {
        if (builder == null) {
            builder = new StringBuilder();
        }
        builder.append("<tr>");

        // Every cell is written as text, without HTML escaping.
        final int columns = data.getColumnCount();
        String col = "";
        for (int qq = 0; qq < columns; qq++) {
            builder.append("<td>");
            try{
                // SQL nulls print as "null", and columns that cannot be read as strings print as
                // "NSV".
                col = data.getString(qq);
                if(col == null){
                    col = "null";
                }
            }catch(Exception ex){
                col = "NSV";
            }
            builder.append(col);
            builder.append("</td>");
        }
        builder.append("</tr>");

        return builder;
    }

    /**
     * Appends a database record header
     * @param builder Current table builder
     * @param data Column fields
     * @param list Tag for list type
     * @return The new row appended to builder
     */
    private StringBuilder appendCursorHeader(StringBuilder builder, Cursor data, boolean list) {
        if(builder == null)
            builder = new StringBuilder();
        builder.append("<tr>");

        String[] names = data.getColumnNames();
        // List mode uses header cells, while data dumps put column names in ordinary cells.
        String tag_type = list?"th":"td";
        for(int i=0; i<names.length;i++){
            builder.append("<").append(tag_type).append(">");
            builder.append(names[i]);
            builder.append("</").append(tag_type).append(">");
        }

        builder.append("</tr>");

        return builder;
    }

    /**
     * Checks that a file lies within the local base directory of an asset.
     * @param file File to check.
     * @param group Asset whose base directory holds the file.
     * @return true if the file is inside the base directory.
     */
    private static boolean isInsideBaseDir(File file, IEngVSegmentedFile group) {
        // Without an asset or base directory, nothing counts as inside, so callers answer 403.
        if (group == null || group.getLocalBaseDir() == null) {
            return false;
        }
        try {
            // Canonical paths resolve "..", and on most systems symlinks as well, before
            // comparing, so "/base/../other" is not treated as inside "/base".
            String base = new File(group.getLocalBaseDir()).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator suffix keeps sibling names from matching. For example, base "/a/b"
            // accepts "/a/b/x.ts" but rejects "/a/bc/x.ts".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Read text of a file.
     * @param filePath Path to file to read.
     * @return Text content of file.
     */
    private static String readFileAsString(String filePath) {
        // Returns null when the file is missing or cannot be read, and callers treat null like an
        // empty manifest.
        String result = null;
        final File file = new File(filePath);
        if (file.exists()) {
            try {
                BufferedSource source = Okio.buffer(Okio.source(file));
                result = source.readUtf8();
            } catch (IOException io) {
            }
        }
        return result;
    }

    /** Encrypts an HLS key the way the proxy stores it on disk, for the download engine. */
    public static byte[] encryptKey(Context context, String authority, byte[] key) throws Exception {
        // Uses the same registry-derived key as the proxy, so keys stored by the download engine
        // can be decrypted by the .key branch of handleRequest.
        return SegmentKeyCipher.encrypt(SegmentKeyCipher.loadKeyMaterial(context, authority), key);
    }

    /**
     * Derives an AES key from a seed and salt kept in the authority's registry, and encrypts or
     * decrypts HLS key data with it. encrypt and decrypt derive the key from scratch on every
     * call.
     */
    private static class SegmentKeyCipher {
        static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        /**
         * Seed and salt read from one registry, used as the password and salt for key derivation.
         */
        private static class KeyMaterial {
            String seed;
            byte[] salt;
        }

        /**
         * The seed becomes the PBKDF password and the salt fixes the derived key length. The same
         * material must be used to decrypt.
         */
        static byte[] encrypt(KeyMaterial keyMaterial, final byte[] data) throws Exception {

            String seedPart0 = keyMaterial.seed;
            byte[] saltPart1 = keyMaterial.salt;
            char[] password = seedPart0.toCharArray();
            byte[] keyBytes = deriveKey(password, saltPart1);
            byte[] encData = aesEncrypt(keyBytes, data);
            return encData;
        }

        /**
         * Reverses encrypt when given the same key material. A wrong key or corrupted data throws
         * from the cipher.
         */
        static byte[] decrypt(KeyMaterial keyMaterial, final byte[] data) throws Exception {
            String seedPart0 = keyMaterial.seed;
            byte[] saltPart1 = keyMaterial.salt;
            char[] password = seedPart0.toCharArray();
            byte[] keyBytes = deriveKey(password, saltPart1);
            byte[] decData = aesDecrypt(keyBytes, data);
            return decData;

        }

        /**
         * Loads both values from the registry of the given authority. A missing or empty value
         * throws a RuntimeException.
         */
        static KeyMaterial loadKeyMaterial(final Context context, final String authority) {
            KeyMaterial ret = new KeyMaterial();
            RegistryInstance s = RegistryInstance.getInstance(context.getContentResolver(), authority);
            ret.seed = readSeed(s);
            ret.salt = readSalt(s);
            return ret;
        }

        private static byte[] readSalt(RegistryInstance s) {
            // The salt is stored under the registry key "simpleWidgetTextLength" as unpadded
            // Base64.
            String strSalt = s.get("simpleWidgetTextLength");
            if (TextUtils.isEmpty(strSalt)) {
                throw new RuntimeException("Invalid Salt");
            }
            return Base64.decode(strSalt, Base64.NO_PADDING);
        }

        private static String readSeed(RegistryInstance s) {
            // The seed is stored under the registry key "simpleWidgetLineLength" and is used as
            // text.
            String srt = s.get("simpleWidgetLineLength");
            if (TextUtils.isEmpty(srt)) {
                throw new RuntimeException("Invalid Seed");
            }
            return srt;
        }

        private static byte[] deriveKey(char[] password, byte[] saltbytes) throws Exception {
            // Runs 1000 iterations, with the key length in bits set to eight times the salt
            // length. For example, a 16-byte salt gives a 128-bit AES key, and a 32-byte salt
            // gives 256 bits.
            PBEKeySpec spec = new PBEKeySpec(password, saltbytes,
                    1000,
                    8 * saltbytes.length);
            SecretKeyFactory secFactory = getKeyFactory();
            byte[] keyBytes = null;
            try {
                SecretKey key = secFactory.generateSecret(spec);
                keyBytes = key.getEncoded();
            } catch (InvalidKeySpecException exc) {
                Log.e("InvalidKeySpecException: " + exc.getMessage());
                throw exc;
            }
            return keyBytes;
        }

        private static SecretKeyFactory getKeyFactory() throws Exception {
            SecretKeyFactory secFactory = null;
            try {
                // Tries three algorithm names in turn. Only when all three are missing is the last
                // NoSuchAlgorithmException rethrown.
                secFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                Log.d("PBKDF2WithHmacSHA1");
            } catch (NoSuchAlgorithmException ex1) {
                try {
                    secFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA1");
                    Log.d("PBEWITHHMACSHA1");
                } catch (NoSuchAlgorithmException ex2) {
                    try {
                        secFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA");
                        Log.d("PBEWITHHMACSHA");
                    } catch (NoSuchAlgorithmException ex3) {
                        Log.e("Exhausted algorithm attempts");
                        throw ex3;
                    }
                }

            }
            return secFactory;
        }

        /*
         * Encrypt with AES based on supplied key bytes
         */
        private static byte[] aesEncrypt(byte[] key, final byte[] data) throws Exception {
            byte[] ret = null;
            // Uses the provider's default transformation for "AES". Decryption must use the same
            // default to read data written here.
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            ret = cipher.doFinal(data);
            return ret;
        }

        /*
         * Decrypt with AES based on supplied key bytes
         */
        private static byte[] aesDecrypt(byte[] key, final byte[] data) throws Exception {
            // Must match aesEncrypt's transformation and key, or doFinal throws.
            byte[] ret = null;
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            ret = cipher.doFinal(data);
            return ret;
        }
    }

}
