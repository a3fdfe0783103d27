/*
 * Holds a parsed XML element with its child elements and writes the tree back out as indented XML
 * text. parseElementTree walks a pull parser recursively and builds one node per start tag, and
 * subclasses reuse parseBaseUrl and the serializing methods. toXmlString and rawChildrenData write
 * the stored attributes, the encoded text, the children, and then whatever a subclass's extraXml
 * adds. A few queries scan the direct children for ContentProtection elements.
 */
package com.briridor.dash.mpd;

import android.text.TextUtils;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.util.UriUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element which can contain child elements.
 * <p>
 * Instances of this class should be immutable.
 */
public class ElementTree extends Element implements Cloneable
{
    /** The children of this element - may be an empty list */
    public final List<ElementTree> children;

    protected ElementTree(String name, String attributes, List<ElementTree> children)
    {
        this(name, attributes, null, children);
    }

    protected ElementTree(String name, String attributes, String text, List<ElementTree> children)
    {
        super(name, attributes, text);

        // A null list becomes the shared empty list. A given list is wrapped read-only rather than
        // copied, so later changes the caller makes to it still show through.
        if (children == null)
            this.children = Collections.emptyList();
        else
            this.children = Collections.unmodifiableList(children);
    }

    /**
     * A shallow copy, for an element that changes what it was handed by its parent element without
     * changing it for the parent's other children.
     */
    ElementTree copy()
    {
        // The class implements Cloneable, so clone is not expected to throw; the catch only turns
        // the checked exception into an unchecked one. The copy shares the same children list.
        try
        {
            return (ElementTree) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }


    public static ElementTree parseElementTree(XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        // Precondition: the parser is on this element's start tag. Name and attributes must be
        // read now, before next() moves the parser away from it.
        final String name = parser.getName();
        final String attributes = parseAttributes(parser);

        String value = "";
        List<ElementTree> children = null;
        do {
            parser.next();

            // If an element has several text events, the last one wins, because each one replaces
            // value.
            if (ParserUtil.isTextTag(parser))
            {
                value = parser.getText();
            }
            else if (ParserUtil.isStartTag(parser))
            {
                // The list is created lazily, so leaf elements keep the shared empty list from the
                // constructor.
                if (children == null)
                {
                    children = new ArrayList<ElementTree>();
                }

                children.add(parseElementTree(parser));
            }

        } while (!ParserUtil.isEndTag(parser, name));

        return new ElementTree(name, attributes, value, children);
    }

    /**
     * Utility method for parsing a BaseURL element. A copy of the original element is added to <code>children</code>.
     *
     * @param parser
     * @param parentBase
     * @param children
     * @return the base Url for the current parser state
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected static String parseBaseUrl(XmlPullParser parser, String parentBase, List<ElementTree> children) throws XmlPullParserException, IOException
    {
        // Expects the parser on a BaseURL start tag whose next event is the URL text, and leaves
        // the parser on that text, so the caller's loop meets the BaseURL end tag next. The
        // recorded child keeps the URL as written, while the returned value is resolved against
        // parentBase.
        final String attibutes = parseAttributes(parser);
        parser.next();
        final String urlString = parser.getText();
        ElementTree baseUrl = new ElementTree("BaseURL", attibutes, urlString, null);
        children.add(baseUrl);

        return UriUtil.resolve(parentBase, urlString);
    }

    public String rawChildrenData(String filterName)
    {
        return rawChildrenData(true, filterName);
    }

    public String rawChildrenData(boolean mustSkipNonStandard)
    {
        return rawChildrenData(mustSkipNonStandard, null);
    }

    /**
     * Writes only the children, each at level 0, without this element's own tags, and skips
     * children named filterName when it is non-empty. Subclass extra XML is appended last unless
     * mustSkipNonStandard is set; the no-argument and filter overloads pass true, so they omit it.
     */
    public String rawChildrenData(boolean mustSkipNonStandard, String filterName)
    {
        StringBuffer ret = new StringBuffer();

        for (ElementTree e : children)
        {
            if (TextUtils.isEmpty(filterName) || !e.name.equals(filterName))
                ret.append(e.toXmlString(0,mustSkipNonStandard,filterName));
        }

        if (!mustSkipNonStandard)
        {
            String more = extraXml(0);
            if (!TextUtils.isEmpty(more))
                ret.append(more);
        }

        return ret.toString();
    }

    public boolean hasContentProtection ( ) {
        for (ElementTree e : children) {
            if ( e.name.equalsIgnoreCase("ContentProtection") ) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWidevineProtection ( ) {
        for (ElementTree e : children) {
            // The attribute string is lowercased, so the scheme URI literal matches in any case
            // and in any attribute value.
            if ( e.name.equalsIgnoreCase("ContentProtection")
                 && ! TextUtils.isEmpty(e.attributes)
                 && e.attributes.toLowerCase().contains("urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
                  ) {
                return true;
            }
        }
        return false;
    }

    public String cencPsshData ( ) {
        for (ElementTree e : children)
        {
            // Returns the text of the first cenc:pssh child under the first matching
            // ContentProtection that has one, or null if none does. The name is compared as the
            // parser reports it, prefix included.
            if (e.name.equalsIgnoreCase("ContentProtection")
                 && ! TextUtils.isEmpty(e.attributes)
                 && e.attributes.toLowerCase().contains("urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
                 ) {
                for ( ElementTree et : e.children ) {
                    if ( et.name.equalsIgnoreCase("cenc:pssh") ) {
                      return et.text;
                    }
                }
            }
        }
        return null;
    }

    public String rawChildrenDataNoBaseUrl()
    {
        return rawChildrenData("BaseURL");
    }

    public String rawChildrenData()
    {
        return rawChildrenData((String)null);
    }

    public String toXmlString(int level, boolean mustSkipNonStandard, String filterName)
    {
        StringBuffer ret = new StringBuffer();

        // Uses one tab per level. For example, level 1 with name BaseURL, attributes ' id="1"' and
        // text 'a&b' gives a tab and <BaseURL id="1">, then two tabs and a&amp;b, then a tab and
        // </BaseURL>, each line ending in CRLF.
        String tab = "";
        for (int i = 0; i < level; i++)
        {
            tab += "\t";
        }

        ret.append(tab);
        ret.append("<");
        ret.append(name);
        if (!TextUtils.isEmpty(attributes))
            ret.append(attributes);
        ret.append(">");
        ret.append("\r\n");

        if (!TextUtils.isEmpty(text))
        {
            ret.append(tab);
            ret.append("\t");
            ret.append(TextUtils.htmlEncode(text));
            ret.append("\r\n");
        }

        level = level + 1;

        for (ElementTree e : children)
        {
            // Children are written through toXmlString(level), which passes false and null. So the
            // filter applies only at this level, and each child adds its own extra XML.
            if (TextUtils.isEmpty(filterName) || !e.name.equals(filterName))
                ret.append(e.toXmlString(level));
        }

        if (!mustSkipNonStandard)
        {
            String more = extraXml(level);
            if (!TextUtils.isEmpty(more))
                ret.append(more);
        }

        ret.append(tab);
        ret.append("</");
        ret.append(name);
        ret.append(">");
        ret.append("\r\n");

        return ret.toString();
    }

    public String toXmlString(int level)
    {
        return toXmlString(level, false, null);
    }

    public String toXmlString()
    {
        return toXmlString(0);
    }

    /**
     * Hook for subclasses to write elements they keep outside children. Returning null here adds
     * nothing.
     */
    protected String extraXml(int level)
    {
        return null;
    }
}
