/*
 * Holds the XML element and attribute names of a manifest whose root element is
 * SmoothStreamingMedia, along with the allowed stream index type and subtype values and the XML
 * declaration line. The shown toString methods of Manifest, Chunk and Protection build their XML
 * from these strings, so changing a value changes the written output. All names are
 * case-sensitive.
 */
package com.briridor.virtuososdk.hssmanifest.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class HSSConstants {

    /**
     * Together with the final class, this stops instantiation: even a reflective call to the
     * constructor ends in AssertionError.
     */
    private HSSConstants(){throw new AssertionError("Not allowed");}

    /**
     * Root Element
     */
    public static final String ROOT_ELEMENT_NAME = "SmoothStreamingMedia";
    /**
     * Root Element Properties
     */
    public static final String MAJOR_VERSION_PROPERTY_NAME = "MajorVersion";
    /**
     * Manifest.toString writes the root attributes in the order major version, minor version,
     * duration and timescale.
     */
    public static final String MINOR_VERSION_PROPERTY_NAME = "MinorVersion";
    public static final String DURATION_PROPERTY_NAME = "Duration";
    public static final String TIMESCALE_PROPERTY_NAME = "TimeScale";
    /**
     * Stream Index Element
     */
    public static final String STREAM_INDEX_ELEMENT_NAME = "StreamIndex";
    /**
     * Stream Index Element Properties
     */
    public static final String STREAM_INDEX_TYPE_PROPERTY_NAME = "Type";
    public static final String STREAM_INDEX_SUBTYPE_PROPERTY_NAME = "Subtype";
    public static final String STREAM_INDEX_NAME_PROPERTY_NAME  = "Name";
    /**
     * Shares the string "Index" with QUALITY_LEVEL_INDEX_PROPERTY_NAME; the two differ only by the
     * element they appear on.
     */
    public static final String STREAM_INDEX_INDEX_PROPERTY_NAME = "Index";
    public static final String STREAM_INDEX_LANGUAGE_PROPERTY_NAME = "Language";
    /**
     * The URL template kept by Chunk, where Chunk.url replaces "{bitrate}" and "{start time}" with
     * numbers.
     */
    public static final String STREAM_INDEX_URL_FORMAT_PROPERTY_NAME = "Url";
    public static final String STREAM_INDEX_MAX_WIDTH_PROPERTY_NAME = "MaxWidth";
    public static final String STREAM_INDEX_MAX_HEIGHT_PROPERTY_NAME = "MaxHeight";
    public static final String STREAM_INDEX_DISPLAY_WIDTH_PROPERTY_NAME = "DisplayWidth";
    public static final String STREAM_INDEX_DISPLAY_HEIGHT_PROPERTY_NAME = "DisplayHeight";
    public static final String STREAM_INDEX_CHUNKS_PROPERTY_NAME = "Chunks";
    public static final String STREAM_INDEX_QUALITY_LEVELS_PROPERTY_NAME = "QualityLevels";
    //Possible StreamIndex type constants
    public static final String STREAM_INDEX_TYPE_VIDEO = "video";
    /**
     * Chunk.setStreamIndexType compares the type against the literals "audio" and "video", so
     * these values must stay lowercase to match it.
     */
    public static final String STREAM_INDEX_TYPE_AUDIO = "audio";
    public static final String STREAM_INDEX_TYPE_TEXT = "text";
    //Possible StreamIndex subtype values
    public static final Set<String> STREAM_INDEX_SUBTYPE_VALUES = Collections.unmodifiableSet(new HashSet<String>(){
                        {
                            // Built by an anonymous HashSet subclass whose initializer adds seven
                            // codes, then wrapped as unmodifiable, so any add or remove throws
                            // UnsupportedOperationException. Membership tests are case-sensitive.
                            add("SCMD");
                            add("CHAP");
                            add("SUBT");
                            add("CAPT");
                            add("DESC");
                            add("CTRL");
                            add("DATA");
                        }
                        });


    /**
     * Quality Level Element
     */
    public static final String QUALITY_LEVEL_ELEMENT_NAME = "QualityLevel";

    /**
     * Quality Level Element Properties
     */
    public static final String QUALITY_LEVEL_INDEX_PROPERTY_NAME = "Index";
    public static final String QUALITY_LEVEL_BITRATE_PROPERTY_NAME = "Bitrate";
    public static final String QUALITY_LEVEL_CODEC_PRIVATE_PROPERTY_NAME = "CodecPrivateData";
    public static final String QUALITY_LEVEL_MAX_WIDTH_PROPERTY_NAME = "MaxWidth";
    public static final String QUALITY_LEVEL_MAX_HEIGHT_PROPERY_NAME = "MaxHeight";
    public static final String QUALITY_LEVEL_WIDTH_PROPERTY_NAME = "Width";
    public static final String QUALITY_LEVEL_HEIGHT_PROPERY_NAME = "Height";
    public static final String QUALITY_LEVEL_4CC_PROPERTY_NAME = "FourCC";
    public static final String QUALITY_LEVEL_BITS_PER_SAMPLE_PROPERTY_NAME = "BitsPerSample";
    public static final String QUALITY_LEVEL_SAMPLING_RATE_PROPERTY_NAME = "SamplingRate";
    public static final String QUALITY_LEVEL_AUDIO_TAG_PROPERTY_NAME = "AudioTag";
    public static final String QUALITY_LEVEL_CHANNELS_PROPERTY_NAME = "Channels";
    public static final String QUALITY_LEVEL_PACKET_SIZE_PROPERTY_NAME = "PacketSize";
    public static final String QUALITY_LEVEL_WAVE_FORMAT_EX_PROPERTY_NAME = "WaveFormatEx";

    /**
     * StreamFragmentElement
     */

    public static final String CHUNK_ELEMENT_NAME = "c";
    /**
     * Chunk.toString writes n only for an index of 0 or more, t only for a fragment time of 0 or
     * more, and d only for a duration of 0 or more; -1 leaves the attribute out.
     */
    public static final String CHUNK_DURATION_NAME = "d";
    public static final String CHUNK_INDEX_NAME = "n";
    public static final String CHUNK_TIME = "t";

    /**
     * Protection Header Element
     */

    public static final String PROTECTION_ELEMENT_NAME = "Protection";
    /**
     * Protection.toString nests this element inside a Protection element, with the SystemID
     * attribute on it.
     */
    public static final String PROTECTION_HEADER_ELEMENT_NAME = "ProtectionHeader";
    public static final String PROTECTION_HEADER_SYTEM_ID_PROPERTY_NAME = "SystemID";

    /**
     * XML declaration
     */
    public static final String XML_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
}
