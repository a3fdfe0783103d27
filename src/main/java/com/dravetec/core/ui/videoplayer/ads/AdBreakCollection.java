/*
 * Holds an ordered list of ad-break instances and finds which break, if any, covers a playback
 * position; toString lists the breaks' start times.
 */
package com.dravetec.core.ui.videoplayer.ads;

import java.util.ArrayList;
import java.util.List;

public class AdBreakCollection {

    private List<AdBreakInstance> adBreakInstances;

    public AdBreakCollection() {
        adBreakInstances = new ArrayList<>();
    }

    public List<AdBreakInstance> getAdBreakInstances() {
        return adBreakInstances;
    }

    public void setAdBreakInstances(List<AdBreakInstance> adBreakInstances) {
        this.adBreakInstances = adBreakInstances;
    }

    private ArrayList<Integer> getAdBreakStartTimes() {
        ArrayList<Integer> times = new ArrayList<>();
        for (AdBreakInstance adBreakInstance : adBreakInstances) {
            times.add(adBreakInstance.getStartTime());
        }
        return times;
    }

    /**
     * The position is in milliseconds and is truncated to whole seconds, then matched against each
     * break's half-open span from startTimeWithAds to startTimeWithAds plus duration (duration is
     * added in the same unit). For example, 65400 ms becomes 65, which falls inside a break
     * starting at 60 with duration 30. The first match in list order wins, and null is returned
     * when no break covers the position.
     */
    public AdBreakInstance findAdBreakForPosition(int position) {
        int positionSecond = position / 1000;
        for (AdBreakInstance adBreakInstance : adBreakInstances) {
            if (adBreakInstance.getStartTimeWithAds() <= positionSecond && adBreakInstance.getStartTimeWithAds() + adBreakInstance.getDuration() > positionSecond) {
                return adBreakInstance;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Ads: ");
        ArrayList<Integer> times = getAdBreakStartTimes();
        for (Integer time : times) {
            sb.append(time);
            sb.append(" | ");
        }

        return sb.toString();
    }
}
