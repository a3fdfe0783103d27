// Stand-in for the Adobe Pass AccessEnabler SDK (not served): keeps the registered client and the
// access token that AppRegistration stores.
package com.adobe.adobepass.accessenabler.storage;

import com.adobe.adobepass.accessenabler.models.PassApplication;

import java.util.HashMap;
import java.util.Map;

public class StorageManager {

    private final Map<String, PassApplication> clients = new HashMap<>();
    private String accessToken;

    public synchronized PassApplication getClientInfo(String softwareStatement) {
        return clients.get(softwareStatement);
    }

    public synchronized void setClientInfo(String softwareStatement, PassApplication client) {
        clients.put(softwareStatement, client);
    }

    public synchronized void clearClientInfo(String softwareStatement) {
        clients.remove(softwareStatement);
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized void saveAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public synchronized void deleteAccessToken() {
        accessToken = null;
    }
}
