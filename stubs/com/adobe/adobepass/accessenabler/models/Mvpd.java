// Stand-in for the Adobe Pass AccessEnabler SDK (not served): a TV provider.
package com.adobe.adobepass.accessenabler.models;

public class Mvpd {
    private final String id;

    public Mvpd(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
