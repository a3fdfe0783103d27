// Stand-in for the Adobe Pass AccessEnabler SDK (a TV-provider sign-in service, not served). It
// does not rebuild the sign-in service; it answers the delegate the way the SDK does, so the app's
// own sign-in path runs:
// - getAuthorization while signed out fetches the requestor's provider list from the service
//   provider's host (the stand-in content server answers it with the providers of the app's MVPD
//   list) and asks for a provider with that list; setSelectedProvider with a
//   provider of the list sends the app to that provider's login page (navigateToUrl), any other
//   provider answers "Provider not Available Error", and clearing the choice "Provider not Selected
//   Error";
// - the provider's login page is not served: only a test can bring the app's web view to the
//   redirect address, and the token request that follows signs the user in with the provider that
//   was picked (user id metadata, selectedProvider); nothing else ever signs anyone in;
// - signed in, authorization gives a media token (a plain text, nothing signed); signed out it fails
//   "User Not Authenticated Error"; preauthorized (premiere) resources are always none, other
//   metadata empty; logout signs out.
// Callbacks come after the call returns, in the main thread's turn, each on a worker thread of its
// own without a Looper as the SDK delivers them (the main thread waits for it, so they keep their
// order). The sign-in lasts while the process runs.
package com.adobe.adobepass.accessenabler.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessEnabler {

    public static final String USER_AGENT = "AccessEnabler/3.0.0 (Android; stand-in)";

    private static final int STATUS_ERROR = 0;
    private static final int STATUS_SUCCESS = 1;
    private static final String NOT_AUTHENTICATED = "User Not Authenticated Error";
    private static final String PROVIDER_NOT_SELECTED = "Provider not Selected Error";
    private static final String PROVIDER_NOT_AVAILABLE = "Provider not Available Error";
    private static final String DEFAULT_SERVICE_PROVIDER = "sp.auth.adobe.com";

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Mvpd> providers = new ArrayList<>();
    private final String serviceProvider;
    private final String redirectUrl;
    private IAccessEnablerDelegate delegate;
    private String requestorId;
    private String pickedProvider;
    private String signedInProvider;
    private boolean useHttps;
    private boolean loggingEnabled;

    private AccessEnabler(String serviceProvider, String redirectUrl) {
        this.serviceProvider = serviceProvider;
        this.redirectUrl = redirectUrl;
    }

    public static class Factory {
        /**
         * Context and software statement are ignored and no client is registered, unlike the SDK,
         * which registers its client with that statement.
         */
        public static AccessEnabler getInstance(android.content.Context context, String softwareStatement, String redirectUrl)
                throws AccessEnablerException {
            return new AccessEnabler(DEFAULT_SERVICE_PROVIDER, redirectUrl);
        }

        public static AccessEnabler getInstance(android.content.Context context, String serviceProviderUrl, String softwareStatement,
                                                String redirectUrl) throws AccessEnablerException {
            return new AccessEnabler(serviceProviderUrl, redirectUrl);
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

    /**
     * The service provider URLs are ignored and every request goes to the host given to the
     * factory, unlike the SDK, which uses them.
     */
    public void setRequestor(String requestorId, ArrayList<String> serviceProviderUrls) {
        this.requestorId = requestorId;
        answer(() -> delegate.setRequestorComplete(STATUS_SUCCESS));
    }

    /**
     * Kept but never read: requests here always use https, unlike the SDK, where this picks the
     * scheme.
     */
    public void useHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    /**
     * Kept but never read, so it changes nothing here, unlike the SDK, where it turns its logging
     * on.
     */
    public void enableLogging(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    public void checkAuthentication() {
        answerAuthentication();
    }

    /** Asked once the provider's login page has reached the redirect address. */
    public void getAuthenticationToken() {
        if (signedInProvider == null && pickedProvider != null) {
            signedInProvider = pickedProvider;
        }
        answerAuthentication();
    }

    /** Signed out, the user is asked to pick a provider of the requestor's list, fetched off the main thread. */
    public void getAuthorization(String resourceId) {
        if (signedInProvider != null) {
            checkAuthorization(resourceId);
            return;
        }
        new Thread(() -> {
            List<Mvpd> fetched = new ArrayList<>();
            try (Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url("https://" + serviceProvider + "/api/v1/config/" + Uri.encode(requestorId)).build()).execute()) {
                JSONArray mvpds = new JSONObject(response.body().string()).getJSONArray("mvpds");
                for (int i = 0; i < mvpds.length(); i++) {
                    fetched.add(new Mvpd(mvpds.getJSONObject(i).getString("id")));
                }
            } catch (Exception e) {
                // no list: every provider is then unavailable
            }
            answer(() -> {
                providers.clear();
                providers.addAll(fetched);
                delegate.displayProviderDialog(new ArrayList<>(providers));
            });
        }, "AccessEnabler-requestor").start();
    }

    public void checkAuthorization(String resourceId) {
        String provider = signedInProvider;
        answer(() -> {
            if (provider == null) {
                delegate.tokenRequestFailed(resourceId, NOT_AUTHENTICATED, NOT_AUTHENTICATED);
            } else {
                delegate.setToken("media-token:" + requestorId + ":" + provider + ":" + resourceId, resourceId);
            }
        });
    }

    /** A provider of the requestor's list opens its login page; null clears the choice. */
    public void setSelectedProvider(String providerId) {
        pickedProvider = null;
        if (providerId == null) {
            answer(() -> delegate.setAuthenticationStatus(STATUS_ERROR, PROVIDER_NOT_SELECTED));
        } else if (!isProvider(providerId)) {
            answer(() -> delegate.setAuthenticationStatus(STATUS_ERROR, PROVIDER_NOT_AVAILABLE));
        } else {
            pickedProvider = providerId;
            String loginPage = "https://" + serviceProvider + "/api/v1/authenticate?requestor_id=" + Uri.encode(requestorId)
                    + "&mso_id=" + Uri.encode(providerId) + "&redirect_url=" + Uri.encode(redirectUrl);
            answer(() -> delegate.navigateToUrl(loginPage));
        }
    }

    public void getSelectedProvider() {
        String provider = signedInProvider;
        answer(() -> delegate.selectedProvider(provider == null ? null : new Mvpd(provider)));
    }

    public void checkPreauthorizedResources(ArrayList<String> resources, boolean cache) {
        answer(() -> delegate.preauthorizedResources(new ArrayList<>()));
    }

    /** Only the signed-in user's id is known; any other metadata is empty. */
    public void getMetadata(MetadataKey key) {
        String provider = signedInProvider;
        boolean userId = key.getKey() == 3 && "user_metadata_name=userID".equals(key.getArgumentsAsString());
        MetadataStatus status = provider != null && userId ? new MetadataStatus(null, provider + "-" + requestorId + "-user", false) : null;
        answer(() -> delegate.setMetadataStatus(key, status));
    }

    public void logout() {
        pickedProvider = null;
        signedInProvider = null;
        answer(() -> delegate.setAuthenticationStatus(STATUS_ERROR, NOT_AUTHENTICATED));
    }

    private boolean isProvider(String providerId) {
        for (Mvpd provider : providers) {
            if (provider.getId().equals(providerId)) {
                return true;
            }
        }
        return false;
    }

    private void answerAuthentication() {
        boolean signedIn = signedInProvider != null;
        answer(() -> delegate.setAuthenticationStatus(signedIn ? STATUS_SUCCESS : STATUS_ERROR, signedIn ? "" : NOT_AUTHENTICATED));
    }

    private void answer(Runnable callback) {
        mainThread.post(() -> {
            Thread worker = new Thread(() -> {
                if (delegate != null) {
                    callback.run();
                }
            }, "AccessEnabler-callback");
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }
}
