package com.dravetec.core.model.chromemodel;

import static org.junit.Assert.assertEquals;

import com.dravetec.core.model.amcn.feeds.schema.AdHoliday;
import com.dravetec.core.model.theplatform.schema.VideoData;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad decision data that goes with a cast video. */
@RunWith(RobolectricTestRunner.class)
public class AdDecisionDataTest {

    @Test
    public void anAdHolidaysTagMapKeepsItsOwnTargeting() {
        AdHoliday holiday = new AdHoliday("https://ads.test/gampad/ads?ui=holiday_unit&sz=300x250&vid=holiday-video", 0, false, null);
        Map<String, String> data = AdDecisionData.Companion.buildAdDecisionDataMap(holiday, new VideoData(), null);
        assertEquals("holiday_unit", data.get(AdDecisionData.IU));
        assertEquals("300x250", data.get(AdDecisionData.SZ));
        assertEquals("holiday-video", data.get(AdDecisionData.VID));
        assertEquals("android", data.get(AdDecisionData.APPTYPE));
    }
}
