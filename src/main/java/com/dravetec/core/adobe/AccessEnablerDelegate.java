/*
 * Bridges the callback-based AccessEnabler SDK to RxJava for the rest of the app. Each request
 * method calls the SDK and returns a Single, Completable or Observable whose emitter is saved in a
 * field. The SDK later calls back into the IAccessEnablerDelegate methods, which resolve the
 * matching emitter once and clear it. User metadata is gathered differently: several keys are
 * requested at once, each answer is pushed into a ReplaySubject, and a set of pending key names
 * decides when the subject completes. Every setMetadataStatus call ends by asking the SDK for the
 * selected provider, and the selectedProvider callback is what settles auth checks and auth flows.
 */
package com.dravetec.core.adobe;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.dravetec.core.AmcThrowable;
import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.R;
import com.dravetec.core.adobe.crypto.SignatureGenerator;
import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccessEnablerDelegate implements IAccessEnablerDelegate {
	private static final String TAG = "AccessEnablerDelegate";
	public static final String KEY_EXTRA_ERROR_CAUSE = "KEY_EXTRA_ERROR_CAUSE";
	/**
	 * Names of user-metadata keys still awaiting an answer. When it empties, setMetadataStatus
	 * completes metadataSubject.
	 */
	private final Set<String> requestedMetaDataKeys = new HashSet<>();
	/**
	 * Each emitter field holds the subscriber of the latest pending request of its kind. The
	 * matching callback resolves it once and resets it to null. A new request replaces a
	 * subscriber that is still waiting.
	 */
	private SingleEmitter<Pair<Boolean, Mvpd>> authCheckEmitter;
	private SingleEmitter<Boolean> tempPassEmitter;
	private CompletableEmitter logoutFromTempPassEmitter;
	private CompletableEmitter selectProviderEmitter;
	private ObservableEmitter<String> mediaTokenEmitter;
	private ProviderPickerDelegate mDialogDelegate;
	private SingleEmitter<Pair<Boolean, Mvpd>> authFlowEmitter;
	private SingleEmitter<String> authZTttlEmitter;
	private SingleEmitter<String> authNTtlEmitter;
	private SingleEmitter<Boolean> logoutEmitter;
	private SingleEmitter<ArrayList<String>> preauthorizeEmitter;
	/**
	 * Replays every name/value pair to late subscribers. A completed subject means the last
	 * metadata round has finished, and getUserMetadata then starts a new round.
	 */
	private Subject<Pair<String, String>> metadataSubject = ReplaySubject.create();

	private SSOHelper mSSOHelper;

	/**
	 * Metadata request for the user ID, sent after a successful authentication. Its answer is
	 * handled by the userID branch of setMetadataStatus.
	 */
	private MetadataKey key;

	public AccessEnablerDelegate() {
		Logger.d(TAG, "::AccessEnablerDelegate");
		// user metadata key
		key = new MetadataKey(3);
		key.addArgument(new SerializableNameValuePair("user_metadata_name", "userID"));
        // Completing the subject at once makes the first getUserMetadata call see hasComplete()
        // and start a fresh request round.
        metadataSubject.onComplete();
    }

	void setSSOHelper(SSOHelper SSOHelper) {
		Logger.d(TAG, "::setSSOHelper");
		this.mSSOHelper = SSOHelper;
	}

	@Override
	public void setRequestorComplete(int errorCode) {
		Logger.d(TAG, "setRequestorComplete: status " + errorCode);
	}

	@Override
	public void setAuthenticationStatus(int authenticated, String errorMsg) {
		Logger.d(TAG, "setAuthenticationStatus: status " + authenticated);
		Logger.d(TAG, "setAuthenticationStatus: error " + errorMsg);

		// On success the user ID is requested. Its setMetadataStatus callback then calls
		// getSelectedProvider, and the resulting selectedProvider callback settles any pending
		// auth check.
		if (authenticated == 1) {

			mSSOHelper.setErrorMessage("");

			AdobeHelper.getAccessEnabler().getMetadata(key);

			Logger.d(TAG, "AppClass.getAccessEnabler().getMetadata();");
		} else {
			// selectProvider only completes here, when the SDK reports that no provider is
			// selected.
			if (selectProviderEmitter != null && errorMsg.equals("Provider not Selected Error")) {
				selectProviderEmitter.onComplete();
				selectProviderEmitter = null;
			}
			fireTempPass(false);

			mSSOHelper.setErrorMessage(errorMsg);
			AdobeHelper.setSignedIn(false);
			// A pending logoutFromTempPass is resolved by the first unauthenticated status, and
			// the app is told by broadcast that the user logged out.
			if (logoutFromTempPassEmitter != null && !logoutFromTempPassEmitter.isDisposed()) {
				logoutFromTempPassEmitter.onComplete();
				logoutFromTempPassEmitter = null;
				Intent intent = new Intent();
				intent.setAction("SSO_AUTH_LOGGED_OUT");
				AppClass.get().sendBroadcast(intent);
			}
		}
		// logout resolves true only for status 0 with one of the three logout-style messages
		// listed in isLogout. Other failures leave it waiting.
		if (logoutEmitter != null && !logoutEmitter.isDisposed() && isLogout(authenticated, errorMsg)) {
			logoutEmitter.onSuccess(true);
			logoutEmitter = null;
		}
		if (authCheckEmitter != null && !authCheckEmitter.isDisposed()) {
			// Authenticated checks are not answered here. They finish through setMetadataStatus
			// and then selectedProvider. Unauthenticated checks resolve false immediately.
			if (authenticated == 1) {

				AdobeHelper.getAccessEnabler().getMetadata(key);
				Logger.d(TAG, "AppClass.getAccessEnabler().getMetadata(key)");


			} else {
				fireAuthCheckResult(false, null);
			}
		}
	}

	private boolean isLogout(int authenticated, String errorMsg) {
		Logger.d(TAG, "::isLogout");
		return (errorMsg.equals("Logout") || errorMsg.equals("Provider not Selected Error") || errorMsg.equals("User Not Authenticated Error")) && authenticated == 0;
	}

	@Override
	public void setToken(String token, String requestor) {
		Logger.d(TAG, "setToken - " + token);
		Logger.d(TAG, "setToken - " + requestor);
		if (mediaTokenEmitter != null && !mediaTokenEmitter.isDisposed()) {
			// The token goes out through onNext, and the field is then cleared, so each
			// subscription gets at most one token. No onComplete is ever sent.
			mediaTokenEmitter.onNext(token);
			mediaTokenEmitter = null;
		}
	}

	@Override
	public void tokenRequestFailed(String requestor, String errorCode, String errorMsg) {
		Logger.d(TAG, "tokenRequestFailed");
		Logger.d(TAG, "tokenRequestFailed " + requestor);
		Logger.d(TAG, "tokenRequestFailed " + errorCode);
		Logger.d(TAG, "tokenRequestFailed " + errorMsg);

		// An empty message falls back to the error code. For example, message "" and code "X"
		// gives "X", but the TextUtils.isEmpty(errorMsg) test below still replaces it with the
		// generic text.
		String errorMessage = TextUtils.isEmpty(errorMsg) ? errorCode : errorMsg;

		if (errorMessage.toLowerCase().contains("noauthz")
				|| errorMessage.equalsIgnoreCase("null")
				|| TextUtils.isEmpty(errorMsg)
				|| errorMessage.toLowerCase().contains("generic authorization error")
				|| errorMessage.toLowerCase().contains("authorization error")
				|| errorMessage.toLowerCase().contains("authorized error")) {

			// Generic authorization errors become a localized message. The spectrum string is used
			// when isCMSupported() is true; otherwise CoreAppClass.AUTHZ_ERROR_MESSAGE is used, or
			// the default string if that is empty.
			errorMessage = AdobeHelper.isCMSupported()
					? AppClass.get().getString(R.string.authz_error_spectrum)
					: CoreAppClass.AUTHZ_ERROR_MESSAGE.isEmpty()
					? AppClass.get().getString(R.string.authz_error_default) : CoreAppClass.AUTHZ_ERROR_MESSAGE;
		}

		// The action URL and the shown message both come from the same text. The message has its
		// URL scheme stripped for display.
		String url = Util.getActionUrl(errorMessage);
		String message = Util.removeUrlScheme(errorMessage);

		AmcThrowable throwable = new AmcThrowable(message);
		// The throwable carries a dialog factory so the subscriber can build the alert with its
		// own Context. The extra "more" button is added only when a URL was found.
		throwable.setAlertDialogBuilder(context -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (!TextUtils.isEmpty(url)) {
				builder.setNegativeButton(R.string.authz_more_button, (dialog, which) -> {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
				});
			}

			builder.setMessage(message)
					.setTitle(R.string.authz_error_title)
					.setPositiveButton(R.string.authz_close_button, null);
			return (builder);
		});

		if (mediaTokenEmitter != null && !mediaTokenEmitter.isDisposed()) {
			// tryOnError returns false instead of throwing when the emitter can no longer take the
			// error.
			boolean isEmitted = mediaTokenEmitter.tryOnError(throwable);
			Logger.i(TAG, "media token error isEmitted - " + isEmitted);
			mediaTokenEmitter = null;
		}
	}

	@Override
	public void selectedProvider(Mvpd mvpd) {
		Logger.d(TAG, "selectedProvider");
		// The temp-pass provider is recorded as an upgradable MVPD and counts as a success. Unlike
		// a real provider, it sends no SSO_AUTH_LOGGED_IN broadcast.
		if (mvpd != null && mvpd.getId().equals(TempPassManager.get().getTempPassMvpdName())) {
			com.dravetec.core.model.amcn.feeds.schema.Mvpd mvpd1 =
					new com.dravetec.core.model.amcn.feeds.schema.Mvpd(TempPassManager.get().getTempPassMvpdName());
			mvpd1.setSubUpgradable(true);
			AdobeHelper.setCurrentMvpd(mvpd1);
			fireAuthFlowResult(true, mvpd);
			fireAuthCheckResult(true, mvpd);

		} else {
			// A null provider means no one is signed in, so both pending flows resolve false with
			// a null MVPD.
			fireAuthFlowResult(mvpd != null, mvpd);
			fireAuthCheckResult(mvpd != null, mvpd);

			if (mvpd != null) {
				Intent intent = new Intent();
				intent.setAction("SSO_AUTH_LOGGED_IN");
				AppClass.get().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Clearing mDialogDelegate means displayProviderDialog relies on startAuthFlow or initTempPass
	 * having set it again.
	 */
	private void fireAuthFlowResult(boolean res, Mvpd mvpd) {
		Logger.d(TAG, "::fireAuthFlowResult");
		if (authFlowEmitter != null && !authFlowEmitter.isDisposed()) {
			authFlowEmitter.onSuccess(new Pair<>(res, mvpd));
			authFlowEmitter = null;
			mDialogDelegate = null;
		}
	}

	private void fireAuthCheckResult(boolean res, Mvpd mvpd) {
		Logger.d(TAG, "::fireAuthCheckResult");
		if (authCheckEmitter != null && !authCheckEmitter.isDisposed()) {
			authCheckEmitter.onSuccess(new Pair<>(res, mvpd));
			authCheckEmitter = null;
		}
	}

	@Override
	public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
		Logger.d(TAG, "displayProviderDialog");
		// The SDK's provider list is not passed on. Only the picker delegate set by startAuthFlow
		// or initTempPass is called.
		mDialogDelegate.showPickerScreen();
	}

	@Override
	public void navigateToUrl(String url) {
		Logger.d(TAG, "::navigateToUrl");
		Intent intent = new Intent();
		intent.setAction("SSO_NAVIGATE_TO_URL");
		intent.putExtra("PROVIDER_URL", url);
		AppClass.get().sendBroadcast(intent);
		Logger.d(TAG, "navigateToUrl");
	}

	@Override
	public void sendTrackingData(Event event, ArrayList<String> data) {
		Logger.d(TAG, "sendTrackingData");
		if (data != null && data.size() > 0) {
			// A tracking event whose first value is "false" fails a running auth flow while the
			// helper reports signed-in. A cause string built from the event is broadcast with it.
			if (Boolean.FALSE.toString().equals(data.get(0)) && mSSOHelper.isSignedIn()) {
				fireAuthFlowResult(false, null);
				Intent intent = new Intent();
				intent.setAction("SSO_AUTH_FAILED");
				intent.putExtra(KEY_EXTRA_ERROR_CAUSE, AdobeUtilsKt.createErrorCauseString(event, data));
				AppClass.get().sendBroadcast(intent);
			}
		}

		// temp pass event
		if (event.getType() == 1) {
			String param = data != null && !data.isEmpty() ? data.get(0) : null;
			if (Boolean.FALSE.toString().equals(param)) {
				// data is non-empty here, because param could only equal "false" if data.get(0)
				// was read.
				String tempPassMvpd = data.size() > 1 ? data.get(1) : null;
				// When the failing MVPD is the temp-pass one, the provider selection is cleared
				// before the failure is reported.
				if (TempPassManager.get().getTempPassMvpdName().equals(tempPassMvpd)) {
					AdobeHelper.getAccessEnabler().setSelectedProvider(null);
				}
				fireTempPass(false);
			} else {
				fireTempPass(true);
			}
		}
	}

	private void fireTempPass(boolean res) {
		Logger.d(TAG, "::fireTempPass");
		// The error message and the sub-upgradable flag are reset only when a temp-pass request is
		// actually waiting.
		if (tempPassEmitter != null && !tempPassEmitter.isDisposed()) {

			mSSOHelper.setErrorMessage("");

			AdobeHelper.setMvpdIsSubUpgradable(false);

			tempPassEmitter.onSuccess(res);
			tempPassEmitter = null;
		}
	}

	@SuppressWarnings("unused")
	public enum UserDataKeys {
		/**
		 * Constant names are sent to the SDK as metadata names and also serve as keys in the
		 * getUserMetadata map, so renaming one changes both.
		 */
		zip, householdID, maxRating, channelID, is_hoh, encryptedZip, typeID, primaryOID, hba_status, allowMirroring
	}

	Single<Map<String, String>> getUserMetadata() {
		Logger.d(TAG, "::getUserMetadata");
		// While a round is still running, later callers subscribe to the same subject and share
		// its results instead of sending new requests.
		if (metadataSubject.hasComplete()) {
			metadataSubject = ReplaySubject.create();
			metadataSubject = metadataSubject.toSerialized();
			requestUserMetaData();
		}
		// The map is only emitted once the subject completes. That happens when every requested
		// key has been answered.
		return metadataSubject.collectInto(new HashMap<>(), (map, pair) -> map.put(pair.first, pair.second));
	}

	private void requestUserMetaData() {
		Logger.d(TAG, "::requestUserMetaData");
		// All names go into the pending set before any request is sent. A fast callback therefore
		// cannot empty the set and complete the subject early.
		for (UserDataKeys userDataKey : UserDataKeys.values())
			requestedMetaDataKeys.add(userDataKey.name());

		for (UserDataKeys userDataKey : UserDataKeys.values()) {
			MetadataKey mdKey = new MetadataKey(3);
			mdKey.addArgument(new SerializableNameValuePair("user_metadata_name", userDataKey.name()));
			AdobeHelper.getAccessEnabler().getMetadata(mdKey);
		}
	}

	@Override
	public void setMetadataStatus(MetadataKey key, MetadataStatus status) {
		Logger.d(TAG, "setMetadataStatus");
		String simpleResult;
		synchronized (requestedMetaDataKeys) {
			// Every callback removes its key name, including TTL and device-ID answers, whose
			// names are not in the set. Removing an absent name does nothing.
			requestedMetaDataKeys.remove(getMetaDataKeyName(key));
		}
		switch (key.getKey()) {
			// authorization TTL
			case 1:
				if (status != null && status.getSimpleResult() != null && (key.getKey() == 1)) {
					if (authZTttlEmitter != null && !authZTttlEmitter.isDisposed()) {
						authZTttlEmitter.onSuccess(status.getSimpleResult());
						authZTttlEmitter = null;
					}
				} else if (authZTttlEmitter != null && !authZTttlEmitter.isDisposed()) {
					authZTttlEmitter.onSuccess("");
					authZTttlEmitter = null;
				}
				break;
			// authentication TTL
			case 0:
				// As in case 1, a missing result answers the caller with "".
				if (status != null && key.getKey() == 0 && status.getSimpleResult() != null) {
					if (authNTtlEmitter != null && !authNTtlEmitter.isDisposed()) {
						authNTtlEmitter.onSuccess(status.getSimpleResult());
						authNTtlEmitter = null;
					}

				} else if (authNTtlEmitter != null && !authNTtlEmitter.isDisposed()) {
					authNTtlEmitter.onSuccess("");
					authNTtlEmitter = null;
				}
				break;
			// device id
			case 2:
				if (status != null) {
					if (status.getUserMetadataResult() != null &&
							status.getUserMetadataResult() instanceof String) {
						// The device ID is stored only when the SDK returns it as a String.
						String id = (String) status.getUserMetadataResult();
						mSSOHelper.setDeviceId(id);
					}
				}
				break;
			// user metadata
			case 3:
				if (status != null) {
					if (key.getArgumentsAsString() != null && status.getUserMetadataResult() != null) {
						// The user ID answer updates the helper but is never pushed into
						// metadataSubject.
						if (key.getArgumentsAsString().contains("userID")) {
							if (status.getUserMetadataResult() instanceof String) {
								String userId = (String) status.getUserMetadataResult();
								mSSOHelper.setUserId(userId);
							}

							mSSOHelper.setErrorMessage("");
						} else {
							simpleResult = null;

							// Encrypted values are decrypted with a SignatureGenerator built from
							// app resources and the size 2048. If decryption throws, the result
							// stays null and this key is left out of the map. It has already been
							// removed from the pending set, so the round can still complete.
							if (status.isEncrypted()) {
								try {
									SignatureGenerator signatureGenerator =
											SignatureGenerator.getInstance(AppClass.get().getResources(), 2048);
									simpleResult = signatureGenerator.decryptCiphertext(status.getUserMetadataResult().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								simpleResult = status.getUserMetadataResult().toString();
							}

							if (simpleResult != null) {
								if (!metadataSubject.hasComplete()) {
									metadataSubject.onNext(new Pair<>(getMetaDataKeyName(key), simpleResult));
								}
							}

						}
					}
				}
				break;
		}

		// Completion is checked after every callback of any kind, so the last outstanding
		// user-metadata answer closes the round.
		if (requestedMetaDataKeys.isEmpty() && !metadataSubject.hasComplete())
			metadataSubject.onComplete();
		// Each metadata callback triggers a selectedProvider callback. That is how checkAuth and
		// startAuthFlow finally get their results.
		AdobeHelper.getAccessEnabler().getSelectedProvider();

	}

	@Override
	public void preauthorizedResources(ArrayList<String> resources) {
		Logger.d(TAG, "preauthorizedResources callback: " + resources);
		if (preauthorizeEmitter != null && !preauthorizeEmitter.isDisposed()) {
			preauthorizeEmitter.onSuccess(resources);
			preauthorizeEmitter = null;
		}
	}

	/**
	 * The SDK call is made when checkAuth is called. The emitter is stored only once someone
	 * subscribes.
	 */
	Single<Pair<Boolean, Mvpd>> checkAuth() {
		Logger.d(TAG, "::checkAuth");
		AdobeHelper.getAccessEnabler().checkAuthentication();
		return Single.create(emitter -> authCheckEmitter = emitter);
	}

	Single<ArrayList<String>> checkPreauthorize(List<String> resources) {
		Logger.d(TAG, "::checkPreauthorize");
		// The list is copied because the SDK call takes an ArrayList. The result comes back
		// through preauthorizedResources.
		AdobeHelper.getAccessEnabler().checkPreauthorizedResources(new ArrayList<>(resources), false);
		mSSOHelper.setErrorMessage("");

		return Single.create(emitter -> preauthorizeEmitter = emitter);
	}

	public Single<Boolean> logout() {
		Logger.d(TAG, "::logout");
		// Resolved by setAuthenticationStatus when it reports one of the logout messages.
		AdobeHelper.getAccessEnabler().logout();
		mSSOHelper.setErrorMessage("");
		return Single.create(emitter -> logoutEmitter = emitter);
	}

	public Completable logoutFromTempPass() {
		Logger.d(TAG, "::logoutFromTempPass");
		mSSOHelper.setErrorMessage("");
		return Completable.create(emitter -> logoutFromTempPassEmitter = emitter)
				.doOnSubscribe(disposable -> {
					// Clearing the provider is deferred until subscription. Completion comes from
					// the next unauthenticated status callback.
					AdobeHelper.getAccessEnabler().setSelectedProvider(null);
				});
	}

	Single<Pair<Boolean, Mvpd>> startAuthFlow(ProviderPickerDelegate dialogDelegate) {
		Logger.d(TAG, "::startAuthFlow");
		mDialogDelegate = dialogDelegate;

		mSSOHelper.setErrorMessage("");
		// The upper-cased channel name is used as the resource. The result arrives through
		// selectedProvider, or through sendTrackingData on failure.
		AdobeHelper.getAccessEnabler().getAuthorization(AppClass.getChannelConfiguration().getChannel().getName().toUpperCase());
		return Single.create(emitter -> authFlowEmitter = emitter);
	}

	Completable selectProvider(String selectedProvider) {
		Logger.d(TAG, "::selectProvider");
		return Completable.create(emitter -> selectProviderEmitter = emitter)
				.doOnSubscribe(disposable -> {
					// Deferred until subscription. The Completable finishes only on the "Provider
					// not Selected Error" status.
					AdobeHelper.getAccessEnabler().setSelectedProvider(selectedProvider);
				});
	}

	Observable<String> getMediaTokenObservable(String resourceId) {
		Logger.d(TAG, "::getMediaTokenObservable");
		// Resolved by setToken with the token, or by tokenRequestFailed with an AmcThrowable.
		AdobeHelper.getAccessEnabler().checkAuthorization(resourceId);
		mSSOHelper.setErrorMessage("");
		return Observable.create(emitter -> mediaTokenEmitter = emitter);
	}

	public Single<Boolean> initTempPass(ProviderPickerDelegate dialogDelegate) {
		Logger.d(TAG, "::initTempPass");
		mSSOHelper.setErrorMessage("");
		mDialogDelegate = dialogDelegate;
		return Single.create(emitter -> {
			// Unlike startAuthFlow, the SDK request runs inside create, so each subscription sends
			// its own request. The result arrives through sendTrackingData type 1 events, or false
			// on an unauthenticated status.
			AdobeHelper.getAccessEnabler().getAuthorization(AppClass.getChannelConfiguration().getChannel().getName().toUpperCase());
			tempPassEmitter = emitter;
		});
	}

	public Single<String> getAuthZTTL() {
		Logger.d(TAG, "::getAuthZTTL");
		return Single.create(emitter -> {
            // Metadata key 1 is answered in setMetadataStatus case 1, with the upper-cased channel
            // name as resource_id.
            MetadataKey authZTTTLKey = new MetadataKey(1);
            authZTTTLKey.addArgument(new SerializableNameValuePair("resource_id", AppClass.getChannelConfiguration().getChannel().getName().toUpperCase()));
            AdobeHelper.getAccessEnabler().getMetadata(authZTTTLKey);
            authZTttlEmitter = emitter;
        });
	}

	public Single<String> getAuthNTTL() {
		Logger.d(TAG, "::getAuthNTTL");
		return Single.create(emitter -> {
			// Key 0 takes no arguments and is answered in setMetadataStatus case 0.
			AdobeHelper.getAccessEnabler().getMetadata(new MetadataKey(0));
            authNTtlEmitter = emitter;
		});
	}

	private static String getMetaDataKeyName(MetadataKey metaDataKey) {
		Logger.d(TAG, "::getMetaDataKeyName");
		if (metaDataKey != null && metaDataKey.getArgumentsAsString() != null) {
			// Strips the user_metadata_name= text so the result can match the names stored by
			// requestUserMetaData. A null key or null argument string gives "".
			return metaDataKey.getArgumentsAsString().replace("user_metadata_name=", "");
		} else {
			return "";
		}
	}

    /**
     * Host-side sink for status produced by the callbacks. It must be set through setSSOHelper
     * before any method here runs, since almost every path calls it.
     */
    public interface SSOHelper {

		void setErrorMessage(String message);

		void setDeviceId(String id);

		void setUserId(String userId);

		boolean isSignedIn();
	}

	public String getAdobeSdkVersion() {
		Logger.d(TAG, "::getAdobeSdkVersion");
		return AccessEnabler.getVersion();
	}
}
