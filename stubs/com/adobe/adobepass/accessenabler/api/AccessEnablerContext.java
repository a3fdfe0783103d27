// Stand-in for the Adobe Pass AccessEnabler SDK (not served): what the SDK's registration step
// (AppRegistration, in the tree) works with.
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.registration.AppRegistration;
import com.adobe.adobepass.accessenabler.storage.StorageManager;

import java.util.concurrent.ExecutorService;

public class AccessEnablerContext {
    public StorageManager storageManager;
    public ExecutorService executorService;
    public AppRegistration appRegistration;
}
