package com.briridor.virtuososdk.hssmanifest.impl;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Root of a Smooth Streaming manifest. Durations are in timescale ticks; for example, 532000000 at
 * the default 10,000,000 is 53.2 seconds.
 */
public class Manifest implements Cloneable {

    private int majorVersion;
    private int minorVersion;
    private long duration;
    private long timescale = 10000000;
    private List<StreamIndex> streamIndices = new LinkedList<>();
    private List<Protection> protections = new LinkedList<>();

    private Manifest() {}

    /**
     * Initializes a new instance of the Manifest class.
     *
     * @param majorVersion The major version given in the SSMediaEntry
     * @param minorVersion The minor version given in the SSMediaEntry
     * @param duration     The duration of the fMP4 or MP4, as given in the SSMediaEntry
     */
    public Manifest(int majorVersion, int minorVersion, long duration) {
        this();
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.duration = duration;
        // Repeats the field default. The four-argument constructor overwrites it afterwards.
        this.timescale = 10000000;
    }

    /**
     * Initializes a new instance of the Manifest class.
     *
     * @param majorVersion The major version given in the SSMediaEntry
     * @param minorVersion The minor version given in the SSMediaEntry
     * @param duration     The duration of the fMP4 or MP4, as given in the SSMediaEntry
     * @param timescale    The time scale
     */
    public Manifest(int majorVersion, int minorVersion, long duration, long timescale) {
        this(majorVersion, minorVersion, duration);
        this.timescale = timescale;
    }

    /**
     * @return a clone of this instance
     */
    @Override
    public Manifest clone() throws CloneNotSupportedException {
        // Called only for the CloneNotSupportedException check; the result is discarded. The
        // returned copy holds version, duration and timescale, and its stream index and protection
        // lists start empty.
        super.clone();
        return new Manifest(
                this.majorVersion,
                this.minorVersion,
                this.duration,
                this.timescale);
    }

    public static Manifest parse(InputStream content, String baseUrl)throws ParserException {
        // content must not be null. baseUrl is passed on to the parser as given.
        if (content == null) {
            throw new NullPointerException("playlist");
        }
        HssManifestParser p = HssManifestParser.create();
        return p.parse2(content, baseUrl);
    }

    /**
     * @return the major version given in the hss manifest root element (e.g. "2")
     */
    public int majorVersion() {
        return majorVersion;
    }

    /**
     * @return the minor version given in the hss manifest root element (e.g. "1")
     */
    public int minorVersion() {
        return minorVersion;
    }

    /**
     * @return the duration of the fMP4 or MP4, as given in the hss manifest root element (e.g. "532000000")
     */
    public long duration() {
        return duration;
    }

    /**
     * @return the timescale given in the hss manifest root element.  If a
     *         timescale is not specified, the default value of 10,000,000 is returned (e.g. "10000000")
     */
    public long timescale() {
        return timescale;
    }

    public List<StreamIndex> streamIndices() {
        // Returns the list itself, so changes made through it alter this manifest.
        return streamIndices;
    }

    public List<Protection> protection() {
        return protections;
    }

    public void addStreamIndex(StreamIndex i) {
        streamIndices.add(i);
    }

    public void addProtection(Protection i) {
        protections.add(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(HSSConstants.XML_PREFIX).append("\n");
        // Root attributes are written in a fixed order, followed by stream indices and then
        // protections, each in insertion order.
        sb.append("<").append(HSSConstants.ROOT_ELEMENT_NAME).append(" ")
                .append(HSSConstants.MAJOR_VERSION_PROPERTY_NAME).append("=\"").append(majorVersion).append("\" ")
                .append(HSSConstants.MINOR_VERSION_PROPERTY_NAME).append("=\"").append(minorVersion).append("\" ")
                .append(HSSConstants.DURATION_PROPERTY_NAME).append("=\"").append(duration).append("\" ")
                .append(HSSConstants.TIMESCALE_PROPERTY_NAME).append("=\"").append(timescale).append("\">\n");
        for (StreamIndex i : streamIndices) {
            sb.append(i.toString());
        }
        for (Protection p : protections) {
            sb.append(p.toString());
        }
        sb.append("</").append(HSSConstants.ROOT_ELEMENT_NAME).append(">");
        return sb.toString();
    }
}
