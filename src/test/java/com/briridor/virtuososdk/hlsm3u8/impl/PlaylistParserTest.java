package com.briridor.virtuososdk.hlsm3u8.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

/** The HLS playlist parser's rules on small master and media playlists. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {

    private static Playlist parse(String text) throws ParseException {
        return Playlist.parse(PlaylistType.M3U8, new StringReader(text));
    }

    @Test
    public void aMasterPlaylistListsItsRenditionsAndVariants() throws Exception {
        Playlist p = parse("#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"audio/en.m3u8\"\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=400000,CODECS=\"avc1.42e01e,mp4a.40.2\",AUDIO=\"aud\"\n"
                + "low/index.m3u8\n");
        assertTrue(p.isMaster());
        List<Element> elements = p.getElements();
        assertEquals(2, elements.size());
        MediaInfo media = elements.get(0).getMediaInfo();
        assertNull(elements.get(0).getURI());
        assertEquals("audio/en.m3u8", media.getUri());
        // the rendition's line keeps its place for the local URI
        assertTrue(media.getLineWithUriTag().endsWith("URI=\"URI_TAG\""));
        PlaylistInfo variant = elements.get(1).getPlayListInfo();
        assertEquals(400000, variant.getBandWitdh());
        assertEquals("avc1.42e01e,mp4a.40.2", variant.getCodecs());
        assertEquals("aud", variant.getAudio());
        assertEquals("low/index.m3u8", elements.get(1).getURI().toString());
    }

    @Test
    public void segmentsCarryTheTagsBeforeThemAndTheKeyInForce() throws Exception {
        Playlist p = parse("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-TARGETDURATION:4\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k1.bin\",IV=0x01\n#EXTINF:4.0,\na.ts\n"
                + "#EXTINF:3.5,\nb.ts\n#EXT-X-KEY:METHOD=NONE\n#EXTINF:2.0,\nc.ts\n#EXT-X-ENDLIST\n");
        assertFalse(p.isMaster());
        assertTrue(p.isEndSet());
        assertEquals(4, p.getTargetDuration());
        assertEquals("4", p.getVersion());
        assertEquals("VOD", p.getType());
        List<Element> segments = p.getElements();
        assertEquals(3, segments.size());
        // the first segment gets the header tags as well as its own #EXTINF
        List<Map.Entry<String, String>> tags = segments.get(0).getTags();
        assertEquals("#EXTM3U", tags.get(0).getKey());
        assertEquals("#EXTINF", tags.get(tags.size() - 1).getKey());
        assertEquals(1, segments.get(1).getTags().size());
        assertEquals(3.5f, segments.get(1).getDuration(), 0f);
        assertEquals("k1.bin", segments.get(1).getEncryptionInfo().getURI().toString());
        assertEquals("0x01", segments.get(1).getEncryptionInfo().getIV());
        // METHOD=NONE ends the key
        assertFalse(segments.get(2).isEncrypted());
        // the raw text is kept, lines joined with CRLF
        assertTrue(p.getRawManifest().startsWith("#EXTM3U\r\n#EXT-X-VERSION:4\r\n"));
    }

    private static void assertRejected(String text) {
        try {
            parse(text);
            fail("accepted: " + text);
        } catch (ParseException expected) {
        }
    }

    @Test
    public void malformedPlaylistsAreRejected() {
        assertRejected("#EXTINF:4.0,\na.ts\n");
        assertRejected("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-TARGETDURATION:6\n");
        assertRejected("#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1\nlow.m3u8\n");
        assertRejected("#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,NAME=\"x\"\n");
        assertRejected("#EXTM3U\n#EXTINF:abc,\na.ts\n");
    }
}
