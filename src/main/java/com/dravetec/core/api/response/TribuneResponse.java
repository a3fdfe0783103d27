/*
 * Holds a Gson-mapped schedule reply: start and end dates kept as raw strings plus a list of
 * schedule items, exposed through getters only.
 */
package com.dravetec.core.api.response;

import com.dravetec.core.api.model.TribuneScheduleItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TribuneResponse {
    @SerializedName("EndDate")
    private String endDate;
    @SerializedName("StartDate")
    private String startDate;

    /**
     * Gson leaves this null rather than empty when the ScheduleItem key is absent, so check before
     * iterating.
     */
    @SerializedName("ScheduleItem")
    private List<TribuneScheduleItem> scheduleItem;

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public List<TribuneScheduleItem> getScheduleItem() {
        return scheduleItem;
    }
}
