/*
 * Parses a SegmentURL element into a node that keeps its media reference apart from its other
 * attributes. It can resolve that reference against the base URI it was parsed under.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.util.UriUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Defines a media segment and provides an alternative to AdaptationSet based parsing
 */
@SuppressWarnings("unused")
public class SegmentUrl extends ElementTree
{
    public static final String MPD_TAG = "SegmentURL";

    String baseUri = null;

    final String media;

    private SegmentUrl ( String attributes, String value, List<ElementTree> children, String base, String ref ) {
        super(MPD_TAG, attributes, value, children);
        this.baseUri = base;
        this.media = ref;
    }

    static SegmentUrl parse ( XmlPullParser xpp, String baseUri ) throws XmlPullParserException , IOException
    {
        // The media attribute is left out of the stored attributes and kept in the media field
        // instead.
        final String attributes = parseAttributes(xpp, "media");
        List<ElementTree> children = new ArrayList<ElementTree>();

        String value = null;

        final String referenceUri = xpp.getAttributeValue(null, "media");
        final String range = xpp.getAttributeValue(null, "mediaRange");
        // A malformed range such as 'abc' or '-5' makes Long.parseLong throw NumberFormatException
        // and aborts the parse, while '100-199' passes.
        if (range != null)
        {
            // Parsed only to validate the range; the values are not kept
            String[] indexes = range.split("-");
            Long.parseLong(indexes[0]);
            if (indexes.length == 2)
                Long.parseLong(indexes[1]);
        }

        // Reads up to the SegmentURL end tag, keeping nested elements as generic children and the
        // last text event as the value.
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

        return new SegmentUrl(attributes, value, children, baseUri, referenceUri);
    }

    /**
     * Resolved on each call from the stored base and media; the result is not cached.
     */
    public String url () {
        return UriUtil.resolve(baseUri,media);
    }

    public String mediaReference ()
    {
        return media;
    }
}
