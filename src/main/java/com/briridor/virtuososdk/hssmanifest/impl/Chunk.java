package com.briridor.virtuososdk.hssmanifest.impl;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.URI;

/**
 * One fragment of a Smooth Streaming stream index. Times and durations are in ticks. An index or
 * fragmentTime of -1 means absent, and toString leaves it out.
 */
public class Chunk implements Cloneable {

    private long index;
    private long fragmentTime;
    private long duration;
    private String urlFormat;
    private long startTime;
    private String streamIndexType;
    private int manifestType;


    private Chunk() { }

    public Chunk(long index, long duration, String urlFormat, long startTime, long fragmentTime){
        this(index, duration, urlFormat, startTime, fragmentTime, null);
    }
    public Chunk(long duration, String urlFormat, long startTime){
        this(duration, urlFormat, startTime, null);
    }
    public Chunk(long duration, String urlFormat, long startTime, String streamIndexType){
        // These shorter constructors set index and fragmentTime to -1.
        this(-1, duration, urlFormat, startTime, -1, streamIndexType);
    }

    /**
     * Initializes a new instance of the Chunk class.
     * @param index Index of the chunk, or -1 if none is given.
     * @param duration Value that specifies the duration, in ticks, of the media segment represented by a parent StreamFragmentElement.
     * @param urlFormat Value that specifies the URL of the media segment represented by a parent StreamFragmentElement. It should contain the {start time} placeholder and may contain the {bitrate} placeholder.
     * @param startTime Value that specifies the start time, in ticks, of the media segment represented by a parent StreamFragmentElement.
     * @param fragmentTime Time of the fragment, or -1 if none is given.
     * @param streamIndexType Type of the parent stream index, which sets the manifest type.
     */
    public Chunk(long index, long duration, String urlFormat, long startTime, long fragmentTime, String streamIndexType) {
        this();
        this.index = index;
        this.duration = duration;
        this.urlFormat = urlFormat;
        this.startTime = startTime;
        this.fragmentTime = fragmentTime;
        this.setStreamIndexType(streamIndexType);
    }

    @Override
    public Chunk clone() throws CloneNotSupportedException {
        // super.clone already copies every field; all of them are primitives or strings.
        Chunk segment = (Chunk) super.clone();
        segment.index = index;
        segment.duration = duration;
        segment.urlFormat = urlFormat;
        segment.startTime = startTime;
        segment.streamIndexType = streamIndexType;
        segment.manifestType = manifestType;
        segment.fragmentTime = fragmentTime;

        return segment;
    }

    /**
     * Returns null instead of throwing when the built URL is not a valid URI.
     */
    public URI uri(long bitrate){
        try{
            return new URI(url(bitrate));
        }catch(Exception e){
            CnCLogger.Log.d(getClass().getName(), "Exception has been caught and handled gracefully.  Logging for tracking purposes.", e);
            return null;
        }
    }

    public String urlFormat(){return urlFormat;}

    public String url(long bitrate){
        // With bitrate 300000 and startTime 20000000,
        // "QualityLevels({bitrate})/Fragments(video={start time})" becomes
        // "QualityLevels(300000)/Fragments(video=20000000)". Only those exact placeholders are
        // replaced.
        return urlFormat.replace("{bitrate}", Long.toString(bitrate)).replace("{start time}",Long.toString(startTime));
    }

    /**
     *
     * @return the index of the chunk.  If a chunk does not have an index then -1 is returned
     */
    public long index(){return index;}

    public long fragmentTime(){return fragmentTime;}

    public long duration(){return duration;}

    public String getStreamIndexType() {
        return streamIndexType;
    }

    /**
     * Sets manifestType as well: "audio" gives 3, "video" or null gives 2, and any other value
     * gives 4. The comparison is case-sensitive.
     */
    public void setStreamIndexType(String sit) {
        this.streamIndexType = sit;
        if (this.streamIndexType != null) {
            if (this.streamIndexType.equals("audio")) {
                this.manifestType = 3;
            }
            else if (this.streamIndexType.equals("video")) {
                this.manifestType = 2;
            }
            else {
                this.manifestType = 4;
            }
        }
        else {
            this.manifestType = 2;
        }
    }

    public int getManifestType() {return this.manifestType;}

    @Override
    public String toString() {
        // Only non-negative index, time and duration are written.
        return "<c "
                + (index>=0 ? HSSConstants.CHUNK_INDEX_NAME + "=\"" + index + "\" " : "")
                + (fragmentTime>=0 ? HSSConstants.CHUNK_TIME + "=\"" + fragmentTime + "\" " : "")
                + (duration>=0 ? HSSConstants.CHUNK_DURATION_NAME + "=\"" + duration + "\" " : "")
                + " />\n";
    }
}
