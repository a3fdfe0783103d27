/*
 * Supplies fixed date-pattern strings for the schedule day, full day and start time, plus
 * lowercase am and pm markers in a new array on each call.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

public class LiveScreenAdapter {

    public String getScheduleDayFormat() {
        return "EEEE";
    }

    public String getFullDayFormatPattern() {
        return "MMMM dd";
    }

    public String getStartTimeFormatPattern() {
        return "hh:mma";
    }

    public String[] getAmPmStrings() {
        return new String[]{
                "am",
                "pm"
        };
    }
}
