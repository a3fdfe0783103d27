package com.briridor.dash.mpd;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The DASH SegmentTemplate rules: segment count, $...$ substitution, timelines and initialization. */
@RunWith(RobolectricTestRunner.class)
public class SegmentTemplateTest {

    private static XmlPullParser at(String xml) throws Exception {
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(new StringReader(xml));
        xpp.next();
        return xpp;
    }

    private static SegmentTemplate template(String xml) throws Exception {
        SegmentTemplate t = (SegmentTemplate) SegmentTemplate.parseSegmentTemplate(at(xml), "http://cdn.test/v/", null);
        t.baseUrl = "http://cdn.test/v/";
        t.withRepresentationId("video1").withBandwidth(800000);
        return t;
    }

    @Test
    public void durationTemplateCountsRoundedUpAndBuildsNumberedUrls() throws Exception {
        SegmentTemplate t = template("<SegmentTemplate timescale=\"1000\" duration=\"4000\" startNumber=\"1\""
                + " media=\"$RepresentationID$/seg-$Number%03d$.m4s\" initialization=\"$RepresentationID$/init-$Bandwidth$.mp4\"/>");

        // 10 s of period in 4 s segments: 3 segments, numbered 1 to 3 inclusive.
        assertEquals(3, t.getNumSegments(10000000L));
        assertEquals(3, t.getLastSequenceNumber(10000000L));
        assertEquals(Arrays.asList("http://cdn.test/v/video1/seg-001.m4s", "http://cdn.test/v/video1/seg-002.m4s",
                "http://cdn.test/v/video1/seg-003.m4s"), t.segmentUrls(10000000L));
        assertEquals("http://cdn.test/v/video1/init-800000.mp4", t.initializationUrl());
    }

    @Test
    public void timelineRepeatsGiveOneSegmentEachWithItsStartTime() throws Exception {
        SegmentTemplate t = template("<SegmentTemplate timescale=\"90000\" startNumber=\"5\" media=\"t-$Time$.ts\">"
                + "<SegmentTimeline><S t=\"1000\" d=\"180000\" r=\"2\"/><S d=\"90000\"/></SegmentTimeline></SegmentTemplate>");

        List<String> urls = t.segmentUrls(0L);
        // r="2" repeats the first entry twice more; the last entry follows on from the previous end.
        assertEquals(Arrays.asList("http://cdn.test/v/t-1000.ts", "http://cdn.test/v/t-181000.ts",
                "http://cdn.test/v/t-361000.ts", "http://cdn.test/v/t-541000.ts"), urls);
        assertEquals(4, t.getNumSegments(0L));
        assertEquals(8, t.getLastSequenceNumber(0L));

        // r="-1" repeats the entry up to the start of the next one
        SegmentTemplate open = template("<SegmentTemplate timescale=\"90000\" media=\"t-$Time$.ts\">"
                + "<SegmentTimeline><S t=\"0\" d=\"90000\" r=\"-1\"/><S t=\"270000\" d=\"90000\"/></SegmentTimeline></SegmentTemplate>");
        assertEquals(Arrays.asList("http://cdn.test/v/t-0.ts", "http://cdn.test/v/t-90000.ts",
                "http://cdn.test/v/t-180000.ts", "http://cdn.test/v/t-270000.ts"), open.segmentUrls(0L));
    }
}
