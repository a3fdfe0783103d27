/*
 * Holds the fields shared by segment descriptions that span many segments: start number,
 * per-segment duration, an expanded timeline and a base URL. It also expands a SegmentTimeline
 * element into one TimelineSegment per segment. parseSegmentTimeline must be called with the
 * parser on the SegmentTimeline start tag and reads events through the matching end tag. It
 * returns the expanded list and appends an ElementTree for the timeline and its S entries to the
 * caller's list.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class MultiSegmentBase extends VirtuosoSegment {

	  final long duration;
	  final int startNumber;
	  final List<TimelineSegment> timeline;
	  String baseUrl;
	  
	  protected MultiSegmentBase(String tag, String attributes, String text, List<ElementTree> children, long timescale,
	      long presentationTimeOffset, VirtuosoInitialization initialization, int startNumber, long duration,
	      List<TimelineSegment> timeline, String baseUrl) {
	    super(tag, attributes, text, children, timescale, presentationTimeOffset, initialization);
	    this.startNumber = startNumber;
	    this.duration = duration;
	    this.timeline = timeline;
	    this.baseUrl = baseUrl;
	  }

	  @Override
		public String baseUrl() {
			return baseUrl;
		}
	  
	  static List<TimelineSegment> parseSegmentTimeline(XmlPullParser xpp, List<ElementTree> children) throws XmlPullParserException, IOException {
	    String tag = xpp.getName();
	    String attributes = parseAttributes(xpp);
	    List<TimelineSegment> segmentTimeline = new ArrayList<TimelineSegment>();
	    List<ElementTree> et_children = new ArrayList<ElementTree>();
	    int repeatCount = 0;
	    long time = 0L;
	    // The duration of an entry whose r is -1, which repeats up to the start of the next entry.
	    long openDuration = 0L;
	    do {
	      xpp.next();
	      if (ParserUtil.isStartTag(xpp, "S")) {
	        // An S without t starts where the previous entry ended, because time already points
	        // just past its last segment.
	        long start = ParserUtil.parseLong(xpp, "t", time);
	        // Fills the gap left by an open entry. Example: S t=0 d=10 r=-1 adds (0,10) itself; a
	        // following S t=40 then adds (10,10), (20,10) and (30,10) here. A leftover span
	        // shorter than one duration is not filled.
	        for (; openDuration > 0 && time + openDuration <= start; time += openDuration) {
	          segmentTimeline.add(new TimelineSegment(time, openDuration));
	        }
	        time = start;
	        long duration = ParserUtil.parseLong(xpp, "d");
	        repeatCount = ParserUtil.parseInt(xpp, "r", 0) + 1;
	        // An r of -1 gives repeatCount 0, which marks the entry as open; the max below still
	        // emits its first segment.
	        openDuration = repeatCount == 0 ? duration : 0L;
	        repeatCount = Math.max(repeatCount, 1);
	        // S tags don't have content...
	        et_children.add(new ElementTree("S", parseAttributes(xpp), null));
	        for (int i=0; i<repeatCount; i++) {
	          segmentTimeline.add(new TimelineSegment(time, duration));
	          time = time + duration;
	        }
	      }
	    } while (!ParserUtil.isEndTag(xpp, "SegmentTimeline"));
	    children.add(new ElementTree(tag, attributes, et_children));
	    return segmentTimeline;
	  }

}
