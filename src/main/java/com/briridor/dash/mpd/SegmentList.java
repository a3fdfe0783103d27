/*
 * Describes segments by an explicit list of SegmentURL entries read from a SegmentList element,
 * numbered from startNumber. parse fills the fields from attributes and children and falls back to
 * a parent list for anything missing. The accessors map sequence numbers onto list positions, so
 * startNumber is the first URL. extraXml writes the parsed children followed by every segment URL
 * so the element can be written back out.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SegmentList extends MultiSegmentBase {

	final List<SegmentUrl> urlList;

	private SegmentList(String attributes, String text, List<ElementTree> children, long timescale,
	      long presentationTimeOffset, VirtuosoInitialization initialization, int startNumber, long duration,
	      List<TimelineSegment> timeline, List<SegmentUrl> urlList, String baseUrl) {
	    super("SegmentList", attributes, text, children, timescale, presentationTimeOffset, initialization, startNumber,
	        duration, timeline, baseUrl);
	    this.urlList = urlList;
	  }
	  
	  /** The segment URLs are copied too, since a representation sets its own base on each of them. */
	  @Override
	  ElementTree copy() {
	    // A null list stays null; children and timeline are passed by reference and so are shared
	    // with the original.
	    List<SegmentUrl> urls = null;
	    if (urlList != null) {
	      urls = new ArrayList<SegmentUrl>();
	      for (SegmentUrl s : urlList) {
	        urls.add((SegmentUrl) s.copy());
	      }
	    }
	    return new SegmentList(attributes, text, children, timescale, presentationTimeOffset, initialization, startNumber,
	        duration, timeline, urls, baseUrl);
	  }

	  /**
	   * Indexes by zero-based list position, unlike getSegmentUrl, and returns null for a missing
	   * list or an index outside 0..size-1.
	   */
	  @Override
	  public SegmentUrl getSegmentUrlElement(int segmentNumber)
	  {
	    if (urlList != null && urlList.size() > segmentNumber && segmentNumber >= 0) {
	    	return urlList.get(segmentNumber);
	    }
	    return null;
	  }


	  @Override
	  protected String extraXml(int level) {
		  StringBuffer xml = new StringBuffer();
		  String superString = super.extraXml(level);
		  if (superString != null && superString.length() > 0)
			  xml.append(superString);
		  if (urlList != null) {
		      for (SegmentUrl s : urlList) {
		    	xml.append(s.toXmlString(level));
		      }
			}
		  return xml.toString();
	  }

	  /**
	   * The count comes from the list alone; durationUs is not used.
	   */
	  @Override
	  public int getNumSegments(long durationUs)
	  {
	    return urlList.size();
	  }

	  @Override
	  public String getSegmentUrl(int segmentNumber)
	  {
	    // Converts a sequence number to a list position: with startNumber 5, number 7 reads the
	    // third URL.
	    return urlList.get(segmentNumber - startNumber).url();
	  }
	  
	  @Override
		public int getLastSequenceNumber(long periodDurationUs) {
			// With 4 URLs and startNumber 5 the last number is 8, so numbers run 5..8.
			return getNumSegments(periodDurationUs) + startNumber - 1;
		}
	  
	  @Override
		public int getStartSequenceNumber()
		{
			return startNumber;
		}
	  
	  @Override
		public List<String> segmentUrls(long periodDurationUs)
		{
			List<String> urls = new ArrayList<String>();
			// walk from start sequence number to last and populate using the getSegmentUrl methods
			for (int i = getStartSequenceNumber(); i <= getLastSequenceNumber(periodDurationUs); i++)
			{
				urls.add(getSegmentUrl(i));
			}
			return urls;
		}

	  @Override
	  public boolean isList()
	  {
	    return true;
	  }

	  static VirtuosoSegment parse(XmlPullParser xpp, String baseUrl, SegmentList parent) throws XmlPullParserException, IOException
	  {
	    String attributesString = parseAttributes(xpp);
	    // Each attribute falls back to the parent's value, then to a fixed default: timescale 1,
	    // offset 0, duration -1 and start number 1.
	    long timescale = ParserUtil.parseLong(xpp, "timescale", parent != null ? parent.timescale : 1L);
	    long presentationTimeOffset = ParserUtil.parseLong(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0L);
	    long duration = ParserUtil.parseLong(xpp, "duration", parent != null ? parent.duration : -1L);
	    int startNumber = ParserUtil.parseInt(xpp, "startNumber", parent != null ? parent.startNumber : 1);
	    List<ElementTree> children = new ArrayList<ElementTree>();
	    VirtuosoInitialization initialization = parent != null ? parent.initialization : null;
	    List<TimelineSegment> timeline = null;
	    List<SegmentUrl> urlList = null;
	    String concatText = null;
	    // Runs until the SegmentList end tag, so the parser must start on its start tag.
	    // Initialization, SegmentURL and SegmentTimeline feed fields, and any other start tag is
	    // kept whole as a child.
	    do {
	      xpp.next();
	      if (ParserUtil.isStartTag(xpp, "Initialization"))
	      {
	        initialization = VirtuosoInitialization.parse(xpp, baseUrl);
	      }
	      else if (ParserUtil.isStartTag(xpp, "SegmentURL"))
	      {
	        if (urlList == null)
	        {
	          urlList = new ArrayList<SegmentUrl>();
	        }
	        urlList.add(SegmentUrl.parse(xpp, baseUrl));
	      }
	      else if (ParserUtil.isStartTag(xpp, "SegmentTimeline"))
	      {
	        timeline = parseSegmentTimeline(xpp, children);
	      } else {
	        if (ParserUtil.isTextTag(xpp))
	        {
	          // Only the last text event is kept, since each one overwrites the previous.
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
	    } while (!ParserUtil.isEndTag(xpp, "SegmentList"));
	    // Anything this element did not set itself is taken from the parent. A list without its
	    // own SegmentURL entries therefore reuses the parent's URL list.
	    if (parent != null)
	    {
	      initialization = initialization != null ? initialization : parent.initialization;
	      timeline = timeline != null ? timeline : parent.timeline;
	      urlList = urlList != null ? urlList : parent.urlList;
	    }
	    return new SegmentList(attributesString, concatText, children, timescale, presentationTimeOffset, initialization, startNumber, duration, timeline, urlList, baseUrl);
	  }
}
