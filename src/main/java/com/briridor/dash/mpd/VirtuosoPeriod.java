/*
 * Represents one Period of a DASH manifest: its resolved base URL, start, duration, adaptation
 * sets and an optional period-level segment description, with other child elements kept as generic
 * trees. parse consumes events from the Period start tag to its end tag. The MPD parser calls it
 * with the inherited base URL and a default start, and may later set duration when it was absent,
 * so duration is the one field left non-final.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VirtuosoPeriod extends ElementTree {

	/**
	 * Tag name passed to ElementTree for serialization.
	 */
	public static final String MPD_TAG = "Period";
	public final String baseUrl;
	public final List<VirtuosoAdaptationSet> adaptationSets;
	/**
	 * Period-level SegmentBase, SegmentList or SegmentTemplate result; null when the Period has
	 * none.
	 */
	public final VirtuosoSegment vsegment;
	public final long start;
	/**
	 * -1 when the Period has no duration attribute, until the MPD parser fills it in.
	 */
	public long duration;

	VirtuosoPeriod(String attributes, String text, String baseUrl, long start, long duration, List<ElementTree> children, List<VirtuosoAdaptationSet> adaptationSets, VirtuosoSegment vsegment) {
		super(MPD_TAG, attributes, text, children);
		this.baseUrl = baseUrl;
		this.adaptationSets = adaptationSets;
		this.vsegment = vsegment;
		this.start = start;
		this.duration = duration;
	}

	@Override
	protected String extraXml(int level) {
		StringBuffer xml = new StringBuffer();
		if (vsegment != null) {
			xml.append(vsegment.toXmlString(level));
		}
		for (VirtuosoAdaptationSet a : adaptationSets) {
			xml.append(a.toXmlString(level));
		}
		return xml.toString();
	}
	
	/**
	 * Multiplies by 1000, e.g. 30000 becomes 30000000; a duration of -1 yields -1000.
	 */
	public long durationUs() {
		return duration*1000;
	}

	
  public static VirtuosoPeriod parse(XmlPullParser xpp, String baseUrl, long defaultStartMs) throws XmlPullParserException, IOException
  {
    String attributesString = parseAttributes(xpp);
    // Without a start attribute, defaultStartMs is used, which the MPD parser sets to the previous
    // period's end.
    long start = ParserUtil.parseDuration(xpp, "start", defaultStartMs);
    long duration = ParserUtil.parseDuration(xpp, "duration", -1L);
    List<ElementTree> children = new ArrayList<ElementTree>();
    List<VirtuosoAdaptationSet> adaptationSets = new ArrayList<VirtuosoAdaptationSet>();
    VirtuosoSegment vsegment = null;
    String concatText = null;
    boolean seenFirstBaseUrl = false;
    do
    {
      xpp.next();
      if (ParserUtil.isStartTag(xpp, "BaseURL"))
      {
        if (!seenFirstBaseUrl)
        {
          // Only the first BaseURL replaces the inherited base URL; elements parsed before it
          // still receive the inherited one.
          baseUrl = parseBaseUrl(xpp, baseUrl, children);
          seenFirstBaseUrl = true;
        }
      }
      else if (ParserUtil.isStartTag(xpp, "AdaptationSet"))
      {
        // Each set receives the period-level segment seen so far, so a segment element placed
        // after an AdaptationSet is not passed to that set.
        adaptationSets.add(VirtuosoAdaptationSet.parse(xpp, baseUrl, vsegment));
      }
      else if (ParserUtil.isStartTag(xpp, "SegmentBase"))
      {
        // A later segment element replaces an earlier one in vsegment.
        vsegment = SegmentBase.parseSegmentBase(xpp, baseUrl, null);
      }
      else if (ParserUtil.isStartTag(xpp, "SegmentList"))
      {
        vsegment = SegmentList.parse(xpp, baseUrl, null);
      }
      else if (ParserUtil.isStartTag(xpp, "SegmentTemplate"))
      {
        vsegment = SegmentTemplate.parseSegmentTemplate(xpp, baseUrl, null);
      } else {
        if (ParserUtil.isTextTag(xpp))
        {
          concatText = xpp.getText();
        }
        else
        {
          if (ParserUtil.isStartTag(xpp))
          {
            children.add(parseElementTree(xpp));
          }
        }
      }
    } while (!ParserUtil.isEndTag(xpp, "Period"));
    return new VirtuosoPeriod(attributesString, concatText, baseUrl, start, duration, children, adaptationSets, vsegment);
  }

}
