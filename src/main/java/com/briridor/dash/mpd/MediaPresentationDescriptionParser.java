/*
 * Turns a downloaded media presentation description stream into a
 * VirtuosoMediaPresentationDescription. parse checks that the first element is MPD and hands the
 * positioned parser to parseDocument, which subclasses can override. XmlPullParserException and
 * java.text.ParseException are rethrown as this package's ParserException.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A parser of media presentation description files.
 */
public class MediaPresentationDescriptionParser extends DefaultHandler
        implements UriLoadable.Parser<VirtuosoMediaPresentationDescription> {

    private final String defaultBaseUri;
    /**
     * Created once in the constructor and reused; each parse call takes a fresh pull parser from
     * it.
     */
    private final XmlPullParserFactory factory;

    public MediaPresentationDescriptionParser() {
        this(null);
    }

    public MediaPresentationDescriptionParser(String defaultBaseUri) {
        this.defaultBaseUri = defaultBaseUri;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            // A factory failure is rethrown unchecked, so construction either succeeds with a
            // usable factory or throws.
            throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
        }
    }

    @Override
    public VirtuosoMediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException, com.briridor.dash.mpd.ParserException
    {
        try {
            XmlPullParser xpp = factory.newPullParser();
            // A null encoding lets the pull parser work out the encoding from the stream itself.
            xpp.setInput(inputStream, null);
            int eventType = xpp.next();
            // Any other first event or root name is rejected, so a document that is not an MPD
            // never reaches parseDocument.
            if (eventType == XmlPullParser.START_TAG
                    && "MPD".equals(xpp.getName())) {
                return parseDocument(xpp, connectionUrl);
            } else {
                throw new com.briridor.dash.mpd.ParserException("inputStream does not contain a valid media presentation description");
            }
        } catch (XmlPullParserException e) {
            throw new com.briridor.dash.mpd.ParserException(e);
        } catch (ParseException e) {
            throw new com.briridor.dash.mpd.ParserException(e);
        }
    }

    protected VirtuosoMediaPresentationDescription parseDocument(XmlPullParser xpp, String connectionUrl) throws XmlPullParserException, IOException, ParseException
    {
        return VirtuosoMediaPresentationDescription.parse(xpp, connectionUrl);
    }
}
