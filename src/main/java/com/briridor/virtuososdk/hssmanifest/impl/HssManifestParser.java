/*
 * Parses an XML stream manifest with the JDK DOM parser and builds a Manifest from it. It reads
 * version, duration and time scale from the root element. Each StreamIndex child becomes a
 * StreamIndex holding its QualityLevel objects and a Chunk for each c element, and each Protection
 * child adds one Protection per ProtectionHeader. Chunk start times come from a running total of
 * explicit t values plus d durations. Any exception raised while parsing is logged and rethrown as
 * a ParserException.
 */
package com.briridor.virtuososdk.hssmanifest.impl;

import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.InputStream;
import java.security.InvalidParameterException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parser for HSS manifest files.
 */
final class HssManifestParser {
    /**
     * Static factory. The parser keeps no fields, so one instance can run parse2 any number of
     * times and each call is independent.
     */
    static HssManifestParser create() {
        return new HssManifestParser();
    }

    public HssManifestParser() {
    }

    /**
     * Given an hss manifest input stream, it will parse the contents and return the manifest.
     * @param inputStream Hss manifest input stream.
     * @param url Base url prepended to each stream index url format for the chunks.
     * @return parsed Manifest data.
     * @throws ParserException If a parsing error occurs.
     */

    public Manifest parse2(InputStream inputStream, String url)
            throws ParserException {

        // A new factory is created on every call, so the feature set below applies only to this
        // parse.
        DocumentBuilderFactory documentBuilderFactory =
            DocumentBuilderFactory.newInstance();
        // The exception is swallowed on purpose, so parsing still goes ahead with the factory's
        // default settings when the feature cannot be set.
        try {
            // Reject DOCTYPE declarations so external entities are never resolved
            documentBuilderFactory.setFeature(
                "http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // The platform parser does not support this feature
        }
        // All parsing sits in one try block, so a missing required attribute
        // (NullPointerException), a non-numeric value (NumberFormatException) or a rejected
        // structure (InvalidParameterException) all reach the catch at the end.
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            Element documentElement = document.getDocumentElement();
            // These root attributes are read only up to the Manifest constructor; the variable is
            // later reused for each StreamIndex element's attributes.
            NamedNodeMap namedNodeMap = documentElement.getAttributes();

            // Get TimeScale
            Node timeScaleNode = namedNodeMap.getNamedItem("TimeScale");
            // TimeScale is optional and defaults to 10000000 when the root element does not have
            // it.
            long timeScale;
            if (timeScaleNode != null) {
                timeScale = Long.parseLong(timeScaleNode.getNodeValue());
            } else {
                timeScale = 10000000L;
            }

            // MajorVersion, MinorVersion and Duration are required: if one is absent, getNamedItem
            // returns null and getNodeValue throws, which aborts the whole parse.
            Manifest manifest = new Manifest(
                Integer.parseInt(namedNodeMap.getNamedItem("MajorVersion").getNodeValue()),
                Integer.parseInt(namedNodeMap.getNamedItem("MinorVersion").getNodeValue()),
                Long.parseLong(namedNodeMap.getNamedItem("Duration").getNodeValue()),
                timeScale
            );

            // Get Stream Index elements.
            NodeList streamIndexChildNodes = documentElement.getChildNodes();
            // getChildNodes counts every child node, including whitespace text, so this check
            // fails only when the root element has no content at all. A root that has children but
            // no StreamIndex element yields a manifest with no streams.
            if (streamIndexChildNodes.getLength() == 0) {
                throw new UnsupportedException("No StreamIndex elements found.");
            }

            // Iterate through streamIndexChildNodes to find StreamIndex and Protection elements
            for (int i = 0; i < streamIndexChildNodes.getLength(); i++) {
                Node streamIndexChildNode = streamIndexChildNodes.item(i);
                // Child nodes with any other name, such as whitespace text or comments, are
                // skipped. Only StreamIndex and Protection elements are processed.
                if (streamIndexChildNode.getNodeName().equals("StreamIndex")) {
                    namedNodeMap = streamIndexChildNode.getAttributes();

                    // Type is required; a missing attribute throws here.
                    String type = namedNodeMap.getNamedItem("Type").getNodeValue();

                    Node name = namedNodeMap.getNamedItem("Name");
                    // Name and Language default to an empty string, but Subtype defaults to null;
                    // the text StreamIndex constructor rejects an empty or unknown subtype, so a
                    // text stream without Subtype fails the parse.
                    String streamIndexName = name != null ? name.getNodeValue() : "";

                    Node language = namedNodeMap.getNamedItem("Language");
                    String languageValue = language != null ? language.getNodeValue() : "";

                    Node subtype = namedNodeMap.getNamedItem("Subtype");
                    String subtypeValue = subtype != null ? subtype.getNodeValue() : null;

                    Node index = namedNodeMap.getNamedItem("Index");
                    int indexValue = index != null
                        ? Integer.parseInt(index.getNodeValue()) : 0;

                    // Chunks is required, while the size and count attributes below default to 0
                    // when absent.
                    int numberOfChunks = Integer.parseInt(
                        namedNodeMap.getNamedItem("Chunks").getNodeValue());

                    Node numberOfQualityLevelsNode = namedNodeMap.getNamedItem("QualityLevels");
                    int numberOfQualityLevels = numberOfQualityLevelsNode != null
                        ? Integer.parseInt(numberOfQualityLevelsNode.getNodeValue()) : 0;

                    Node maxWidthNode = namedNodeMap.getNamedItem("MaxWidth");
                    int maxWidth = maxWidthNode != null
                        ? Integer.parseInt(maxWidthNode.getNodeValue()) : 0;

                    Node maxHeightNode = namedNodeMap.getNamedItem("MaxHeight");
                    int maxHeight = maxHeightNode != null
                        ? Integer.parseInt(maxHeightNode.getNodeValue()) : 0;

                    Node displayWidthNode = namedNodeMap.getNamedItem("DisplayWidth");
                    int displayWidth = displayWidthNode != null
                        ? Integer.parseInt(displayWidthNode.getNodeValue()) : 0;

                    Node displayHeightNode = namedNodeMap.getNamedItem("DisplayHeight");
                    int displayHeight = displayHeightNode != null
                        ? Integer.parseInt(displayHeightNode.getNodeValue()) : 0;

                    // Url is required; it is the per-stream template that is joined to the base
                    // url for every chunk of this stream.
                    String urlFormat = namedNodeMap.getNamedItem("Url").getNodeValue();

                    // The constructor is chosen by type: audio and text take the language, and
                    // only video takes the size attributes. Because any other type throws here,
                    // type is always one of the three in the quality level branch below.
                    StreamIndex si = null;
                    if (type.equals("audio")) {
                        si = new StreamIndex(
                            type, indexValue, languageValue, streamIndexName,
                            numberOfChunks, numberOfQualityLevels, urlFormat
                        );
                    } else if (type.equals("video")) {
                        si = new StreamIndex(
                            type, indexValue, streamIndexName,
                            maxWidth, maxHeight, displayWidth, displayHeight,
                            numberOfChunks, numberOfQualityLevels, urlFormat
                        );
                    } else if (type.equals("text")) {
                        si = new StreamIndex(
                            type, indexValue, languageValue, streamIndexName, subtypeValue,
                            numberOfChunks, numberOfQualityLevels, urlFormat
                        );
                    } else {
                        // An unsupported type aborts the whole manifest rather than skipping the
                        // stream.
                        throw new InvalidParameterException("Unsupported StreamIndex type: " + type);
                    }

                    // Get the quality level elements
                    NodeList streamIndexSubChildNodes = streamIndexChildNode.getChildNodes();
                    // As with the root, whitespace text counts as a child, so this throws only for
                    // a StreamIndex element with no content at all.
                    if (streamIndexSubChildNodes.getLength() == 0) {
                        throw new InvalidParameterException("No QualityLevel elements found.");
                    }

                    // Track the sum of each duration of the chunk
                    long quaLevelsDurationAdded = 0;

                    // Track the last seen t value
                    long lastSeenT = -1;

                    //Quality levels count
                    int qualityLevelsCount = 0;

                    // Iterate through streamIndexSubChildNodes to find qualitylevel / c elements
                    for (int j = 0; j < streamIndexSubChildNodes.getLength(); j++) {
                        Node streamIndexSubChildNode = streamIndexSubChildNodes.item(j);
                        if (streamIndexSubChildNode.getNodeName().equals("QualityLevel")) {
                            // The count is kept so it can replace a missing or zero QualityLevels
                            // attribute once the loop ends.
                            qualityLevelsCount++;
                            NamedNodeMap qualityLevelNamedNodeMap
                                            = streamIndexSubChildNode.getAttributes();

                            Node QualityLevelIndexNode
                                            = qualityLevelNamedNodeMap.getNamedItem("Index");
                            // QualityLevel Index defaults to 0 when absent.
                            int index_ql = QualityLevelIndexNode != null
                                        ? Integer.parseInt(QualityLevelIndexNode.getNodeValue()) : 0;

                            // Bitrate is required on every QualityLevel.
                            long bitRate = Long.parseLong(
                                    qualityLevelNamedNodeMap.getNamedItem("Bitrate").getNodeValue());

                            Node fourCCNode = qualityLevelNamedNodeMap.getNamedItem("FourCC");
                            String fourCC = fourCCNode != null ? fourCCNode.getNodeValue() : "";

                            Node MaxWidthNode = qualityLevelNamedNodeMap.getNamedItem("MaxWidth");
                            int max_Width = MaxWidthNode != null
                                        ? Integer.parseInt(MaxWidthNode.getNodeValue()) : 0;

                            Node MaxHeightNode
                                        = qualityLevelNamedNodeMap.getNamedItem("MaxHeight");
                            int max_Height = MaxHeightNode != null
                                        ? Integer.parseInt(MaxHeightNode.getNodeValue()) : 0;

                            Node WidthNode = qualityLevelNamedNodeMap.getNamedItem("Width");
                            int width = WidthNode != null
                                        ? Integer.parseInt(WidthNode.getNodeValue()) : 0;

                            Node HeightNode = qualityLevelNamedNodeMap.getNamedItem("Height");
                            int height = HeightNode != null
                                        ? Integer.parseInt(HeightNode.getNodeValue()) : 0;

                            Node codecPrivateDataNode
                                        = qualityLevelNamedNodeMap.getNamedItem("CodecPrivateData");
                            String codec_Private_Data = codecPrivateDataNode != null
                                        ? codecPrivateDataNode.getNodeValue() : "";

                            Node SamplingRateNode
                                        = qualityLevelNamedNodeMap.getNamedItem("SamplingRate");
                            int sampling_Rate = SamplingRateNode != null
                                        ? Integer.parseInt(SamplingRateNode.getNodeValue()) : 0;

                            Node ChannelsNode = qualityLevelNamedNodeMap.getNamedItem("Channels");
                            int channels_ = ChannelsNode != null
                                        ? Integer.parseInt(ChannelsNode.getNodeValue()) : 0;

                            Node BitsPerSampleNode
                                        = qualityLevelNamedNodeMap.getNamedItem("BitsPerSample");
                            int bits_Per_Sample = BitsPerSampleNode != null
                                        ? Integer.parseInt(BitsPerSampleNode.getNodeValue()) : 0;

                            Node PacketSizeNode
                                        = qualityLevelNamedNodeMap.getNamedItem("PacketSize");
                            int packet_Size = PacketSizeNode != null
                                        ? Integer.parseInt(PacketSizeNode.getNodeValue()) : 0;

                            Node AudioTagNode = qualityLevelNamedNodeMap.getNamedItem("AudioTag");
                            int audio_Tag = AudioTagNode != null
                                        ? Integer.parseInt(AudioTagNode.getNodeValue()) : 0;

                            Node WaveFormatExNode
                                        = qualityLevelNamedNodeMap.getNamedItem("WaveFormatEx");
                            String waveFormatEx = WaveFormatExNode != null
                                        ? WaveFormatExNode.getNodeValue() : "";

                            // The stream type, not the QualityLevel element, picks the
                            // constructor. Attributes that do not belong to that type are parsed
                            // but dropped, for example SamplingRate on a video stream.
                            QualityLevel qualityLevel = null;
                            if (type.equals("audio")) {
                                qualityLevel = new QualityLevel(
                                    type, index_ql, bitRate, fourCC,
                                    sampling_Rate, channels_, bits_Per_Sample,
                                    packet_Size, audio_Tag, codec_Private_Data,
                                    waveFormatEx
                                );
                            } else if (type.equals("video")) {
                                qualityLevel = new QualityLevel(
                                    type, index_ql, bitRate, fourCC, max_Width,
                                    max_Height, width, height, codec_Private_Data
                                );
                            } else if (type.equals("text")) {
                                qualityLevel = new QualityLevel(
                                    type, index_ql, bitRate, fourCC
                                );
                            }

                            // Quality levels are appended in document order, mixed in one pass
                            // with the c elements.
                            si.addQualityLevel(qualityLevel);
                        } else if (streamIndexSubChildNode.getNodeName().equals("c")) {
                            NamedNodeMap cNamedNodeMap = streamIndexSubChildNode.getAttributes();

                            Node nNode = cNamedNodeMap.getNamedItem("n");
                            // n is optional and -1 when absent.
                            long n = nNode != null ? Long.parseLong(nNode.getNodeValue()) : -1;

                            Node tNode = cNamedNodeMap.getNamedItem("t");
                            long t = -1;
                            if (tNode != null) {
                                t = Long.parseLong(tNode.getNodeValue());
                                // An explicit t resets the running start time, so gaps or overlaps
                                // given by t override the summed durations.
                                quaLevelsDurationAdded = t;
                            }

                            Node dNode = cNamedNodeMap.getNamedItem("d");
                            // d is optional and -1 when absent.
                            long d = dNode != null ? Long.parseLong(dNode.getNodeValue()) : -1;

                            // A chunk needs at least one of t or d, otherwise there is no way to
                            // place it on the timeline.
                            if (t == -1 && d == -1) {
                                throw new InvalidParameterException("No d or t found in chunk.");
                            }
                            // lastSeenT holds the previous chunk's t. Example: the previous chunk
                            // had t=100 and no d, so the running time stayed 100; if this chunk
                            // also has no t, or repeats t=100, the running time still equals 100
                            // and the parse fails. The lastSeenT > -1 guard skips the first chunk
                            // and any chunk that follows one without t.
                            if (lastSeenT > -1 && quaLevelsDurationAdded == lastSeenT) {
                                throw new InvalidParameterException(
                                    "No t found in chunk. Previous chunk had t but no d"
                                );
                            }

                            // lastSeenT becomes -1 when this chunk has no t, which turns off the
                            // check above for the next chunk.
                            lastSeenT = t;

                            // Add the chunk to the this index
                            si.addChunk(
                                    new Chunk(n, d, url + "/" + urlFormat, quaLevelsDurationAdded, t));
                            // The Chunk added above received the running total as its start time
                            // and the raw t (maybe -1) separately. A missing d adds nothing.
                            // Example: t=0, d=20 gives start 0 and running 20; the next chunk with
                            // only d=20 gets start 20 and leaves running at 40.
                            long duration = d == -1 ? 0 : d;
                            quaLevelsDurationAdded += duration;
                        }
                    }

                    // Fall back to the counted quality levels when the attribute was missing or zero
                    if (numberOfQualityLevels == 0 && qualityLevelsCount > 0) {
                        // Only a QualityLevels value of 0, whether absent or given, is replaced. A
                        // nonzero attribute is kept even if it differs from the number of
                        // QualityLevel elements.
                        numberOfQualityLevels = qualityLevelsCount;
                    }
                    // This is always set, overwriting the value given to the constructor; it only
                    // changes that value when the fallback above applied.
                    si.setNumberOfQualityLevels(numberOfQualityLevels);
                    // Streams are added to the manifest in document order, after all their quality
                    // levels and chunks are attached.
                    manifest.addStreamIndex(si);
                } else if (streamIndexChildNode.getNodeName().equals("Protection")) {
                    // Generating Protection objects from the ProtectionHeader sub-elements
                    NodeList protectionHeaderNodeList = streamIndexChildNode.getChildNodes();
                    // This tracks whether this Protection element held at least one
                    // ProtectionHeader.
                    boolean foundProtectionHeader = false;
                    for (int j = 0; j < protectionHeaderNodeList.getLength(); j++) {
                        Node protectionHeaderNode = protectionHeaderNodeList.item(j);
                        // Each ProtectionHeader adds its own Protection. SystemID is required, and
                        // the header body is taken from the element's text content.
                        if (protectionHeaderNode.getNodeName().equals("ProtectionHeader")) {
                            // Get protection header attributes
                            NamedNodeMap protectionHeaderNodeMap
                                = protectionHeaderNode.getAttributes();
                            // Get protection's systemId value
                            String systemId = protectionHeaderNodeMap.getNamedItem("SystemID")
                                .getNodeValue();
                            // Get protection header content
                            String protectionHeader = protectionHeaderNode.getTextContent();

                            // Add Protection object
                            manifest.addProtection(new Protection(systemId, protectionHeader));

                            foundProtectionHeader = true;
                        }
                    }
                    // A Protection element without any ProtectionHeader child aborts the whole
                    // parse.
                    if (!foundProtectionHeader) {
                        throw new InvalidParameterException(
                            "Did not find ProtectionHeader" + "in Protection element.");
                    }
                }
            }
            // The manifest is returned only when every stream and protection element parsed
            // without error.
            return manifest;
        } catch (Exception e) {
            // Every failure is logged at debug level with this class name and then wrapped with
            // its message and cause, so callers see only ParserException.
            CnCLogger.Log.d(
                    this.getClass().getName(),
                    "Exception Handled, logged for tracking.",
                    e
            );
            throw new ParserException(e.getMessage(), e);
        }
    }
}
