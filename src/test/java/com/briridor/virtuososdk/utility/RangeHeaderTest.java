package com.briridor.virtuososdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The proxy's answers to Range requests for a 1000-byte segment. */
public class RangeHeaderTest {

    private static RangeHeader answer(String header) {
        RangeHeader range = new RangeHeader(header, 1000);
        range.parse();
        return range;
    }

    @Test
    public void boundedOpenAndSuffixRangesArePartial() {
        RangeHeader bounded = answer("bytes=100-199");
        assertEquals(206, bounded.responseStatusCode());
        assertEquals(100, bounded.parse().contentLength());
        assertEquals("bytes 100-199/1000", bounded.rangeRelatedHeaders().get("Content-Range"));

        assertEquals("bytes 900-999/1000", answer("bytes=900-").rangeRelatedHeaders().get("Content-Range"));
        assertEquals("bytes 750-999/1000", answer("bytes=-250").rangeRelatedHeaders().get("Content-Range"));
        // A last byte beyond the end is cut to the end.
        assertEquals("bytes 500-999/1000", answer("bytes=500-5000").rangeRelatedHeaders().get("Content-Range"));
    }

    @Test
    public void noUsableRangeSendsTheWholeFile() {
        for (String header : new String[]{"", "bytes=abc-", "items=0-10", "bytes=0-10,20-30", "bytes=50-10"}) {
            RangeHeader range = answer(header);
            assertEquals(header, 200, range.responseStatusCode());
            assertEquals(header, 1000, range.parse().contentLength());
            assertNull(header, range.rangeRelatedHeaders().get("Content-Range"));
        }
    }

    @Test
    public void rangeBeyondTheEndIsUnsatisfiable() {
        RangeHeader range = answer("bytes=1000-");
        assertFalse(range.isSatisfiable());
        assertEquals(416, range.responseStatusCode());
        assertEquals("bytes */1000", range.rangeRelatedHeaders().get("Content-Range"));
    }
}
