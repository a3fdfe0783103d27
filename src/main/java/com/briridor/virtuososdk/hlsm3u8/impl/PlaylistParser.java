/*
 * Reads an M3U or M3U8 playlist one line at a time and turns it into a Playlist holding an
 * unmodifiable list of Chunk entries plus playlist-level values. parse trims each line and sends
 * it down a chain of prefix tests. Playlist-wide tags update local variables, while per-entry tags
 * add data to a PlaylistBuilder. A URI line or an #EXT-X-MEDIA tag then builds a Chunk from the
 * builder and resets it. The private helpers pull values out with M3uConstants.Patterns regexes or
 * M3u8ParseUtils attribute maps, and turn conversion failures into ParseException carrying the
 * line and its zero-based line number.
 */
package com.briridor.virtuososdk.hlsm3u8.impl;

import android.text.TextUtils;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @exclude
 *
 * Allows parsing of streaming playlists of the M3u8 and M3u types.
 * A playlist type is specified when the parser is created.
 *
 */
final class PlaylistParser {

    /**
     * Set once by the constructor and read only by checkPlaylistHeader, where M3U8 requires an
     * #EXTM3U first tag line and M3U accepts anything.
     */
    private PlaylistType type;

    /**
     * Constructs a playlist parser of the specified type
     * @param type The type of playlist to parse.
     * @return The parser.
     */
    static PlaylistParser ofType(PlaylistType type){
        // Same as calling the public constructor, so a null type also throws NullPointerException
        // here.
        return new PlaylistParser(type);
    }

    /**
     * Constructs a playlist parser for the specified playlist type
     * @param type The type of playlist to parse
     * @throws NullPointerException If the type parameter is null
     */
    public PlaylistParser(PlaylistType type){
        if(type == null) throw new NullPointerException("type");
        this.type = type;
    }

    /**
     * Parse the playlist contained in the Readable, and return a Playlist instance
     * holding the data contained in the playlist input.
     * @param reader The readable object that provides the content for the parser to parse
     * @return Returns a Playlist object that represents the parsed playlist input stream
     * @throws ParseException If the playlist file is malformed.
     */
    public Playlist parse(Readable reader) throws ParseException {
        // The scanner is closed after the loop and before the two duplicate-tag throws; the other
        // ParseExceptions leave the loop without closing it.
        Scanner scanner = new Scanner(reader);
        List<Chunk> chunks = new ArrayList<>(10);
        // Collects per-entry data such as duration, title, tags, stream info and encryption until
        // a URI line or media tag builds a Chunk; reset must follow each build so data does not
        // leak into the next entry.
        PlaylistBuilder builder = new PlaylistBuilder();
        StringBuilder stringBuilder = new StringBuilder(500);

        // Fields used to build a Playlist
        String version = "3";
        boolean endlist = false;
        int targetDuration = -1;
        int mediaSequence = -1;
        float mediaTime = 0;
        String playlistType = "VOD";
        // Stays true until the first line starting with #EXT. A URI line seen before that is
        // header-checked but does not clear the flag.
        boolean entry = true;
        // Zero-based, and it also counts blank lines, so the numbers in ParseException match
        // positions in the input.
        int linenum = 0;
        // Carries over across entries: each #EXT-X-KEY replaces it, and every later URI line
        // receives it until the next key. A key with METHOD NONE sets it back to null.
        EncryptionInfo currentEncryption = null;

        while(scanner.hasNextLine()){
            String line = scanner.nextLine().trim();
            // Every trimmed line, blank ones included, goes into the raw text with CRLF only
            // between lines; for example, lines "a", "", "b" give "a\r\n\r\nb".
            if(stringBuilder.length()>0) stringBuilder.append("\r\n");
            stringBuilder.append(line);
            if(line.length()==0){
                linenum++;
                continue;
            }
            if(line.startsWith("#EXT")){
                // The first #EXT line is always taken as the header and recorded under #EXTM3U,
                // whatever tag it really is. Under M3U a first #EXTINF is therefore not parsed as
                // a duration.
                if(entry){ //This is the first line of the file
                    checkPlaylistHeader(linenum, line);
                    addTagAttribute(builder, "#EXTM3U", line);
                    entry = false;
                }
                else if(line.startsWith("#EXTINF")) { //ExtInf tag
                    parseExtInf(line, linenum, builder);
                    addTagAttribute(builder, "#EXTINF", line);
                }
                else if(line.startsWith("#EXT-X-VERSION")) {
                    // Skips the tag and one separator character, so "#EXT-X-VERSION:4" gives "4";
                    // the version is kept as a string.
                    version = line.substring("#EXT-X-VERSION".length()+1);
                    addTagAttribute(builder, "#EXT-X-VERSION", line);
                }
                else if(line.startsWith("#EXT-X-PLAYLIST-TYPE")) {
                    playlistType = line.substring("#EXT-X-PLAYLIST-TYPE".length()+1);
                    addTagAttribute(builder, "#EXT-X-PLAYLIST-TYPE", line);
                }
                else if(line.startsWith("#EXT-X-ENDLIST")) {
                    // The end marker only sets the flag and is not added to the builder's tags.
                    endlist = true;
                }
                else if(line.startsWith("#EXT-X-TARGETDURATION")) {
                    // A second TARGETDURATION is rejected once a value is held. The same rule
                    // applies to MEDIA-SEQUENCE below.
                    if(targetDuration!=-1){
                        scanner.close();
                        throw new ParseException(line, linenum, "#EXT-X-TARGETDURATION duplicated");
                    }
                    targetDuration = parseTargetDuration(line, linenum);
                    addTagAttribute(builder, "#EXT-X-TARGETDURATION", line);
                }
                else if(line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    if(mediaSequence!=-1){
                        scanner.close();
                        throw new ParseException(line, linenum, "#EXT-X-MEDIA-SEQUENCE duplicated");
                    }
                    mediaSequence = parseMediaSequence(line, linenum);
                    addTagAttribute(builder, "#EXT-X-MEDIA-SEQUENCE", line);
                }
                else if(line.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                    // The timestamp goes onto the builder, so it belongs to the next Chunk built
                    // rather than to the playlist.
                    builder.setProgramDateTime(parseProgramDateTime(line, linenum));
                }
                else if(line.startsWith("#EXT-X-KEY") && !line.contains("faxs://")) {
                    currentEncryption = parseKey(line, linenum);
                }
                // Parse variant stream line
                else if(line.startsWith("#EXT-X-STREAM-INF")){
                    // Only records variant attributes on the builder; the URI line that follows
                    // builds the variant's Chunk.
                    addStreamInfo(builder, line, linenum);
                }
                else if(line.startsWith("#EXT-X-MEDIA-TIME")){
                    mediaTime = parseMediaTime(line, linenum);
                    addTagAttribute(builder, "#EXT-X-MEDIA-TIME", line);
                }
                else if(line.startsWith("#EXT-X-MEDIA")){
                    // A rendition tag has no URI line of its own, so it becomes a Chunk at once.
                    // Any tags already pending in the builder are included in it and then cleared.
                    addMediaInfo(builder, line, linenum);
                    Chunk track = builder.build();
                    chunks.add(track);
                    builder.reset();
                }
                else if(line.startsWith("#EXT-X-I-FRAME-STREAM-INF")){
                    // There can be multiple X-I-FRAME-STREAM lines;
                    // they are ignored, as iframe only streams are not played
                    CnCLogger.Log.d("Caught and ignored iframe streams.");
                }

                else {
                    CnCLogger.Log.d("Unknown: '"+line+"'");
                    // Split tag at first ':' if available, otherwise it's just a tag with no attribute.
                    int colonIndex = line.indexOf(":");
                    if (colonIndex > -1) {
                        int valueIndex = colonIndex + 1;
                        final String attributeValue =  valueIndex < line.length() ? line.substring(valueIndex) : null;
                        builder.addTag(line.substring(0, colonIndex), attributeValue);
                    } else {
                        builder.addTag(line, null);
                    }
                }
            }
            else if(line.startsWith("#")) {
                //It's a comment
                CnCLogger.Log.d("----- Comment: "+line);
            }
            else{
                // Under M3U8 a URI line before any tag line fails here, while M3U accepts it.
                if(entry){
                    checkPlaylistHeader(linenum, line);
                }

                // Encryption and URI are set just before building, so the Chunk gets whichever key
                // was last seen above it.
                builder.setEncryption(currentEncryption);
                builder.setUri(parseUri(line, linenum));
                chunks.add(builder.build());
                builder.reset();
            }
            linenum++;
        }
        scanner.close();

        // Create the playlist object from the parsed data.
        // Should be immutable, so if there is an exception in the parsing it will not be created.
        List<Chunk> immutableList = Collections.unmodifiableList(chunks);
        String rawData = stringBuilder.toString();
        return new Playlist(immutableList, endlist, targetDuration, mediaSequence, playlistType, version, mediaTime, rawData);
    }


    /**
     * Stores the text after the tag and one separator as the value. For example,
     * "#EXTINF:9.0,Intro" with tag "#EXTINF" gives "9.0,Intro". A line equal to the tag, or only
     * one character longer, gives a null value.
     */
    private void addTagAttribute(PlaylistBuilder builder, String tag, String line) {
        String attributeValue = null;
        if (line.length() > tag.length()) {
            String strValue = line.substring(tag.length() + 1);
            if (!TextUtils.isEmpty(strValue)) {
                attributeValue = strValue;
            }
        }
        builder.addTag(tag, attributeValue);
    }

    /**
     * Requires type, group-id and name. A "subtitles" type needs a uri and no instream-id,
     * "closed_captions" needs an instream-id and no uri, and every other type must not have an
     * instream-id. The type is compared case-sensitively with these lowercase literals.
     */
    private void addMediaInfo(PlaylistBuilder builder, String line, int linenum) throws ParseException {
        Map<String, String> attrs = M3u8ParseUtils.parseMediaInfLine(line);
        if (TextUtils.isEmpty(attrs.get("type")) || TextUtils.isEmpty(attrs.get("group-id")) || TextUtils.isEmpty(attrs.get("name"))) {
            throw new ParseException(line, linenum, "EXT_X_MEDIA must specify at least type,group and name");
        }

        String lType = attrs.get("type");
        switch(lType) {
            case "subtitles":
                {
                    String strUri = attrs.get("uri");
                    if (TextUtils.isEmpty(strUri)) {
                        throw new ParseException(line, linenum, "EXT_X_MEDIA must specify uri for subtitles");
                    }
                    String strInstreamId = attrs.get("instream-id");
                    if (!TextUtils.isEmpty(strInstreamId)) {
                        throw new ParseException(line, linenum, "EXT_X_MEDIA must not set instream_id for " + lType);
                    }
                }
                break;
            case "closed_captions":
                {
                    String strUri = attrs.get("uri");
                    if (!TextUtils.isEmpty(strUri)) {
                        throw new ParseException(line, linenum, "EXT_X_MEDIA must not specify uri for closed-captions");
                    }
                    String strInstreamId = attrs.get("instream-id");
                    if (TextUtils.isEmpty(strInstreamId)) {
                        throw new ParseException(line, linenum, "EXT_X_MEDIA must specify instream_id for closed-captions");
                    }
                }
                break;
            default:
                {
                    String strInstreamId = attrs.get("instream-id");
                    if (!TextUtils.isEmpty(strInstreamId)) {
                        throw new ParseException(line, linenum, "EXT_X_MEDIA must not set instream_id for " + lType);
                    }
                }
        }

        CnCLogger.Log.d("Parsed media info line with Type("+attrs.get("type")+") "+
                "Group-ID("+attrs.get("group-id")+") "+
                "Language("+attrs.get("language")+") "+
                "URI("+attrs.get("uri")+")");
        // Any NumberFormatException from the builder is rethrown as ParseException for this line.
        try {
            builder.setMediaInfo(attrs.get("type"),
                    attrs.get("group-id"),
                    attrs.get("name"),
                    attrs.get("austoselect"),
                    attrs.get("default"),
                    attrs.get("language"),
                    attrs.get("uri"),
                    line);
        }
        catch(NumberFormatException e) {
            CnCLogger.Log.d("Caught exception.  Throwing new parse exception.", e);
            throw new ParseException(line, linenum, e);
        }
    }

    /**
     * The attribute map must exist and hold both bandwidth and program-id, and both must parse
     * with Integer.valueOf. A value such as "1.5e6", or digits beyond int range, becomes a
     * ParseException.
     */
    private void addStreamInfo(PlaylistBuilder builder, String line, int linenum) throws ParseException {
        Map<String, String> attrs = M3u8ParseUtils.parseStreamInfLine(line);
        if (attrs == null) {
            throw new ParseException(line, linenum, "Invalid EXT_X_STREAM_INF line");
        }
        if (TextUtils.isEmpty(attrs.get("bandwidth")) || TextUtils.isEmpty(attrs.get("program-id"))) {
            throw new ParseException(line, linenum, "EXT_X_STREAM_INF must specify at least bandwidth and program id");
        }
        CnCLogger.Log.d("PlaylistParser Parsed stream info line with ProgramID("+attrs.get("program-id")+") "+
                "Bandwidth("+attrs.get("bandwidth")+") "+
                "Codecs("+attrs.get("codecs")+") "+
                "Resolution("+attrs.get("resolution")+") "+
                "Subtitles("+attrs.get("subtitles")+")"
        );
        try {
            builder.setStreamInfo(Integer.valueOf(attrs.get("program-id")),
                    Integer.valueOf(attrs.get("bandwidth")),
                    attrs.get("codecs"),
                    attrs.get("subtitles"),
                    attrs.get("audio"),
                    attrs.get("resolution"),
                    line);
        }
        catch(NumberFormatException e) {
            throw new ParseException(line, linenum, e);
        }
    }

    /**
     * First tries the text unchanged. If URI.create rejects it, every '{' and '}' is
     * percent-escaped and one retry is made; for example, "seg{1}.ts" becomes "seg%7B1%7D.ts". If
     * that also fails, the exception reports the escaped text.
     */
    private URI parseUri(String uri, int linenum) throws ParseException {
        try {
            return URI.create(uri);
        } catch (IllegalArgumentException e) {
            // try again but we need to escape out the open / closing braces
            // if that was where the exception was caused, since uris may
            // contain encoded as well as non encoded braces ('{' and '}')
            try {
                uri = uri.replaceAll("\\{", "%7B");
                uri = uri.replaceAll("\\}", "%7D");
                return URI.create(uri);
            } catch(IllegalArgumentException e2){
                throw new ParseException(uri, linenum, e2);
            }
        }
    }

    private long parseProgramDateTime(String line, int linenum) throws ParseException{
        return M3uConstants.Patterns.parseDateTime(line, linenum);
    }

    private float parseMediaTime(String line, int linenum) throws ParseException {
        return parseFloatValue(line, linenum, M3uConstants.Patterns.MEDIA_TIME, "#EXT-X-MEDIA-TIME");
    }

    /**
     * The value is parsed as a long and then narrowed to int by the cast; parseMediaSequence does
     * the same.
     */
    private int parseTargetDuration(String line, int linenum) throws ParseException {
        return (int)parseDurationValue(line, linenum, M3uConstants.Patterns.TARGET_DURATION, "#EXT-X-TARGETDURATION");
    }

    private int parseMediaSequence(String line, int linenum) throws ParseException{
        return (int)parseDurationValue(line, linenum, M3uConstants.Patterns.MEDIA_SEQUENCE, "#EXT-X-MEDIA-SEQUENCE");
    }

    /**
     * Reads group 1 of the first match as a float. When the pattern finds nothing, the message
     * names the tag, as in "#EXT-X-MEDIA-TIME must specify float value".
     */
    private float parseFloatValue(String line, int linenum, Pattern pattern, String message) throws ParseException{
        Matcher matcher = pattern.matcher(line);
        if(matcher.find() && matcher.groupCount()>=1){
            try{
                float duration = Float.valueOf(matcher.group(1));
                return duration;
            }catch(NumberFormatException e){
                throw new ParseException(line, linenum, e);
            }
        }
        else throw new ParseException(line, linenum, message+" must specify float value");
    }

    /**
     * Works like parseFloatValue, but group 1 must parse with Long.valueOf, so a decimal such as
     * "10.5" becomes a ParseException.
     */
    private long parseDurationValue(String line, int linenum, Pattern pattern, String message) throws ParseException{
        Matcher matcher = pattern.matcher(line);
        if(matcher.find() && matcher.groupCount()>=1){
            try{
                long duration = Long.valueOf(matcher.group(1));
                return duration;
            }catch(NumberFormatException e){
                throw new ParseException(line, linenum, e);
            }
        }
        else throw new ParseException(line, linenum, message+" must specify duration");
    }

    private void checkPlaylistHeader(int linenum, String line) throws ParseException{
        if(type==PlaylistType.M3U8 && !line.startsWith("#EXTM3U")){
            throw new ParseException(line, linenum, "Playlist type '"+PlaylistType.M3U8+"' must start with #EXTM3U");
        }
    }

    /**
     * Group 1 must parse as a float duration. The title comes from group 2 when the pattern has a
     * second group, otherwise it is "". Both are set on the pending entry.
     */
    private void parseExtInf(String line, int linenum, PlaylistBuilder builder) throws ParseException {
        Matcher matcher = M3uConstants.Patterns.EXTINF.matcher(line);
        if(matcher.find() && matcher.groupCount()>=1) {
            String s = matcher.group(1);
            String t = "";
            if (matcher.groupCount() > 1) {
                t = matcher.group(2);
            }
            try {
                builder.setDuration(Float.valueOf(s)).setTitle(t);
            } catch (NumberFormatException e) {
                throw new ParseException(line, linenum, e);
            }
        }
        else {
            throw new ParseException(line, linenum, "EXTINF must specify at least the duration");
        }
    }

    /**
     * matches() requires the KEY pattern to cover the whole line, not just a part found by find().
     * Groups 1, 3 and 4 give method, URI and IV. A method of "none", in any case, returns null,
     * which clears the current encryption. A present URI goes through parseUri, so braces are
     * escaped there too.
     */
    private EncryptionInfo parseKey(String input, int lineNumber) throws ParseException {
        Matcher matcher = M3uConstants.Patterns.KEY.matcher(input);
        if(matcher.find() && matcher.matches() && matcher.groupCount() >= 1) {
            String method = matcher.group(1);
            String uri = matcher.group(3);
            String iv = matcher.group(4);
            if ("none".equalsIgnoreCase(method)) return null;
            return new Elements.EncryptionInfoImpl(uri != null ? parseUri(uri, lineNumber) : null, method, iv);
        }else throw new ParseException(input, lineNumber, "illegal input: "+input);
    }
}
