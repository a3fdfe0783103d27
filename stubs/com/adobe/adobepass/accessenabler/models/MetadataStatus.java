// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the answer to a metadata request.
package com.adobe.adobepass.accessenabler.models;

public class MetadataStatus {
    private final String simpleResult;
    private final Object userMetadataResult;
    private final boolean encrypted;

    public MetadataStatus(String simpleResult, Object userMetadataResult, boolean encrypted) {
        this.simpleResult = simpleResult;
        this.userMetadataResult = userMetadataResult;
        this.encrypted = encrypted;
    }

    public String getSimpleResult() {
        return simpleResult;
    }

    public Object getUserMetadataResult() {
        return userMetadataResult;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
