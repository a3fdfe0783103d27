// Stand-in for the Adobe Pass AccessEnabler SDK (not served): a tracking event.
package com.adobe.adobepass.accessenabler.models;

public class Event {
    private final int type;
    private final String name;
    private final String errorCode;
    private final String errorDetail;

    public Event(int type, String name, String errorCode, String errorDetail) {
        this.type = type;
        this.name = name;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
