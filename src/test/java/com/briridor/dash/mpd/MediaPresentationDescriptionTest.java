package com.briridor.dash.mpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Parsing a DASH MPD and keeping the representations to download. */
@RunWith(RobolectricTestRunner.class)
public class MediaPresentationDescriptionTest {

    private static final String SETS = "<AdaptationSet mimeType=\"video/mp4\">"
            + "<SegmentTemplate timescale=\"1000\" media=\"$RepresentationID$/$Time$.m4s\"><SegmentTimeline><S t=\"0\" d=\"2000\" r=\"2\"/></SegmentTimeline></SegmentTemplate>"
            + "<Representation id=\"v1\" bandwidth=\"300000\" codecs=\"avc1\"/><Representation id=\"v2\" bandwidth=\"600000\" codecs=\"avc1\"/>"
            + "<Representation id=\"v3\" bandwidth=\"900000\" codecs=\"avc1\"/></AdaptationSet>"
            + "<AdaptationSet mimeType=\"audio/mp4\"><SegmentTemplate duration=\"2\" media=\"$RepresentationID$/$Number$.m4s\"/>"
            + "<Representation id=\"a1\" bandwidth=\"64000\" codecs=\"mp4a.40.2\"/><Representation id=\"a2\" bandwidth=\"128000\" codecs=\"ec-3\"/></AdaptationSet>";

    private static VirtuosoMediaPresentationDescription parse(String xml) throws Exception {
        return new MediaPresentationDescriptionParser().parse("http://cdn.test/dash/manifest.mpd",
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void periodsWithoutADurationEndWhereTheNextStarts() throws Exception {
        VirtuosoMediaPresentationDescription mpd = parse("<MPD mediaPresentationDuration=\"PT20S\">"
                + "<Period start=\"PT0S\">" + SETS + "</Period><Period start=\"PT6S\">" + SETS + "</Period></MPD>");
        assertEquals(20000, mpd.presentationDuration);
        assertEquals(6000, mpd.periods.get(0).duration);
        assertEquals(14000, mpd.periods.get(1).duration);
    }

    @Test
    public void convertKeepsPerSetTheExactOrTheBestBelowTheLimit() throws Exception {
        VirtuosoMediaPresentationDescription mpd = parse("<MPD mediaPresentationDuration=\"PT6S\"><Period>" + SETS + "</Period></MPD>")
                .convert(700000, 128000, null);
        VirtuosoPeriod period = mpd.periods.get(0);
        assertEquals(600000, period.adaptationSets.get(0).representations.get(0).bandwidth);
        assertEquals(1, period.adaptationSets.get(0).representations.size());
        assertEquals(128000, period.adaptationSets.get(1).representations.get(0).bandwidth);
        // the written MPD holds only what is kept
        String xml = mpd.toXmlString();
        assertTrue(xml.contains("id=\"v2\"") && !xml.contains("id=\"v3\"") && !xml.contains("id=\"a1\""));
        // a limit below every representation gives the lowest
        VirtuosoMediaPresentationDescription low = parse("<MPD mediaPresentationDuration=\"PT6S\"><Period>" + SETS + "</Period></MPD>")
                .convert(1, 1, null);
        assertEquals(300000, low.periods.get(0).adaptationSets.get(0).representations.get(0).bandwidth);
    }

    @Test
    public void theWrittenMpdKeepsEscapedValuesEscaped() throws Exception {
        String sets = SETS.replace("$Time$.m4s", "$Time$.m4s?a=1&amp;b=2");
        String xml = parse("<MPD mediaPresentationDuration=\"PT6S\"><Period>" + sets + "</Period></MPD>")
                .convert(700000, 128000, null).toXmlString();
        assertTrue(xml.contains("$Time$.m4s?a=1&amp;b=2"));
        // and it parses again
        assertEquals(6000, parse(xml).presentationDuration);
    }

    @Test
    public void eachRepresentationKeepsItsOwnBaseUrlForTheSegmentsItShares() throws Exception {
        VirtuosoAdaptationSet video = parse("<MPD mediaPresentationDuration=\"PT6S\"><Period>" + SETS
                .replace("<Representation id=\"v1\" bandwidth=\"300000\" codecs=\"avc1\"/>",
                        "<Representation id=\"v1\" bandwidth=\"300000\" codecs=\"avc1\"><BaseURL>low/</BaseURL></Representation>")
                .replace("<Representation id=\"v2\" bandwidth=\"600000\" codecs=\"avc1\"/>",
                        "<Representation id=\"v2\" bandwidth=\"600000\" codecs=\"avc1\"><BaseURL>high/</BaseURL></Representation>")
                + "</Period></MPD>").periods.get(0).adaptationSets.get(0);
        assertEquals("http://cdn.test/dash/low/", video.representations.get(0).vsegment.baseUrl());
        assertEquals("http://cdn.test/dash/high/", video.representations.get(1).vsegment.baseUrl());
        VirtuosoAdaptationSet text = parse("<MPD mediaPresentationDuration=\"PT6S\"><Period>"
                + "<AdaptationSet mimeType=\"text/vtt\"><SegmentList><SegmentURL media=\"1.vtt\"/></SegmentList>"
                + "<Representation id=\"t1\" bandwidth=\"100\"><BaseURL>en/</BaseURL></Representation>"
                + "<Representation id=\"t2\" bandwidth=\"100\"><BaseURL>de/</BaseURL></Representation></AdaptationSet>"
                + "</Period></MPD>").periods.get(0).adaptationSets.get(0);
        assertEquals("http://cdn.test/dash/en/1.vtt", text.representations.get(0).vsegment.getSegmentUrl(1));
        assertEquals("http://cdn.test/dash/de/1.vtt", text.representations.get(1).vsegment.getSegmentUrl(1));
    }

    @Test
    public void aPeriodWithoutAWantedAudioCodecIsRefused() throws Exception {
        try {
            parse("<MPD mediaPresentationDuration=\"PT6S\"><Period>" + SETS + "</Period></MPD>").convert(700000, 128000, new String[]{"opus"});
            fail();
        } catch (ParserException expected) {
            assertTrue(expected.getMessage().startsWith("No valid audio streams"));
        }
    }
}
