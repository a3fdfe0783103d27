/*
 * Models a representation served as one segment. The parse method reads a SegmentBase element's
 * attributes and children, taking unset values from an optional parent, and the resulting object
 * reports exactly one segment whose URL is the stored url field. The byte range of the segment
 * index comes from the indexRange attribute and is kept as a start offset and a length.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SegmentBase extends VirtuosoSegment {
    /**
     * Stays -1 when no end offset is given here or in the parent.
     */
    public final long indexLength;
    public final long indexStart;
    public String url;

    SegmentBase(String xmlAttributes, String baseUrl,
    	List<ElementTree> elements, long timescale, long presentationTimeOffset,
        VirtuosoInitialization initialization, 
        String url,
        long indexStart, long indexLength) {
      super("SegmentBase", xmlAttributes, baseUrl, elements, timescale,
          presentationTimeOffset, initialization);
      this.url = url;
      this.indexStart = indexStart;
      this.indexLength = indexLength;
    }

    @Override
    public boolean isSingle(){
    	return true;
    }
    
    @Override
    public int getNumSegments(long periodDurationUs){
    	return 1;
    }
    
    @Override
    public int getStartSequenceNumber(){
    	return 0;
    }
    
    @Override
    public int getLastSequenceNumber(long periodDurationUs){
    	return 0;
    }
    
    @Override
    public String baseUrl(){
    	return url;
    }
    
  /**
   * Returns a one-element list holding the raw url, not resolved against baseUrl; getSegmentUrl
   * returns the same value for any sequence number.
   */
  @Override
  public List<String> segmentUrls(long periodDurationUs) {
	  return Arrays.asList(new String[]{url});
  }
  
  @Override
  public String getSegmentUrl(int sequenceNumber){
	  return url;
  }
  
  /**
   * Attributes are read first, while the parser is still on the start tag; children are then
   * consumed up to the matching end tag, and the id argument becomes the url.
   */
  static VirtuosoSegment parseSegmentBase(XmlPullParser xpp, String id, SegmentBase parent)
      throws XmlPullParserException, IOException {
    String attributes = parseAttributes(xpp);
    List<ElementTree> elements = new ArrayList<ElementTree>();
    long timescale = ParserUtil.parseLong(xpp, "timescale",
        parent != null ? parent.timescale : 1);
    long presentationTimeOffset = ParserUtil.parseLong(xpp, "presentationTimeOffset",
        parent != null ? parent.presentationTimeOffset : 0);
    long indexStart = parent != null ? parent.indexStart : 0;
    long indexLength = parent != null ? parent.indexLength : -1;

    // For indexRange "100-199" the start is 100 and the length is 199 - 100 + 1 = 100; a value
    // without a dash sets only the start and keeps the inherited or -1 length.
    String indexRangeText = xpp.getAttributeValue(null, "indexRange");
    if (indexRangeText != null) {
      String[] indexRange = indexRangeText.split("-");
      indexStart = Long.parseLong(indexRange[0].trim());
      if (indexRange.length == 2) {
        indexLength = Long.parseLong(indexRange[1].trim()) - indexStart + 1;
      }
    }

    VirtuosoInitialization initialization = null;
    String baseUrl = null;
    initialization = parent != null ? parent.initialization : null;
    // An Initialization child replaces the inherited one, a text event becomes baseUrl, and any
    // other child element is kept whole as an ElementTree.
    do {
      xpp.next();
      if (ParserUtil.isStartTag(xpp, "Initialization")) {
        initialization = VirtuosoInitialization.parse(xpp, id);
      } else if (ParserUtil.isTextTag(xpp)) {
        baseUrl = xpp.getText();
      } else if (ParserUtil.isStartTag(xpp)) {
        elements.add(ElementTree.parseElementTree(xpp));
      }
    } while (!ParserUtil.isEndTag(xpp, "SegmentBase"));

    return new SegmentBase(attributes, baseUrl,
    	elements, timescale, presentationTimeOffset, initialization, id, indexStart, indexLength);
  }
}
