/*
 * Date-format patterns for the live schedule: "EEE" gives a short day name such as "Mon", and
 * "h:mma" gives a time such as "9:05PM".
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

public class WetvLiveScreenAdapter extends LiveScreenAdapter {

    @Override
    public String getScheduleDayFormat() {
        return "EEE";
    }

    @Override
    public String getStartTimeFormatPattern() {
        return "h:mma";
    }
}
