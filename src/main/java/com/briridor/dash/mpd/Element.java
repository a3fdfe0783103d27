package com.briridor.dash.mpd;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base class for all elements within an XML formatted document
 * <p>
 * Instances of this class should be immutable.
 */
public class Element
{
    /** The name of this Element */
    public final String name;
    /** The attributes of this XML element - empty if it does not have attributes */
    public final String attributes;
    /** The text value of this XML element - empty if it does not contain text */
    public final String text;

    public Element(String name, String attributes)
    {
        this(name, attributes, null);
    }

    public Element(String name, String attributes, String text)
    {
        this.name = name;
        // Null or empty input is stored as "" so callers can append or test these fields without a
        // null check.
        this.attributes = TextUtils.isEmpty(attributes) ? "" : attributes ;
        // Surrounding whitespace from the XML text node is trimmed; a null or empty text becomes
        // "".
        this.text = TextUtils.isEmpty(text) ? "" : text.trim();
    }

    public static String parseAttributes(XmlPullParser parser)
    {
        return parseAttributes(parser, null);
    }

    /**
     * Serializes every attribute except excludedName as ' name="value"', each with a leading
     * space, e.g. ' id="1" lang="en"'. Values are escaped so that they remain valid XML
     * attribute values.
     */
    public static String parseAttributes(XmlPullParser parser, String excludedName)
    {
        StringBuffer attributes = new StringBuffer();
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++)
        {
            String attributeName = parser.getAttributeName(i);
            // An empty or null excludedName excludes nothing.
            boolean exclude = !TextUtils.isEmpty(excludedName) && excludedName.equals(attributeName);
            if (!exclude)
            {
                attributes.append(" ");
                attributes.append(attributeName);
                attributes.append("=\"");
                attributes.append(TextUtils.htmlEncode(parser.getAttributeValue(i)));
                attributes.append("\"");
            }
        }
        return attributes.toString();
    }

}
