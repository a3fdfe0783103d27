package com.briridor.virtuososdk.hssmanifest.impl;

import android.text.TextUtils;

import java.security.InvalidParameterException;

/**
 * QualityLevel element of an HSS manifest.
 */
public class QualityLevel implements Cloneable {
    /**
     * Holds one QualityLevel element. Once a public constructor returns, type is exactly "video",
     * "audio" or "text". The type decides which fields carry data and which attributes toString
     * writes.
     */
    private int index;
    private long bitrate;
    private String fourCC;
    private int maxWidth;
    private int maxHeight;
    private int width;
    private int height;
    private int samplingRate;
    private int channels;
    private int bitsPerSample;
    private int packetSize;
    private int audioTag;
    private String type;
    private String codecPrivateData;
    private String waveFormatEx;

    /**
     * Only the public constructors call this, so every instance has passed one of their type
     * checks.
     */
    private QualityLevel() {}

    /**
     * Video QualityLevel constructor
     * @param type Quality level type
     * @param index Quality level index
     * @param bitrate QUality level bitrate
     * @param fourCC Quality level fourCC
     * @param maxWidth Quality level max width
     * @param maxHeight Quality level max height
     * @param width Quality level width
     * @param height Quality level height
     * @param codecPrivateData Quality level codec private data
     */
    public QualityLevel(String type, int index, long bitrate, String fourCC, int maxWidth,
                        int maxHeight, int width, int height, String codecPrivateData) {
        this();
        // The match is exact and case-sensitive. A null type throws NullPointerException here, not
        // InvalidParameterException.
        if (!type.equals("video")) {
            throw new InvalidParameterException(
                "Trying to create an video quality level with " + type + " type data.");
        }
        this.type = type;
        this.index = index;
        this.bitrate = bitrate;
        this.fourCC = fourCC;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.width = width;
        this.height = height;
        this.codecPrivateData = codecPrivateData;
        // Set default values
        this.samplingRate = 0;
        this.channels = 0;
        this.bitsPerSample = 0;
        this.packetSize = 0;
        this.audioTag = 0;
        // The video constructor sets waveFormatEx to "", while the text constructor leaves it
        // null. toString uses TextUtils.isEmpty, so both count as absent.
        this.waveFormatEx = "";
    }

    /**
     * Audio QualityLevel constructor
     * @param type Quality level type
     * @param index Quality level index
     * @param bitrate Quality level bitrate
     * @param fourCC Quality level fourCC
     * @param samplingRate Quality level sampling rate
     * @param channels Quality level channels
     * @param bitsPerSample Quality level bits per sample
     * @param packetSize Quality level packet size
     * @param audioTag Quality level audio tag
     * @param codecPrivateData Quality level codec private data
     * @param waveFormatEx Quality level wave format ex
     */
    public QualityLevel(String type, int index, long bitrate, String fourCC, int samplingRate,
                        int channels, int bitsPerSample, int packetSize, int audioTag,
                        String codecPrivateData, String waveFormatEx) {
        this();
        // This is the same exact match as in the video constructor, against "audio".
        if (!type.equals("audio")) {
            throw new InvalidParameterException(
                "Trying to create an audio quality level with " + type + " type data.");
        }
        this.type = type;
        this.index = index;
        this.bitrate = bitrate;
        this.fourCC = fourCC;
        this.samplingRate = samplingRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.packetSize = packetSize;
        this.audioTag = audioTag;
        // Set default values
        this.maxHeight = 0;
        // width and height are never assigned for audio and keep their field default of 0. As a
        // result, toString and clone never carry them.
        this.maxWidth = 0;
        this.codecPrivateData = codecPrivateData;
        this.waveFormatEx = waveFormatEx;
    }

    /**
     * Text QualityLevel constructor
     * @param type Quality level type
     * @param index Quality level index
     * @param bitrate Quality level bitrate
     * @param fourCC Quality level fourCC
     */
    public QualityLevel(String type, int index, long bitrate, String fourCC) {
        // codecPrivateData and waveFormatEx stay null here, and every numeric field except index
        // and bitrate stays 0.
        this();
        if (!type.equals("text")) {
            throw new InvalidParameterException(
                "Trying to create a text quality level with " + type + " type data.");
        }
        this.type = type;
        this.index = index;
        this.bitrate = bitrate;
        this.fourCC =  fourCC;
    }

    @Override
    public QualityLevel clone() throws CloneNotSupportedException {
        // Object.clone only confirms that the class is Cloneable. The copy is rebuilt through the
        // matching typed constructor, so it passes the same type check and gets the same defaults
        // as a freshly parsed level.
        super.clone();
        if (type.equals("audio")) {
            return new QualityLevel(type, index, bitrate, fourCC, samplingRate, channels,
                    bitsPerSample, packetSize, audioTag, codecPrivateData, waveFormatEx);
        } else if (type.equals("video")) {
            return new QualityLevel(type, index, bitrate, fourCC, maxWidth, maxHeight, width,
                    height, codecPrivateData);
        } else if (type.equals("text")) {
            return new QualityLevel(type, index, bitrate, fourCC);
        }
        // Instances from the public constructors never reach this line. Each constructor fixes
        // type to one of the three values above, and no setter changes it.
        return null;
    }

    /**
     * Get index
     * @return Quality Level index
     */
    public int index() {
        return index;
    }

    /**
     * Get bitrate
     * @return Quality Level bitrate
     */
    public long bitrate() {
        return bitrate;
    }

    /**
     * Get fourCC
     * @return Quality Level fourCC
     */
    public String fourCC() {
        return fourCC;
    }

    /**
     * Get max width
     * @return Quality Level max width
     */
    public int maxWidth() {
        return maxWidth;
    }

    /**
     * Get max height
     * @return Quality Level max height
     */
    public int maxHeight() {
        return maxHeight;
    }

    /**
     * Get width
     * @return Quality Level width
     */
    public int width() {
        return width;
    }

    /**
     * Get height
     * @return Quality Level height
     */
    public int height() {
        return height;
    }

    /**
     * Get sampling rate
     * @return Quality Level sampling rate
     */
    public int samplingRate() {
        return samplingRate;
    }

    /**
     * Get channels
     * @return Quality Level channels
     */
    public int channels() {
        return channels;
    }

    /**
     * Get bits per sample
     * @return Quality Level bits per sample
     */
    public int bitsPerSample() {
        return bitsPerSample;
    }

    /**
     * Get packet size
     * @return Quality Level packet size
     */
    public int packetSize() {
        return packetSize;
    }

    /**
     * Get audio tag
     * @return Quality Level audio tag
     */
    public int audioTag() {
        return audioTag;
    }

    /**
     * Get type
     * @return Quality Level type
     */
    public String type() {
        return type;
    }

    /**
     * Get codec private data
     * @return Quality Level codec private data
     */
    public String codecPrivateData() {
        return codecPrivateData;
    }

    /**
     *  Get wave format ex
     * @return Quality Level wave format ex
     */
    public String waveFormatEx() {
        return waveFormatEx;
    }

    /**
     * Set the index for the quality level
     * @param index Quality level index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Writes the element as a self-closing XML tag followed by a newline. Zero numbers and
        // empty strings are left out. For example, a text level with index 2, bitrate 0 and FourCC
        // "" gives <QualityLevel Index="2" Bitrate="0" />.
        StringBuilder sb = new StringBuilder();
        sb.append("<QualityLevel ");

        sb.append("Index=\"");
        sb.append(index);
        sb.append("\" ");

        sb.append("Bitrate=\"");
        sb.append(bitrate);
        sb.append("\" ");

        // fourCC must be non-null here or length() throws. The parser supplies "" when the FourCC
        // attribute is absent.
        if (fourCC.length() > 0) {
            sb.append("FourCC=\"");
            sb.append(fourCC);
            sb.append("\" ");
        }

        // Add audio specific information
        if (type.equals("audio")) {
            // Audio attributes are written only for audio levels, and each only when positive. A 0
            // that stood in for a missing attribute is therefore not written back.
            if (samplingRate > 0) {
                sb.append("SamplingRate=\"");
                sb.append(samplingRate);
                sb.append("\" ");
            }
            if (channels > 0) {
                sb.append("Channels=\"");
                sb.append(channels);
                sb.append("\" ");
            }
            if (bitsPerSample > 0) {
                sb.append("BitsPerSample=\"");
                sb.append(bitsPerSample);
                sb.append("\" ");
            }
            if (packetSize > 0) {
                sb.append("PacketSize=\"");
                sb.append(packetSize);
                sb.append("\" ");
            }
            if (audioTag > 0) {
                sb.append("AudioTag=\"");
                sb.append(audioTag);
                sb.append("\" ");
            }
            if (!TextUtils.isEmpty(waveFormatEx)) {
                sb.append("WaveFormatEx=\"");
                sb.append(waveFormatEx);
                sb.append("\" ");
            }
        } else if (type.equals("video")) {
            // Video size attributes follow the same rule. For a 1280 by 720 level with no
            // MaxWidth, the output has Width and Height but no MaxWidth.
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
            if (width > 0) {
                sb.append("Width=\"");
                sb.append(width);
                sb.append("\" ");
            }
            if (height > 0) {
                sb.append("Height=\"");
                sb.append(height);
                sb.append("\" ");
            }
        }

        // Add the codec private data if it exists
        if (!TextUtils.isEmpty(codecPrivateData)) {
            sb.append("CodecPrivateData=\"");
            sb.append(codecPrivateData);
            sb.append("\" ");
        }

        sb.append("/>\n");

        return sb.toString();
    }
}
