/*
 * Parses a DASH AdaptationSet into a node holding its type, base URL, language, MIME type,
 * representations and the segment description in effect. Segment information flows down: any
 * SegmentBase, SegmentList or SegmentTemplate here refines the caller's inherited segment, and the
 * result is passed to the representations. Representations and segment elements are held apart
 * from the generic children, and extraXml writes them back so toXmlString puts them after the
 * other children.
 */
package com.briridor.dash.mpd;

import android.text.TextUtils;

import com.briridor.exoplayer.com.google.android.exoplayer.util.MimeTypes;
import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An AdaptationSet in a MPEG DASH media presentation description.
 *
 */
@SuppressWarnings("WeakerAccess")
public class VirtuosoAdaptationSet extends ElementTree
{
    /**
     * TYPE_UNKNOWN is what both type helpers return when no prefix matches, and it starts the
     * fallback at the end of parse.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_TEXT = 5;
    public static final int TYPE_INIT = 6;

    public static final String MPD_TAG = "AdaptationSet";

    /**
     * The element type as defined by the contentType or MimeType value
     * { @link MimeTypes }
     */
    public final int type;
    /**
     * The base Uri for all representations unless they override it
     */
    public final String baseUrl;
    /**
     * A list of available representations
     */
    public final List<VirtuosoRepresentation> representations;

    public final String language;
    public final String mimetype;

    /**
     * The segment description in effect after this set's own segment elements, or the inherited
     * one if the set has none.
     */
    public final VirtuosoSegment vsegment;


    VirtuosoAdaptationSet(String attributes, String value, String baseUrl, int type, String language, String mimeType, List<ElementTree> children, List<VirtuosoRepresentation> representations, VirtuosoSegment inherited)
    {
        super(MPD_TAG, attributes, value, children);
        this.type = type;
        this.baseUrl = baseUrl;
        this.representations = representations;
        this.language = language;
        this.mimetype = mimeType;
        this.vsegment = inherited;
    }

    @Override
    protected String extraXml(int level)
    {
        StringBuffer ret = new StringBuffer();

        // Written at the caller's level, after the children that ElementTree writes: the segment
        // first, then each representation in parse order.
        if (vsegment != null)
            ret.append(vsegment.toXmlString(level));

        for (VirtuosoRepresentation r : representations)
            ret.append(r.toXmlString(level));

        return ret.toString();
    }


    public static VirtuosoAdaptationSet parse(XmlPullParser xpp, String parentBase, VirtuosoSegment inherited) throws XmlPullParserException, IOException
    {
        final String attributes = parseAttributes(xpp);

        // The type comes first from contentType. mimeType and the first representation are
        // consulted only later, and only if the type stays unknown.
        int type = typeFromContentType(xpp);
        String language = ParserUtil.parseString(xpp, "lang");
        String mimetype = ParserUtil.parseString(xpp, "mimeType");

        List<ElementTree> children = new ArrayList<ElementTree>();
        List<VirtuosoRepresentation> representations = new ArrayList<VirtuosoRepresentation>();

        boolean hasOwnBaseUrl = false;

        String value = null;
        String baseUrl = parentBase;

        do {
            xpp.next();

            if (ParserUtil.isStartTag(xpp, "BaseURL"))
            {
                // Only the first BaseURL is used. It resolves against the parent base, and later
                // BaseURL elements do not change baseUrl.
                if (!hasOwnBaseUrl)
                {
                    baseUrl = parseBaseUrl(xpp, baseUrl, children);
                    hasOwnBaseUrl = true;
                }
            }
            else if (ParserUtil.isStartTag(xpp, "Representation"))
            {
                // Each representation gets the base URL and inherited segment as they stand when
                // its tag is reached. A BaseURL or segment element that comes after it does not
                // affect it.
                VirtuosoRepresentation representation = VirtuosoRepresentation.parse(xpp, baseUrl, mimetype, language, inherited);
                representations.add(representation);
            }
            else if (ParserUtil.isStartTag(xpp, "SegmentBase"))
            {
                // Each segment element replaces inherited and refines the previous one. The cast
                // requires inherited to be null or of the same kind.
                inherited = SegmentBase.parseSegmentBase(xpp, baseUrl, (SegmentBase) inherited);
            }
            else if (ParserUtil.isStartTag(xpp, "SegmentList"))
            {
                inherited = SegmentList.parse(xpp, baseUrl, (SegmentList) inherited);
            }
            else if (ParserUtil.isStartTag(xpp, "SegmentTemplate"))
            {
                inherited = SegmentTemplate.parseSegmentTemplate(xpp, baseUrl, (SegmentTemplate) inherited);
            }
            else if (ParserUtil.isTextTag(xpp))
            {
                value = xpp.getText();
            }
            else if (ParserUtil.isStartTag(xpp))
            {
                children.add(ElementTree.parseElementTree(xpp));
            }

        } while (!ParserUtil.isEndTag(xpp,MPD_TAG));

        // Example: with no contentType, no mimeType and a first representation whose mimeType is
        // audio/mp4, mimetype becomes audio/mp4 and type becomes TYPE_AUDIO. A representation MIME
        // type equal to the set's own is not tried again, since it would give the same result.
        if (type == TYPE_UNKNOWN)
        {
            type = typeFromMimeType(mimetype);
            if ((type == TYPE_UNKNOWN) && representations.size() > 0)
            {
                String otherMimetype = representations.get(0).mimeType;
                if (!TextUtils.isEmpty(otherMimetype) && !otherMimetype.equals(mimetype))
                {
                    mimetype = otherMimetype;
                    type = typeFromMimeType(mimetype);
                }
            }
        }

        return new VirtuosoAdaptationSet(attributes, value, baseUrl, type, language, mimetype, children, representations, inherited);
    }

    protected static int typeFromMimeType(String mimeType)
    {
        // The prefix checks are case-sensitive, and audio and video are tested before the text
        // check from MimeTypes.
        if (!TextUtils.isEmpty(mimeType))
        {
            if (mimeType.startsWith("audio"))
                return TYPE_AUDIO;
            else if (mimeType.startsWith("video"))
                return TYPE_VIDEO;
            else if (MimeTypes.isText(mimeType))
                return TYPE_TEXT;

        }
        return TYPE_UNKNOWN;

    }

    protected static int typeFromContentType(XmlPullParser xpp)
    {
        String ct = xpp.getAttributeValue(null, "contentType");

        if (!TextUtils.isEmpty(ct))
        {
            if (ct.startsWith("audio"))
                return TYPE_AUDIO;
            else if (ct.startsWith("video"))
                return TYPE_VIDEO;
            else if (ct.startsWith("text"))
                return TYPE_TEXT;
        }

        return TYPE_UNKNOWN;
    }
}
