/*
 * Reads a Representation element into its identity attributes (bandwidth, id, codecs, mime type,
 * language) plus the segment description that locates its media. parse takes values inherited from
 * the enclosing element and lets the representation's own attributes and children override them.
 * Without a segment element of its own, it uses a copy of the inherited one, rebased on the
 * representation's BaseURL. Unrecognised children are kept as generic trees, and extraXml adds the
 * segment's XML when the element is written back out.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VirtuosoRepresentation extends ElementTree {

	public static final String MPD_TAG = "Representation";
	public final String mimeType;
	public final String language;
	public final String baseUrl;
	public final int bandwidth;
	public final VirtuosoSegment vsegment;
	public final String identifier;
	public final String codec;

	VirtuosoRepresentation(String attributes, String text, String baseUrl, String mimeType, String language, int bandwidth, List<ElementTree> children, VirtuosoSegment vsegment, String identifier, String codec) {
		super(MPD_TAG, attributes, text, children);
		this.baseUrl = baseUrl;
		this.mimeType = mimeType;
		this.language = language;
		this.bandwidth = bandwidth;
		this.vsegment = vsegment;
		this.identifier = identifier;
		this.codec = codec;
	}

	@Override
	protected String extraXml(int level) {
			StringBuffer xml = new StringBuffer();
			if (vsegment != null) {
				xml.append(vsegment.toXmlString(level));
			}
			return xml.toString();
	}
	
	
  public static VirtuosoRepresentation parse(XmlPullParser xpp, String baseUrl, String mimeType, String language, VirtuosoSegment parentVsegment) throws XmlPullParserException, IOException
  {
    String attributesString = parseAttributes(xpp);
    // Bandwidth has no fallback value, while mimeType and lang keep the caller's values when
    // absent.
    int bandwidth = ParserUtil.parseInt(xpp, "bandwidth");
    mimeType = ParserUtil.parseString(xpp, "mimeType", mimeType);
    language = ParserUtil.parseString(xpp, "lang", language);
    String identifier = xpp.getAttributeValue(null, "id");
    String codec = xpp.getAttributeValue(null, "codecs");
    List<ElementTree> children = new ArrayList<ElementTree>();
    VirtuosoSegment parsedVsegment = null;
    String concatText = null;
    boolean seenFirstBaseUrl = false;
    do
    {
      xpp.next();
      if (ParserUtil.isStartTag(xpp, "BaseURL"))
      {
        // Only the first BaseURL counts and later ones are ignored. It becomes the base for any
        // segment element parsed after it.
        if (!seenFirstBaseUrl)
        {
          baseUrl = parseBaseUrl(xpp, baseUrl, children);
          seenFirstBaseUrl = true;
        }
      }
      else if (ParserUtil.isStartTag(xpp, "SegmentBase"))
      {
        // The inherited segment is cast to the type of the element found. A non-null parent must
        // be of that same subclass, or the cast throws ClassCastException.
        parsedVsegment = SegmentBase.parseSegmentBase(xpp, baseUrl, (SegmentBase)parentVsegment);
      }
      else if (ParserUtil.isStartTag(xpp, "SegmentList"))
      {
        parsedVsegment = SegmentList.parse(xpp, baseUrl, (SegmentList)parentVsegment);
      }
      else if (ParserUtil.isStartTag(xpp, "SegmentTemplate"))
      {
        parsedVsegment = SegmentTemplate.parseSegmentTemplate(xpp, baseUrl, (SegmentTemplate)parentVsegment);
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
    } while (!ParserUtil.isEndTag(xpp, "Representation"));
    if (parsedVsegment == null) {
      if (parentVsegment != null)
      {
        // Each representation changes its own copy, so its base URL does not reach its siblings.
        parentVsegment = (VirtuosoSegment) parentVsegment.copy();
        if ((parentVsegment instanceof SegmentBase))
        {
          if (seenFirstBaseUrl)
          {
        	CnCLogger.Log.d("updating baseurl for segment");
            ((SegmentBase)parentVsegment).url = baseUrl;
          }
        }
        else if ((parentVsegment instanceof SegmentList))
        {
          if (seenFirstBaseUrl)
          {
        	CnCLogger.Log.d("updating baseurl for segment lists");
            SegmentList segmentList = (SegmentList)parentVsegment;
            int l = segmentList.urlList.size();
            // The list's base and every URL's baseUri are set together so both resolve against the
            // new BaseURL.
            segmentList.baseUrl = baseUrl;
            for (int i = 0; i < l; i++) {
              segmentList.urlList.get(i).baseUri = baseUrl;
            }
          }
        }
        else
        {
        	// Any other subclass is treated as a SegmentTemplate. It gets the current base URL
        	// even when no BaseURL appeared, which is then the one the caller passed in.
        	CnCLogger.Log.e("Segment is not a Single Segment or Segment List");
          ((SegmentTemplate)parentVsegment).baseUrl = baseUrl;
        }
        parsedVsegment = parentVsegment;
      }
      else
      {
        // With no segment information anywhere, the representation is treated as a single segment
        // addressed by its base URL.
        parsedVsegment = new SegmentBase(null, null, null, 1L, 0L, null, baseUrl, 0L, -1L);
      }
    }

    return new VirtuosoRepresentation(attributesString, concatText, baseUrl, mimeType, language, bandwidth, children, parsedVsegment, identifier, codec);
  }

}
