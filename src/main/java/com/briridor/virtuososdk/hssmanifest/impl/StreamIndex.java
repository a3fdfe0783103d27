package com.briridor.virtuososdk.hssmanifest.impl;

import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * StreamIndex element of an HSS manifest.
 */
public class StreamIndex implements Cloneable {
    /**
     * Holds one StreamIndex element. The constructor used fixes type to "audio", "video" or
     * "text". Fields that constructor does not take hold 0 or "".
     */
    private String type;
    private int index;
    private int numberOfChunks;
    private int numberOfQualityLevels;
    private int maxWidth;
    private int maxHeight;
    private int displayWidth;
    private int displayHeight;
    private String urlFormat;
    private String language;
    private String name;
    private String subtype;

    //Quality Level element metadata object array
    private List<QualityLevel> qualityLevels;

    // This list is to hold the c elements for this streamindex element
    private List<Chunk> chunks;

    /**
     * This is the only place the two lists are created, and they are never replaced.
     * qualityLevels() and chunks() return these same lists, so changes made through them show up
     * in toString.
     */
    private StreamIndex() {
        this.qualityLevels = new LinkedList<QualityLevel>();
        this.chunks = new LinkedList<Chunk>();
    }

    /**
     * StreamIndex constructor for audio streams
     * @param type Stream index type
     * @param index Stream index
     * @param language Stream index language
     * @param name Stream index name
     * @param numberOfChunks Stream index chunk number
     * @param numberOfQualityLevels Stream index quality levels number
     * @param urlFormat Stream index url format
     */
    public StreamIndex(String type, int index, String language,  String name,
                       int numberOfChunks, int numberOfQualityLevels, String urlFormat) {
        this();
        // The match is exact and case-sensitive. A null type throws NullPointerException before
        // this check can report it.
        if (!type.equals("audio")) {
            throw new InvalidParameterException(
                "Tried to use audio stream index constructor using "
                + type + " stream index type data.");
        }
        // A null language becomes "" so that toString's language.length() does not throw. name is
        // stored as given and must be non-null for toString.
        String lang =  language == null ? "" : language;
        this.type = type;
        this.index = index;
        this.language = lang;
        this.name = name;
        this.numberOfChunks = numberOfChunks;
        this.numberOfQualityLevels = numberOfQualityLevels;
        this.urlFormat = urlFormat;
        //Set default values
        this.maxHeight = 0;
        this.maxWidth = 0;
        this.displayWidth = 0;
        this.displayHeight = 0;
        this.subtype = "";
    }

    /**
     * StreamIndex constructor for audio streams without a language.
     * @param type Stream index type
     * @param index Stream index
     * @param name Stream index name
     * @param numberOfChunks Stream index chunk number
     * @param numberOfQualityLevels Stream index quality levels number
     * @param urlFormat Stream index url format
     */
    public StreamIndex(String type, int index, String name, int numberOfChunks,
                       int numberOfQualityLevels, String urlFormat) {
        // Delegates with an empty language, so the "audio" type check still applies. A video or
        // text type throws here.
        this(type, index, "", name,
                numberOfChunks, numberOfQualityLevels, urlFormat);
    }

    /**
     * StreamIndex constructor for text streams
     * @param type Stream index type
     * @param index Stream index
     * @param language Stream index language
     * @param name Stream index name
     * @param subtype Stream index subtype
     * @param numberOfChunks Stream index chunk number
     * @param numberOfQualityLevels Stream index quality levels number
     * @param urlFormat Stream index url format
     */
    public StreamIndex(String type, int index, String language,  String name, String subtype,
                       int numberOfChunks, int numberOfQualityLevels, String urlFormat) {
        this();
        if (!type.equals("text")) {
            throw new InvalidParameterException(
                "Tried to use text stream index constructor using "
                + type + " stream index type data.");
        }
        // A text stream requires a subtype: null, "" or any value outside
        // HSSConstants.STREAM_INDEX_SUBTYPE_VALUES throws. A text StreamIndex without a Subtype
        // attribute therefore fails to parse.
        if (TextUtils.isEmpty(subtype) || !HSSConstants.STREAM_INDEX_SUBTYPE_VALUES.contains(subtype)) {
            throw new InvalidParameterException(
                    "Segment Subtype not defined as one of: "
                    + Arrays.toString(HSSConstants.STREAM_INDEX_SUBTYPE_VALUES.toArray(new String[0])));
        }
        this.type = type;
        this.index = index;
        // Here both null and "" map to "", while the audio constructor only maps null.
        this.language = TextUtils.isEmpty(language) ? "" : language;
        this.name = name;
        this.numberOfChunks = numberOfChunks;
        this.numberOfQualityLevels = numberOfQualityLevels;
        this.urlFormat = urlFormat;
        //Set default values
        this.maxHeight = 0;
        this.maxWidth = 0;
        this.displayWidth = 0;
        this.displayHeight = 0;
        this.subtype = subtype;
    }

    /**
     * StreamIndex constructor for video streams
     * @param type Stream index type
     * @param index Stream index
     * @param name Stream index name
     * @param maxWidth Stream index max width
     * @param maxHeight Stream index max height
     * @param displayWidth Stream index display width
     * @param displayHeight Stream index display height
     * @param numberOfChunks Stream index chunk number
     * @param numberOfQualityLevels Stream index quality levels number
     * @param urlFormat Stream index url format
     */
    public StreamIndex(String type, int index, String name, int maxWidth, int maxHeight,
                       int displayWidth, int displayHeight, int numberOfChunks,
                       int numberOfQualityLevels, String urlFormat) {
        this();
        if (!type.equals("video")) {
            throw new InvalidParameterException(
                "Tried to use video stream index constructor using "
                + type + " stream index type data.");
        }
        // Video takes no language or subtype. Both are set to "" below so that toString can read
        // them.
        this.type = type;
        this.index = index;
        this.name = name;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.numberOfChunks = numberOfChunks;
        this.numberOfQualityLevels = numberOfQualityLevels;
        this.urlFormat = urlFormat;
        //Set default values
        this.language = "";
        this.subtype = "";
    }

    @Override
    public StreamIndex clone() throws CloneNotSupportedException {
        // The copy goes through the typed constructor, so its quality level and chunk lists start
        // empty. numberOfChunks and numberOfQualityLevels are copied as numbers and can differ
        // from the sizes of those lists.
        super.clone();
        if (type.equals("audio")) {
            return new StreamIndex(type, index, language, name,
                    numberOfChunks, numberOfQualityLevels, urlFormat);
        } else if (type.equals("video")) {
            return new StreamIndex(type, index, name,
                    maxWidth, maxHeight, displayWidth, displayHeight,
                    numberOfChunks, numberOfQualityLevels, urlFormat);
        } else if (type.equals("text")) {
            return new StreamIndex(type, index, language, name, subtype,
                    numberOfChunks, numberOfQualityLevels, urlFormat);
        }
        // Instances from the public constructors never reach this line, since each one fixes type
        // to one of the three values above.
        return null;
    }

    /**
     * Get type
     * @return Stream Index type
     */
    public String type() {
        return type;
    }

    /**
     * Get index
     * @return Stream Index index
     */
    public int index() {
        return index;
    }

    /**
     * Get language
     * @return Stream Index language
     */
    public String language() {
        return language;
    }

    /**
     * Get name
     * @return Stream Index name
     */
    public String name() {
        return name;
    }

    /**
     * Get number of chunks
     * @return Stream Index number of chunks
     */
    public int numberOfChunks() {
        return numberOfChunks;
    }

    /**
     * Get number of quality levels
     * @return Stream Index number of quality levels
     */
    public int numberOfQualityLevels() {
        return numberOfQualityLevels;
    }

    /**
     * get url format
     * @return Stream Index url format
     */
    public String urlFormat() {
        return urlFormat;
    }

    /**
     * Get quality levels
     * @return Stream Index list of quality levels
     */
    public List<QualityLevel> qualityLevels() {
        // Returns the live list in insertion order, which is the order toString writes the levels.
        return qualityLevels;
    }

    /**
     * Get chunks
     * @return Stream Index list of chunks
     */
    public List<Chunk> chunks() {
        return chunks;
    }

    /**
     * Get max width
     * @return Stream Index max width
     */
    public int maxWidth() {
        return maxWidth;
    }

    /**
     * Get max height
     * @return Stream Index max height
     */
    public int maxHeight() {
        return maxHeight;
    }

    /**
     * Get display width
     * @return Stream Index display width
     */
    public int displayWidth() {
        return displayWidth;
    }

    /**
     * Get display height
     * @return Stream Index display height
     */
    public int displayHeight() {
        return displayHeight;
    }

    /**
     * Setter for number of quality levels
     * @param numberOfQualityLevels Number of quality levels to set
     */
    public void setNumberOfQualityLevels(int numberOfQualityLevels) {
        // The parser calls this after reading the children, when the QualityLevels attribute was
        // missing or 0.
        this.numberOfQualityLevels = numberOfQualityLevels;
    }

    /**
     * Setter for maxWidth
     * @param maxWidth Stream Index max_width to set
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Setter for maxHeight
     * @param maxHeight Stream Index max_height to set
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Add quality level to this StreamIndex element quality levels list
     * @param qualityLevel Quality Level to add
     */
    public void addQualityLevel(QualityLevel qualityLevel) {
        qualityLevels.add(qualityLevel);
    }

    /**
     * Add chunk to this StreamIndex chunks list
     * @param chunk Chunk to add
     */
    public void addChunk(Chunk chunk) {
        // Sets the chunk's stream index type to this stream's type before adding it.
        chunk.setStreamIndexType(type);
        chunks.add(chunk);
    }

    @Override
    public String toString() {

        // Writes an opening tag, then every quality level, then every chunk, each in insertion
        // order, and ends with </StreamIndex> with no trailing newline. Type, Index, Chunks,
        // QualityLevels and Url are always written, for example <StreamIndex Type="audio"
        // Index="0" Chunks="3" QualityLevels="1" Url="x" >.
        StringBuilder sb = new StringBuilder();
        sb.append("<StreamIndex ");

        sb.append("Type=\"");
        sb.append(type);
        sb.append("\" ");

        sb.append("Index=\"");
        sb.append(index);
        sb.append("\" ");

        // language and name must be non-null here. The constructors turn a missing language into
        // "", and the parser passes "" for a missing Name.
        if (language.length() > 0) {
            sb.append("Language=\"");
            sb.append(language);
            sb.append("\" ");
        }

        if (name.length() > 0) {
            sb.append("Name=\"");
            sb.append(name);
            sb.append("\" ");
        }

        sb.append("Chunks=\"");
        sb.append(numberOfChunks);
        sb.append("\" ");

        sb.append("QualityLevels=\"");
        sb.append(numberOfQualityLevels);
        sb.append("\" ");

        // Of the constructors, only the text one stores a non-empty subtype.
        if (!TextUtils.isEmpty(subtype)) {
            sb.append("Subtype=\"");
            sb.append(subtype);
            sb.append("\" ");
        }

        // These attributes are written only for video, and each only when positive. Setting
        // maxWidth to 0 removes MaxWidth from the output.
        if (type.equals("video")) {
            if (maxWidth > 0) {
                sb.append("MaxWidth=\"");
                sb.append(maxWidth);
                sb.append("\" ");
            }
            if (maxHeight > 0) {
                sb.append("MaxHeight=\"");
                sb.append(maxHeight);
                sb.append("\" ");
            }
            if (displayWidth > 0) {
                sb.append("DisplayWidth=\"");
                sb.append(displayWidth);
                sb.append("\" ");
            }
            if (displayHeight > 0) {
                sb.append("DisplayHeight=\"");
                sb.append(displayHeight);
                sb.append("\" ");
            }
        }

        sb.append("Url=\"");
        sb.append(urlFormat);
        // The opening tag ends with " >" and a newline. Each QualityLevel string ends with its own
        // newline.
        sb.append("\" >\n");

        //Add quality levels to string
        for (QualityLevel qualityLevel : qualityLevels) {
            sb.append(qualityLevel.toString());
        }

        //Add chunks to string
        for (Chunk chunk : chunks) {
            sb.append(chunk.toString());
        }

        sb.append("</StreamIndex>");

        return sb.toString();
    }
}
