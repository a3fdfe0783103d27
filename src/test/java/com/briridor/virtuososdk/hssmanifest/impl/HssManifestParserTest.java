package com.briridor.virtuososdk.hssmanifest.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The Smooth Streaming manifest parser's rules on a small manifest. */
@RunWith(RobolectricTestRunner.class)
public class HssManifestParserTest {

    private static Manifest parse(String xml) throws ParserException {
        return Manifest.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "http://cdn.test/movie.ism");
    }

    private static final String VIDEO = "<StreamIndex Type=\"video\" Chunks=\"3\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
            + "<QualityLevel Index=\"0\" Bitrate=\"400000\" FourCC=\"H264\" MaxWidth=\"320\" MaxHeight=\"180\" CodecPrivateData=\"00\"/>"
            + "<c t=\"100\" d=\"20\"/><c d=\"20\"/><c t=\"500\" d=\"20\"/></StreamIndex>";

    @Test
    public void chunksStartWhereTheLastEndedUnlessTheyGiveATime() throws Exception {
        Manifest m = parse("<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"600\">" + VIDEO + "</SmoothStreamingMedia>");
        assertEquals(10000000L, m.timescale());
        StreamIndex video = m.streamIndices().get(0);
        assertEquals(400000L, video.qualityLevels().get(0).bitrate());
        assertEquals(3, video.chunks().size());
        assertEquals("http://cdn.test/movie.ism/QualityLevels(400000)/Fragments(video=100)", video.chunks().get(0).url(400000));
        assertEquals("http://cdn.test/movie.ism/QualityLevels(400000)/Fragments(video=120)", video.chunks().get(1).url(400000));
        assertEquals("http://cdn.test/movie.ism/QualityLevels(400000)/Fragments(video=500)", video.chunks().get(2).url(400000));
    }

    private static void assertRejected(String xml) {
        try {
            parse(xml);
            fail("accepted: " + xml);
        } catch (ParserException expected) {
        }
    }

    @Test
    public void manifestsWithoutTheirRequiredPartsAreRejected() {
        // no Duration
        assertRejected("<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\">" + VIDEO + "</SmoothStreamingMedia>");
        // a quality level without its bitrate
        assertRejected("<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"600\">"
                + VIDEO.replace(" Bitrate=\"400000\"", "") + "</SmoothStreamingMedia>");
        // a DOCTYPE is refused
        assertRejected("<!DOCTYPE x [<!ENTITY e \"y\">]><SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"600\">"
                + VIDEO + "</SmoothStreamingMedia>");
    }
}
