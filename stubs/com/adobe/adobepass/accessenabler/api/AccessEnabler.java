// Stand-in for the Adobe Pass AccessEnabler SDK (a TV-provider sign-in service, not served).
// It reaches no sign-in server, so no one is ever signed in here: it answers the delegate the way
// the SDK answers a user who is not authenticated. setRequestor succeeds; authentication checks
// report "not authenticated"; an authorization request asks for a provider with the provider list
// it has (none, as no requestor configuration is fetched); a selected provider cannot be signed in
// to; no media token is given; metadata and preauthorization come back empty. Callbacks come
// after the call returns, one after another, each on a worker thread of its own without a Looper,
// as the SDK delivers them.
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;
import java.util.List;

public class AccessEnabler {

    public static final String USER_AGENT = "AccessEnabler/3.0.0 (Android; stand-in)";

    private static final int STATUS_ERROR = 0;
    private static final int STATUS_SUCCESS = 1;
    private static final String NOT_AUTHENTICATED = "User Not Authenticated Error";
    private static final String PROVIDER_NOT_SELECTED = "Provider not Selected Error";
    private static final String PROVIDER_NOT_AVAILABLE = "Provider not Available Error";

    private Thread lastAnswer;
    private final List<Mvpd> providers = new ArrayList<>();
    private IAccessEnablerDelegate delegate;
    private String requestorId;
    private boolean useHttps;
    private boolean loggingEnabled;

    public static class Factory {
        public static AccessEnabler getInstance(Context context, String softwareStatement, String redirectUrl)
                throws AccessEnablerException {
            return new AccessEnabler();
        }

        public static AccessEnabler getInstance(Context context, String serviceProviderUrl, String softwareStatement,
                                                String redirectUrl) throws AccessEnablerException {
            return new AccessEnabler();
        }
    }

    public static String getVersion() {
        return "3.0.0-stand-in";
    }

    public void setDelegate(IAccessEnablerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRequestor(String requestorId) {
        setRequestor(requestorId, null);
    }

    public void setRequestor(String requestorId, ArrayList<String> serviceProviderUrls) {
        this.requestorId = requestorId;
        answer(() -> delegate.setRequestorComplete(STATUS_SUCCESS));
    }

    public void useHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public void enableLogging(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    public void checkAuthentication() {
        answer(() -> delegate.setAuthenticationStatus(STATUS_ERROR, NOT_AUTHENTICATED));
    }

    public void getAuthenticationToken() {
        answer(() -> delegate.setAuthenticationStatus(STATUS_ERROR, NOT_AUTHENTICATED));
    }

    /** Not authenticated: the user is asked to pick a provider first. */
    public void getAuthorization(String resourceId) {
        answer(() -> delegate.displayProviderDialog(new ArrayList<>(providers)));
    }

    public void checkAuthorization(String resourceId) {
        answer(() -> delegate.tokenRequestFailed(resourceId, NOT_AUTHENTICATED, NOT_AUTHENTICATED));
    }

    /** None of the given providers can be signed in to here, and clearing the choice is answered as such. */
    public void setSelectedProvider(String providerId) {
        String status = providerId == null ? PROVIDER_NOT_SELECTED : PROVIDER_NOT_AVAILABLE;
        answer(() -> delegate.setAuthenticationStatus(STATUS_ERROR, status));
    }

    /** No provider is signed in to. */
    public void getSelectedProvider() {
        answer(() -> delegate.selectedProvider(null));
    }

    public void checkPreauthorizedResources(ArrayList<String> resources, boolean cache) {
        answer(() -> delegate.preauthorizedResources(new ArrayList<>()));
    }

    /** There is no metadata for a user who is not signed in. */
    public void getMetadata(MetadataKey key) {
        answer(() -> delegate.setMetadataStatus(key, null));
    }

    public void logout() {
        answer(() -> delegate.setAuthenticationStatus(STATUS_ERROR, NOT_AUTHENTICATED));
    }

    private synchronized void answer(Runnable callback) {
        Thread previous = lastAnswer;
        lastAnswer = new Thread(() -> {
            try {
                if (previous != null) {
                    previous.join();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (delegate != null) {
                callback.run();
            }
        }, "AccessEnabler-callback");
        lastAnswer.start();
    }
}
