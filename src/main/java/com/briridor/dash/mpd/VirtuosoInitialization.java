/*
 * Parses an Initialization element into a node holding its source URL, the base URI to resolve it
 * against, and its byte range as a start and a length.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.util.UriUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public class VirtuosoInitialization extends ElementTree
{
    public static final String MPD_TAG = "Initialization";

    /** The base Uri */
    public final String baseUri;
    /** The reference URI, this may be an Absolute or a Relative URL. */
    public final String referenceUri;

    /** The starting byte for the Range element. This is in the parent BaseUrl coordinates - E.g. 0-10000000 */
    public final long start;
    /** The length of this element in bytes */
    public final long length;


    private VirtuosoInitialization ( String attributes, String value, List<ElementTree> children, String base, String ref, long start, long length ) {
        super(MPD_TAG, attributes, value, children);
        this.baseUri = base;
        this.referenceUri = ref;
        this.start = start;
        this.length = length;
    }

    /**
     * Returns the sourceURL as written; url gives the resolved form.
     */
    public String sourceUrl()
    {
        return referenceUri;
    }

    public String url () { return UriUtil.resolve(baseUri, referenceUri); }


    static VirtuosoInitialization parse ( XmlPullParser xpp, String baseUri ) throws XmlPullParserException , IOException
    {
        // sourceURL is kept in referenceUri rather than in the stored attributes.
        final String attributes = parseAttributes(xpp, "sourceURL");

        final String sourceUrl = xpp.getAttributeValue(null, "sourceURL");

        // These defaults stay when range is absent, and length stays -1 whenever no end is given.
        long start = 0;
        long length = -1;

        final String range = xpp.getAttributeValue(null, "range");
        // Ranges are inclusive: '0-999' gives start 0 and length 1000, and a bare '500' sets start
        // 500 and keeps length -1. A non-numeric part makes Long.parseLong throw
        // NumberFormatException.
        if ( range != null ) {
            String[] indexes = range.split("-");
            start = Long.parseLong(indexes[0].trim());
            if (indexes.length == 2)
            {
                long end = Long.parseLong(indexes[1].trim());
                length = (end - start) + 1;
            }
        }

        String value = null;

        List<ElementTree> children = new ArrayList<ElementTree>();
        // Reads up to the Initialization end tag, keeping nested elements as generic children and
        // the last text event as the value.
        do {
            xpp.next();

            if (ParserUtil.isTextTag(xpp))
            {
                value = xpp.getText();
            }
            else if (ParserUtil.isStartTag(xpp))
            {
                children.add(ElementTree.parseElementTree(xpp));
            }

        } while (!ParserUtil.isEndTag(xpp,MPD_TAG));

        return new VirtuosoInitialization(attributes, value, children, baseUri, sourceUrl, start, length);
    }
}
