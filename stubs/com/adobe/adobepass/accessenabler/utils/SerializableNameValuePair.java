// Stand-in for the Adobe Pass AccessEnabler SDK (not served): a name and value that can be kept.
package com.adobe.adobepass.accessenabler.utils;

import org.apache.http.NameValuePair;

import java.io.Serializable;

public class SerializableNameValuePair implements NameValuePair, Serializable {
    private final String name;
    private final String value;

    public SerializableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
