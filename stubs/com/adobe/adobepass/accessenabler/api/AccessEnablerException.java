// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the SDK's set-up failure.
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {
    public AccessEnablerException(String message) {
        super(message);
    }
}
