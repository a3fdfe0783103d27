/*
 * Models a representation whose segment URLs are built from a media URL template, using either an
 * explicit SegmentTimeline or a fixed per-segment duration. Parsing takes timescale, offset,
 * duration, start number, templates, initialization and timeline from an optional parent element
 * when the element omits them. getNumSegments feeds getLastSequenceNumber, which bounds the loop
 * in segmentUrls that builds each path with getSegmentUrl and resolves it against baseUrl.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.util.UriUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.util.UrlTemplate;
import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SegmentTemplate extends MultiSegmentBase {
	
    /**
     * Expanded with representation id, sequence number, bandwidth and start time to produce each
     * media segment path.
     */
    final UrlTemplate mediaTemplate;
    final UrlTemplate initializationTemplate;

    private SegmentTemplate(
        String attributes, String baseUrl, List<ElementTree> elements, long timescale,
        long presentationTimeOffset, VirtuosoInitialization initialization,
        int startNumber, long duration, List<TimelineSegment> timeline,
        UrlTemplate mediaTemplate, UrlTemplate initializationTemplate, String id) {
      super("SegmentTemplate", attributes, baseUrl, elements, timescale, presentationTimeOffset,
          initialization, startNumber, duration, timeline, id);
      this.mediaTemplate = mediaTemplate;
      this.initializationTemplate = initializationTemplate;
    }

    @Override
    public int getNumSegments(long periodDurationUs) {
      if (timeline != null) {
        return timeline.size();
      } else {
        // Without a timeline the count is the period length divided by the segment length in
        // microseconds, rounded up: duration 4000 at timescale 1000 is 4,000,000 us, so a
        // 10,000,000 us period gives 3 segments.
        return (int) Util.ceilDivide(periodDurationUs, (duration * 1000000) / timescale);
      }
    }

    @Override
    public String getSegmentUrl(int sequenceNumber) {
      // Subtracting startNumber gives the zero-based index into the timeline or the multiple of
      // duration; with startNumber 1 and duration 4000, sequence 3 yields time 8000 in timescale
      // units.
      long time = (timeline != null)
          ? timeline.get(sequenceNumber - startNumber).startTime
          : (sequenceNumber - startNumber) * duration;
      return mediaTemplate.buildUri(representationId, sequenceNumber, bandwidth,
          time);
    }
    
    @Override
	public int getLastSequenceNumber(long periodDurationUs) {
		// The range is inclusive, so 3 segments starting at 1 end at 3.
		return getNumSegments(periodDurationUs) + startNumber - 1;
	}

	@Override
	public int getStartSequenceNumber() {
		return startNumber;
	}

	@Override
	public List<String> segmentUrls(long periodDurationUs) {
		List<String> urlStrings = new ArrayList<String>();
		int lastSequenceNumber = getLastSequenceNumber(periodDurationUs);
		// Walks from start to last inclusive, giving one resolved URL per segment counted by
		// getNumSegments.
		for (int index = getStartSequenceNumber(); index <= lastSequenceNumber; index++){
			String segmentPath = getSegmentUrl(index);
			String resolvedUrl = UriUtil.resolve(baseUrl, segmentPath);
			urlStrings.add(resolvedUrl);
		}
		return urlStrings;
	}

    @Override
    public String initializationUrl() {
      if (initializationTemplate != null) {
        // The initialization template is filled with number 0 and time 0; without it the
        // superclass supplies the URL.
        String relativeUri = initializationTemplate.buildUri(representationId, 0, bandwidth, 0);
        return UriUtil.resolve(baseUrl, relativeUri);
      }
      return super.initializationUrl();
    }

    // Parsing

    static UrlTemplate parseUrlTemplate(XmlPullParser xpp, String name, UrlTemplate defaultValue) {
      // Compiles the attribute when present, otherwise returns the inherited template, which may
      // be null.
      String valueString = xpp.getAttributeValue(null, name);
      return (valueString != null) ? UrlTemplate.compile(valueString) : defaultValue;
    }

    static VirtuosoSegment parseSegmentTemplate(XmlPullParser xpp, String id, SegmentTemplate parent)
        throws XmlPullParserException, IOException {
      String attributes = parseAttributes(xpp);
      List<ElementTree> elements = new ArrayList<ElementTree>();
      long timescale = ParserUtil.parseLong(xpp, "timescale",
          parent != null ? parent.timescale : 1);
      long presentationTimeOffset = ParserUtil.parseLong(xpp, "presentationTimeOffset",
          parent != null ? parent.presentationTimeOffset : 0);
      // These defaults apply only with no parent: timescale 1, offset 0, duration -1 and start
      // number 1.
      long duration = ParserUtil.parseLong(xpp, "duration",
          parent != null ? parent.duration : -1L);
      int startNumber = ParserUtil.parseInt(xpp, "startNumber",
          parent != null ? parent.startNumber : 1);
      UrlTemplate mediaTemplate = parseUrlTemplate(xpp, "media",
          parent != null ? parent.mediaTemplate : null);

      UrlTemplate initializationTemplate = parseUrlTemplate(xpp, "initialization",
          parent != null ? parent.initializationTemplate : null);

      VirtuosoInitialization initialization = null;
      List<TimelineSegment> timeline = null;
      String baseUrl = null;
      initialization = parent != null ? parent.initialization : null;
      // A SegmentTimeline child is parsed into the timeline list, an Initialization child replaces
      // the inherited one, text becomes baseUrl, and other child elements are kept as ElementTree
      // entries.
      do {
        xpp.next();
        if (ParserUtil.isStartTag(xpp, "Initialization")) {
          initialization = VirtuosoInitialization.parse(xpp, id);
        } else if (ParserUtil.isStartTag(xpp, "SegmentTimeline")) {
          timeline = parseSegmentTimeline(xpp, elements);
        } else if (ParserUtil.isTextTag(xpp)) {
          baseUrl = xpp.getText();
        } else if (ParserUtil.isStartTag(xpp)) {
          elements.add(ElementTree.parseElementTree(xpp));
        }
      } while (!ParserUtil.isEndTag(xpp, "SegmentTemplate"));
      // Fall back to the parent's initialization and timeline when none were given.
      if (parent != null) {
        initialization = initialization != null ? initialization : parent.initialization;
        timeline = timeline != null ? timeline : parent.timeline;
      }
      return new SegmentTemplate(attributes, baseUrl, elements, timescale, presentationTimeOffset,
          initialization, startNumber, duration, timeline, mediaTemplate, initializationTemplate, id);
    }
    
    @Override
    public boolean isTemplate(){
    	return true;
    }
}
