package com.briridor.virtuososdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.briridor.VirtuosoSDK;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.Serialization;

import java.io.Serializable;

/**
 * A collection of commonly used constant values and utilities. 
 * <P>
 * You are not allowed to instantiate this class, it is only provided as a collection of static methods and values for convenience.
 *  
 */
public final class Common 
{
	
	/**
	 * Holds constants and static helpers only, so it cannot be instantiated.
	 */
	private Common()	{
		// do nothing
	}
	
	/** Indicates an undefined value */
	public static final int UNDEFINED = -1;
	
	/**
	 * The intent used to start the SDK service
	 */
	public static final String START_VIRTUOSO_SERVICE = "virtuososdk.intent.action.START_VIRTUOSO_SERVICE_" + VirtuosoSDK.FULL_VERSION;
	
	/**
	 * The intent used to start configuration for logging
	 */
	public static final String CONFIGURE_VIRTUOSO_SERVICE_LOGGING = "virtuoso.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING";
	
	/**
	 * The extra name for the value which determines the logging level in the Virtuoso service
	 */
	public static final String EXTRA_VIRTUOSO_SERVICE_LOGLEVEL = "loglevel";
	
	/**
	 * The extra name for the value which determines if the logging in the Virtuoso service should be logged to a file
	 */
	public static final String EXTRA_VIRTUOSO_SERVICE_LOGTOFILE = "filelog";
	
	/**
	 * The key which is used to send a Firebase remote message as part of service starting intents
	 * @see com.google.firebase.messaging.RemoteMessage
	 */
	public static final String EXTRA_FIREBASE_REMOTE_MESSAGE = "remoteMessage";
	
    /**
     * The identifier package name used for packages that are also clients of the SDK.  
     * Assets resulting from queue requests by this package name will be shared between those apps. Use
     * with care.
     */
	public static final String CLIENT_PACKAGE = "com.briridor.virtuososdk.client.pckg";
	
	/**
	 * Used as a suffix to identify an intent filter to be used to manage subscriptions.
	 * <p>
	 * If present in the core app, an activity with this string prepended by the application package would be launched
	 * as the result of a subscription method called on the SDK.
	 */
	public static final String MANAGE_SUBSCRIPTIONS = ".MANAGE_SUBSCRIPTIONS";
	
	/**
	 * Used internally to test if a setting value has been set
	 * @hide
	 */
	public static final int SETTING_NOT_SET = -1000;
	
	/**
	 * The identifier of the notification shown while the service runs in the foreground.
	 */
	public static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 101;
	
	/**
	 * The default time (60 seconds) we wait for an HTTP connection to be established.
	 */
	public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 60000;
	
	/**
	 * The default time (30 seconds) we wait from establishing an HTTP connection to receiving
	 * data
	 */
	public static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 30000;
	
	/**
	 * Verifies the license stored for the given authority.
	 * @param context The calling context.
	 * @param authority The authority used to look up the backplane settings and registry.
	 * @return the resulting license state
	 */
	public static LicenseError verifyLicense(Context context, String authority)
	{
		// Every call builds a new LicenseVerifier, so the result reflects the stored license at
		// the time of the call.
		return checkLicense(context, authority);
	}
	
	private static LicenseError checkLicense(Context context, String authority)
	{
		// Both the backplane settings and the registry are looked up by the same authority, so one
		// authority value must serve both the settings and the content resolver.
		return new CommonUtil.LicenseVerifier(BackplaneSettings.getInstance(context, authority),
				RegistryInstance.getInstance(context.getContentResolver(), authority)).verify().getLicenseState();
	}
	
	/**
	 * Convenience class with values for authentication status
	 *
	 */
    public final static class AuthenticationStatus	{
    	/**
    	 * Holds constants only, so it cannot be instantiated.
    	 */
    	private AuthenticationStatus()	{
    		
    	}
    	
    	/** Device is not authenticated */
    	public static final int NOT_AUTHENTICATED = 0;
    	/** Device is authenticated */
    	public static final int AUTHENTICATED = 1;
    	/** Device has an expired authentication */
    	public static final int AUTHENTICATION_EXPIRED = 2;
    	/** The license verifier has detected that the signed license attached to the application is invalid. */
    	public static final int INVALID_LICENSE = 3;
    }
    
	/**
     * Wrapper used to notify whether or not the license has been accepted
     *
     */
    public static final class LicenseError	{

    	/**
    	 * No error, license is okay.
    	 */
    	public static final int LICENSE_OKAY = 0;
    	/**
    	 * License is invalid.
    	 */
    	public static final int LICENSE_VERIFY_SIG = 1;
    	/**
    	 * License is invalid.
    	 */
    	public static final int LICENSE_VERIFY_SIG_EX = 2;
    	/**
    	 * License data needed to validate is missing.
    	 */
    	public static final int LICENSE_VERIFY_SIG_NO_KEYS = 3;
    	/**
    	 * License data is missing
    	 */
    	public static final int LICENSE_NO_LICENSE = 4;
    	/**
    	 * License data is invalid
    	 */
    	public static final int LICENSE_INVALID_OBJ = 5;
    	/**
    	 * License is earlier than SDK version
    	 */
    	public static final int LICENSE_FAIL_SDK = 6;
    	/**
    	 * License is expired by date
    	 */
    	public static final int LICENSE_FAIL_DATE = 7;
    	/**
    	 * License is expired by day counter
    	 */
    	public static final int LICENSE_FAIL_DAY = 8;
    	/**
    	 * License is expired by day counter and tamper detection
    	 */
    	public static final int LICENSE_FAIL_DAY_TAMPER = 9;
    	/**
    	 * License is expired as the current time could not be
    	 * verified as referenced from a trusted source.
    	 */
    	public static final int LICENSE_FAIL_NON_TRUSTED_TIME = 10;
    	
    	/**
    	 * Not a code describeError() maps. It falls to the default branch and reads "UNDEFINED".
    	 */
    	public static final int UNDEFINED = -1;
    	
        /**
         * Starts as LICENSE_OKAY until setError copies a verifier result in.
         */
        private int error = LICENSE_OKAY;
        
        /**
         * Returns this so that calls can be chained.
         */
        public LicenseError setError(CommonUtil.LicenseValues values)
        {
        	error = values.getError();
        	return this;
        }
        
    	public int getError()
    	{
    		return error;
    	}
    	
    	@Override
    	public String toString()
    	{
    		// Example: error 7 gives "LicenseError7 : [LICENSE_FAIL_DATE]".
    		return "LicenseError" + error + " : [" + describeError() + "]";
    	}
    	
    	public String toErrorString()
    	{
    		return describeError();
    	}
    	
    	private String describeError()
    	{
    		switch (error)
    		{
    		case LICENSE_OKAY:
    			return "LICENSE_OKAY";
			case LICENSE_FAIL_DATE:
				return "LICENSE_FAIL_DATE";
			case LICENSE_FAIL_DAY:
				return "LICENSE_FAIL_DAY";
			case LICENSE_FAIL_DAY_TAMPER:
				return "LICENSE_FAIL_DAY_TAMPER";
			case LICENSE_FAIL_NON_TRUSTED_TIME:
				return "LICENSE_FAIL_NON_TRUSTED_TIME";
			case LICENSE_FAIL_SDK:
				return "LICENSE_FAIL_SDK";
			case LICENSE_INVALID_OBJ:
				return "LICENSE_INVALID_OBJ";
			case LICENSE_NO_LICENSE:
				return "LICENSE_NO_LICENSE";
			case LICENSE_VERIFY_SIG:
				return "LICENSE_VERIFY_SIG";
			case LICENSE_VERIFY_SIG_EX:
				return "LICENSE_VERIFY_SIG_EX";
			case LICENSE_VERIFY_SIG_NO_KEYS:
				return "LICENSE_VERIFY_SIG_NO_KEYS";
			// Any code not listed, including UNDEFINED (-1), maps here.
			default:
				return "UNDEFINED";	
    		}
    	}
    }
    
    /**
	 * Provides convenience values for push registration services.
	 *
	 */
	public final static class PushService	{    	
	    /**
	     * Indicates no PUSH service, or the setting from the server hasn't been read yet.
	     */
	    public static final int NO_PUSH = 0;
	    
	    /**
	     * ADM push notifications support.
	     */
	    public static final int ADM_PUSH = 1;
	    
	    /**
	     * Firebase push notifications support.
	     */
	    public static final int FCM_PUSH = 2;
	    
	    private PushService()	{
	    	
	    }
	   
	}
	
	/**
	 * Provides convenience values for ADM push service status.
	 */
	public final static class AdmPushServiceAvailability
	{		
	    /**
	     * Value returned if ADM push notifications are available on the platform.
	     */
	    public static final int OK = 0;
	    
	    /**
	     * Value returned for push notifications not available on the platform.
	     */
	    public static final int NOT_SUPPORTED = -1;
	    
	    private AdmPushServiceAvailability()	{
	    	
	    }
	   
	}
	
	/**
	 * The asset identifier type for operations involving identifiers.
	 *
	 */
	public final static class AssetIdentifierType	{
		/**
		 * The identifier of the asset
		 */
		public final static int IDENTIFIER = 0;
		
		/** 
		 * The identifier of the asset is based on filename identifier for queue items
		 */
		public final static int FILE_IDENTIFIER = 1;
		
		/** 
		 * The identifier of a segmented asset
		 */
		public final static int SEGMENTED_ASSET_IDENTIFIER = 4;
    
    	private AssetIdentifierType()	{
    		
    	}
	}
	
	public final static class AssetStatus {
		
		private AssetStatus()
		{
			// static constructor
		}
		
		/**
		 * The asset is not queued for download.
		 */
		public static final int DOWNLOAD_NOT_PENDING = 0;
		
		/**
		 * The asset is queued for download.
		 */
		public static final int DOWNLOAD_PENDING = 1;
		
		/**
		 * Asset or Segments are currently or partially downloaded.
		 */
		public static final int DOWNLOADING = 2;
		
		/**
		 * The asset failed to download because of a network error.
		 */
		public static final int DOWNLOAD_NETWORK_ERROR = 3;
		
		/**
		 * The asset failed to download and it was a reachability error.
		 */
		public static final int DOWNLOAD_REACHABILITY_ERROR = 4;
		
		/**
		 * Unable to copy downloaded file.
		 */
		public static final int DOWNLOAD_FILE_COPY_ERROR = 5;
		
		/**
		 * The file has an incorrect mime type and has not been allowed.
		 */
		public static final int DOWNLOAD_FILE_MIME_MISMATCH = 6;
		
		/**
		 * The file has an incorrect file size and so download has stopped.
		 */
		public static final int DOWNLOAD_FILE_SIZE_MISMATCH = 7;
		
		/**
		 * Asset download is complete
		 */
		public static final int DOWNLOAD_COMPLETE = 10;
		
		/**
		 * Asset has expired
		 */
		public static final int EXPIRED = 11;
		
		/**
		 * Downloads are not being permitted for this asset due to breaching
		 * the limit set for maximum device downloads.
		 * MPD
		 */
		public static final int DOWNLOAD_DENIED_MAX_DEVICE_DOWNLOADS = 12;
		
		/**
		 * Downloads are not being permitted for this asset because the account
		 * on the backplane has denied permission.
		 * MDA
		 */
		public static final int DOWNLOAD_DENIED_ACCOUNT = 13;
		
		/**
		 * Downloads are not being permitted for this asset because current backplane 
		 * settings indicate no downloads for the asset are permitted 
		 * MAD
		 */
		public static final int DOWNLOAD_DENIED_ASSET = 14;
		
		/**
		 * Downloads are not being permitted as at least one associated asset is waiting on permission from
		 * a backplane resource.
		 * @see com.briridor.virtuososdk.Common.Notifications.DownloadStopReason#BLOCKED_AWAITING_PERMISSION
		 */
		public static final int DOWNLOAD_BLOCKED_AWAITING_PERMISSION = 15;
		
		/**
		 * Downloads are being denied per the external policy
		 */
		public static final int DOWNLOAD_DENIED_EXTERNAL_POLICY = 16;
		
		/**
		 * Downloads are not being permitted as at least one associated asset has breached
		 * the limit set for maximum copies of an asset
		 * 
		 * MCPA
		 */
		public static final int DOWNLOAD_DENIED_COPIES = 17;
		
		/**
		 * Downloads are not being permitted as at least one associated asset has been
		 * blocked from downloading because of an external download lock
		 * 
		 */
		public static final int DOWNLOAD_EXTERNAL_LOCK = 18;
		
		/**
		 * Provided to allow the conversion of an asset status interface value, which is returned
		 * as an integer, to its corresponding string value name
		 * @param status The asset status value
		 * @return The string representation of the status, or "unknown" if the status is not listed
		 */
		public static String AssetStatusToString(int status)
		{
			// Only the listed codes get a name. DOWNLOAD_DENIED_EXTERNAL_POLICY (16) and
			// DOWNLOAD_EXTERNAL_LOCK (18) fall to "unknown".
			switch (status)
			{
			case DOWNLOAD_NOT_PENDING:
				return "DOWNLOAD_NOT_PENDING";
			case DOWNLOAD_PENDING:
				return "DOWNLOAD_PENDING";
			case DOWNLOADING:
				return "DOWNLOADING";
			case DOWNLOAD_NETWORK_ERROR:
				return "DOWNLOAD_NETWORK_ERROR";
			case DOWNLOAD_REACHABILITY_ERROR:
				return "DOWNLOAD_REACHABILITY_ERROR";
			case DOWNLOAD_FILE_COPY_ERROR:
				return "DOWNLOAD_FILE_COPY_ERROR";
			case DOWNLOAD_FILE_MIME_MISMATCH:
				return "DOWNLOAD_FILE_MIME_MISMATCH";
			case DOWNLOAD_FILE_SIZE_MISMATCH:
				return "DOWNLOAD_FILE_SIZE_MISMATCH";
			case DOWNLOAD_COMPLETE:
				return "DOWNLOAD_COMPLETE";
			case EXPIRED:
				return "EXPIRED";
			case DOWNLOAD_DENIED_MAX_DEVICE_DOWNLOADS:
				// The denied states use short labels rather than their constant names.
				return "DENIED :MPD";
			case DOWNLOAD_DENIED_ACCOUNT:
				return "DENIED : MDA";
			case DOWNLOAD_DENIED_ASSET:
				return "DENIED : MAD";
			case DOWNLOAD_BLOCKED_AWAITING_PERMISSION:
				return "DOWNLOAD_BLOCKED_AWAITING_PERMISSION";
			case DOWNLOAD_DENIED_COPIES:
				return "DENIED : COPIES";
			default:
				return "unknown";		
			}			
		}
	}
	
	/** Notification intent names and extras sent from the SDK */
	public final static class Notifications
	{
	    /**
	     * Base name for event tracking intent filter actions.
	     */
	    public static final String NOTIFICATION_EVENT_TAG = ".EVENT";
		/**
		 * The intent filter suffix for proxy port updates
		 */
		public static final String INTENT_PROXY_UPDATE = ".PROXY_PORT_UPDATE";
		
		/**
		 * The intent filter suffix for a download start notification
		 */
		public static final String INTENT_NOTIFICATION_DOWNLOAD_START = ".NOTIFICATION_DOWNLOAD_START";
		
		/**
		 * The intent filter suffix for a download complete notification
		 */
		public static final String INTENT_NOTIFICATION_DOWNLOAD_COMPLETE = ".NOTIFICATION_DOWNLOAD_COMPLETE";

		/**
		 * The intent filter suffix for a manifest parse failure notification
		 */
		public static final String INTENT_NOTIFICATION_MANIFEST_PARSE_FAILED = ".NOTIFICATION_MANIFEST_PARSE_FAILED";
		
		/**
		 * The intent filter suffix for a downloads paused notification
		 */
		public static final String INTENT_NOTIFICATION_DOWNLOADS_PAUSED = ".NOTIFICATION_DOWNLOADS_PAUSED";
		
		/**
		 * The intent filter suffix for a download stopped notification
		 */
		public final static String INTENT_NOTIFICATION_DOWNLOAD_STOPPED = ".NOTIFICATION_DOWNLOAD_STOPPED";
		
		/**
		 * The intent filter suffix for a download update notification
		 */
		public final static String INTENT_NOTIFICATION_DOWNLOAD_UPDATE = ".NOTIFICATION_DOWNLOAD_UPDATE";
		
		/** This notification key is used to indicate the file of the notification **/
		public final static String EXTRA_NOTIFICATION_FILE = "notification_file";
		
		/** This notification key is used to indicate the number of files currently queued for download **/
		public final static String EXTRA_NOTIFICATION_NUM_QUEUED = "notification_num_queued_files";
		

	    /** This notification key is used to indicate the reason that the download has stopped **/
	    public final static String EXTRA_NOTIFICATION_DOWNLOAD_STOP_REASON = "notification_download_stop_reason";
	        
	    /** This notification key is used to indicate the state of the download engine for this update **/
	    public final static String EXTRA_NOTIFICATION_ENGINE_STATUS = "notification_engine_status";    


	    /**
	     * Reasons a download has stopped, sent with {@link #EXTRA_NOTIFICATION_DOWNLOAD_STOP_REASON}.
	     */
	    public final static class DownloadStopReason
	    {
	        /** Use cellular is forbidden */
	        public final static int BLOCKED_CELL = 1;
	        /** Download paused */
	        public final static int BLOCKED_PAUSED = 2;
	        /** Battery threshold */
	        public final static int BLOCKED_BATTERY = 3;
	        /** Not enough head room */
	        public final static int BLOCKED_HEADROOM = 4;
	        /** Insufficient storage */
	        public final static int BLOCKED_STORAGE = 5;
	        /** HTTP error */
	        public final static int BLOCKED_ERROR_HTTP = 6;
	        /** Network not reachable */
	        public final static int BLOCKED_NETWORK = 7;
	        /** Authentication failure */
	        public final static int BLOCKED_AUTHENTICATION = 18;
	        /** File verification error */
	        public final static int ERROR_FILE = 8;
	        /** File verification error */
	        public final static int ERROR_FILE_MIME_TYPE = 9;
	        /** File verification error */
	        public final static int ERROR_FILE_EXPECTED_SIZE = 10;
			/** Max errors reached */
			public final static int ERRORS_MAXED = 12;
	        /** An asset on the manifest expired */
	        public final static int ERROR_EXPIRED = 13;
			/** An unspecified error **/
			public final static int ERROR_UNKNOWN = 14;
			/** Download priority has changed **/
			public final static int PRIORITY_CHANGE = 15;
	        /** The file has been removed. */
	        public final static int FILE_REMOVED = 16;
	        /** The file has expired. */
	        public final static int FILE_EXPIRED = 17;
	        /** Download denied by the maximum device downloads limit. */
	        public final static int DENIED_MAX_DEVICE_DOWNLOADS = 19;
	        /** Download denied for the account. */
	        public final static int ERROR_DOWNLOAD_DENIED_ACCOUNT = 20;
	        /** Download denied for the asset. */
	        public final static int ERROR_DOWNLOAD_DENIED_ASSETS = 21;
	        /** Download is awaiting permission for this operation. */
	        public final static int BLOCKED_AWAITING_PERMISSION = 22;
	        /** Download has been denied by an external policy. */
	        public final static int DENIED_EXTERNAL_POLICY = 23;
			/** Download denied by the maximum copies of the asset. */
			public final static int BLOCKED_DOWNLOAD_DENIED_COPIES = 24;
			/** Download is blocked by external simultaneous downloads. */
			public final static int BLOCKED_EXTERNAL_SIMULTANEOUS_DOWNLOADS = 27;
			/** No error condition. */
			public final static int NO_ERROR = 0;

			/**
			 * Holds constants only, so it cannot be instantiated.
			 */
			private DownloadStopReason()
	        {
	        }
	    }

	    /**
	     * Action suffixes for the events below. Each one is appended to a base name, in the same
	     * way as the other suffixes in this class.
	     */
	    public static final String INTENT_EVENT_RESET              = ".EVENT_RESET";
	    public static final String INTENT_EVENT_SYNC_WITH_SERVER   = ".EVENT_SYNC_WITH_SERVER";
	    public static final String INTENT_EVENT_QUEUE_FOR_DOWNLOAD = ".EVENT_QUEUE_FOR_DOWNLOAD";
	    public static final String INTENT_EVENT_ASSET_DELETED      = ".EVENT_ASSET_DELETED";
	    public static final String INTENT_EVENT_ASSET_REMOVED_FROM_QUEUE      = ".EVENT_ASSET_REMOVED_FROM_QUEUE";
	    public static final String INTENT_EVENT_ASSET_EXPIRE       = ".EVENT_ASSET_EXPIRE";
	    public static final String INTENT_EVENT_APP_LAUNCH         = ".EVENT_APP_LAUNCH";
	    public static final String INTENT_EVENT_DOWNLOAD_START     = ".EVENT_DOWNLOAD_START";
	    public static final String INTENT_EVENT_DOWNLOAD_COMPLETE  = ".EVENT_DOWNLOAD_COMPLETE";
	    public static final String INTENT_EVENT_DOWNLOAD_ERROR     = ".EVENT_DOWNLOAD_ERROR";
		/**
		 * Pairs with Events.EVENT_MAX_ERRORS_RESET, whose string value is "max_error_reset".
		 */
		public static final String INTENT_EVENT_MAX_ERRORS_RESET    = ".EVENT_MAX_ERRORS_RESET";
		public static final String INTENT_EVENT_PLAY_START         = ".EVENT_PLAY_START";
	    public static final String INTENT_EVENT_PLAY_STOP          = ".EVENT_PLAY_STOP";

		public static final String INTENT_EVENT_STREAM_PLAY_START  = ".EVENT_STREAM_PLAY_START";
		public static final String INTENT_EVENT_STREAM_PLAY_STOP   = ".EVENT_STREAM_PLAY_STOP";
	    public static final String INTENT_EVENT_PLAYBACK_INITIATED = ".EVENT_PLAYBACK_INITIATED";
	    
	    /**
	     * The subscription event suffixes.
	     */
	    public static final String INTENT_EVENT_SUBSCRIBE = ".EVENT_SUBSCRIBE";
	    public static final String INTENT_EVENT_UNSUBSCRIBE = ".EVENT_UNSUBSCRIBE";

		/**
		 * Pairs with Events.EVENT_DOWNLOAD_LIMIT_REACHED, which cannot be disabled.
		 */
		public static final String INTENT_EVENT_DOWNLOAD_LIMIT_REACHED = ".EVENT_DOWNLOAD_LIMIT_REACHED";
	    

	    /**
		 * This notification key is used to indicate the event that occurred
		 */
	    public static final String EXTRA_NOTIFICATION_EVENT = "notification_event";

	    private Notifications()
	    {
	    }
	}

    /** Engine status values */
    public final static class EngineStatus
    {		  				
        /** Downloads are in progress */
        public final static int DOWNLOADING = 0;
        /** Downloads are idle */
        public final static int IDLE = 1;
        /** Downloads are paused */
        public final static int PAUSED = 2;
        /** Downloads are disabled */
        public final static int DISABLED = 3;
        /** Downloads are blocked */
        public final static int BLOCKED = 4;
        /** Downloads are in an error state */
        public final static int ERROR = 5;
		/** Downloads are stopped by an authentication failure */
		public final static int AUTH_FAILURE = 6;

		/**
		 * Holds constants only, so it cannot be instantiated.
		 */
		private EngineStatus()
        {
        }
    }

	/** Events available in the Events API
	 * 
	 * The enabled state of each event is kept in shared preferences and can be changed with
	 * {@link #enableAllEvents(Context, boolean)} or {@link #enableEvent(Context, String, boolean)}.
	 * The following events cannot be disabled using {@link #enableEvent(Context, String, boolean)} :
	 * <pre>
	 * 			{@link #EVENT_RESET},
	 * 			{@link #EVENT_DOWNLOAD_START},
	 * 			{@link #EVENT_DOWNLOAD_COMPLETE},
	 * 			{@link #EVENT_DOWNLOAD_ERROR},
	 * 			{@link #EVENT_PLAY_START},
	 * 			{@link #EVENT_PLAY_STOP},
	 * 			{@link #EVENT_QUEUE_FOR_DOWNLOAD},
	 * 			{@link #EVENT_DOWNLOAD_LIMIT_REACHED},
	 * 			{@link #EVENT_PLAYBACK_INITIATED}
	 * </pre>
	 *
	 */
	public final static class Events
	{
		/**
		 * Strings used as reference to the corresponding event in a {@link com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent IVirtuosoEvent}.
		 */
		public final static String EVENT_APP_LAUNCH = "app_launch";
		/**
		 * These strings form part of the stored preference keys. Renaming one orphans its saved
		 * enabled state and registers a fresh default under the new key.
		 */
		public final static String EVENT_ASSET_DELETED = "asset_delete";
		public final static String EVENT_ASSET_EXPIRE = "asset_expire";
		public final static String EVENT_ASSET_REMOVED_FROM_QUEUE = "asset_removed_from_queue";
		public final static String EVENT_SYNC_WITH_SERVER = "sync_with_server";
	    public final static String EVENT_SUBSCRIBE = "subscribe"; 
	    public final static String EVENT_UNSUBSCRIBE = "unsubscribe"; 

		/**
		 * The events from here down to EVENT_QUEUE_FOR_DOWNLOAD are mostly mandatory.
		 * EVENT_MAX_ERRORS_RESET is the exception and can be disabled.
		 */
		public final static String EVENT_RESET = "reset";
		public final static String EVENT_DOWNLOAD_START = "download_start";
		public final static String EVENT_DOWNLOAD_COMPLETE = "download_complete";
		public final static String EVENT_DOWNLOAD_ERROR = "download_error";
		public final static String EVENT_MAX_ERRORS_RESET = "max_error_reset";
		public final static String EVENT_PLAY_START = "play_start";
		public final static String EVENT_PLAY_STOP = "play_stop";
		public final static String EVENT_PLAYBACK_INITIATED = "playback_initiated";
		public final static String EVENT_DOWNLOAD_LIMIT_REACHED = "download_limit_reached";
		public final static String EVENT_QUEUE_FOR_DOWNLOAD = "queue_for_download";

		/**
		 * Preferences holding the enabled state of each event.
		 */
		private static SharedPreferences sEventPreferences;

	    static
	    {    
			// Called with null so that class loading only succeeds in opening the preferences when
			// an application context is already available. If none is, the public methods below
			// retry with the context their caller passes in.
			initPreferences(null);
	    }
	    
	    private Events()
	    {
	    	// static constructor
	    }
	    
	    /**
	     * Convenience method to enable or disable all events that can be disabled
	     * @param context The calling context.
	     * @param bEnable true = events are tracked, false = events are not tracked
	     */
	    public static void enableAllEvents(Context context, boolean bEnable)
	    {
	    	// Must run before sEventPreferences is used below. If no context can be found from the
	    	// argument or the application, the null check that follows returns early, so the
	    	// editor is never reached with a null field.
	    	initPreferences(context);
	    	context = context == null ? CommonUtil.getApplicationContext() : context; 
	    	if(context == null)
	    		return;

	    	// Only the events that may be disabled take bEnable. The mandatory ones, such as reset
	    	// and download start, keep their registered defaults. EVENT_DOWNLOAD_ERROR,
	    	// EVENT_DOWNLOAD_LIMIT_REACHED and EVENT_PLAYBACK_INITIATED are always written as enabled.
	    	SharedPreferences.Editor editor = sEventPreferences.edit();
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_APP_LAUNCH,                   bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_ASSET_REMOVED_FROM_QUEUE,     bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_ASSET_DELETED,                 bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_ASSET_EXPIRE,                  bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_SYNC_WITH_SERVER,              bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_SUBSCRIBE,                     bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_UNSUBSCRIBE,                   bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_DOWNLOAD_ERROR,                true);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_MAX_ERRORS_RESET,              bEnable);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_DOWNLOAD_LIMIT_REACHED,        true);
			editor.putBoolean("com.briridor.virtuososdk.events." + EVENT_PLAYBACK_INITIATED,            true);
	    	// commit() writes synchronously, so a read straight after this call sees the new
	    	// values.
	    	editor.commit();
	    }
	    
	    /**
	     * Individually enable / disable an event to be tracked by the SDK.
	     * @param context The calling context.
	     * @param event The event to modify in the SDK. 
	     * @param bEnable true == enable, false == disable
	     * @return the enabled state of the event after the call
	     */
	    public static boolean enableEvent(Context context, String event, boolean bEnable)
	    {
	    	initPreferences(context);
	    	context = context == null ? CommonUtil.getApplicationContext() : context; 
	    	if(context == null)
	    		return false;
	    	
	    	// A key exists only for events that initPreferences has registered a default for, so a
	    	// custom or misspelled event name is rejected here rather than silently stored.
	    	if (!sEventPreferences.contains("com.briridor.virtuososdk.events." + event))
	    	{
	    		throw new IllegalArgumentException("The event you tried to enable is not a virtuoso SDK event.");
	    	}
	    	
	    	// These events cannot be turned off.
	    	if (EVENT_RESET.equals(event) || EVENT_DOWNLOAD_START.equals(event) || EVENT_DOWNLOAD_COMPLETE.equals(event) ||
	    		EVENT_DOWNLOAD_ERROR.equals(event) || EVENT_PLAY_START.equals(event) || EVENT_PLAY_STOP.equals(event) ||
	    		EVENT_QUEUE_FOR_DOWNLOAD.equals(event) || EVENT_DOWNLOAD_LIMIT_REACHED.equals(event) || EVENT_PLAYBACK_INITIATED.equals(event))
	    	{
	    		// The fallback of true only applies if the key vanished between the contains()
	    		// check and this read.
	    		return sEventPreferences.getBoolean("com.briridor.virtuososdk.events." + event, true);
	    	}
	    	
	    	SharedPreferences.Editor editor = sEventPreferences.edit();
	    	editor.putBoolean("com.briridor.virtuososdk.events." + event, bEnable);
	    	editor.commit();
	    	
	    	return bEnable;
	    }
	    
	    /**
	     * Query whether a particular event is currently enabled
	     * @param context The calling context
	     * @param event The event to check
	     * @return boolean true if the event would actually be tracked
	     */
	    public static boolean isEventEnabled(Context context, String event)
	    {
	    	initPreferences(context);
	    	context = context == null ? CommonUtil.getApplicationContext() : context; 
	    	if(context == null)
	    		return false;
	    	
	    	// Unlike enableEvent, this also throws for unregistered names, so addAppLaunchEvent
	    	// relies on EVENT_APP_LAUNCH having been registered by initPreferences.
	    	if (!sEventPreferences.contains("com.briridor.virtuososdk.events." + event))
	    	{
	    		throw new IllegalArgumentException("The event [" + event +"] you tried to enable is not a virtuoso SDK event.");
	    	}
	    	
	    	// The result reflects either the stored user choice or the default written by
	    	// registerEventDefault.
	    	return sEventPreferences.getBoolean("com.briridor.virtuososdk.events." + event, true);
	    }
	    
		/**
		 * Add an App Launch event to the events, if that event is enabled.
		 * <p>* see {@link #EVENT_APP_LAUNCH EVENT_APP_LAUNCH}
		 * @param context The calling context.
		 * @return true if the event was recorded
		 */
		public static boolean addAppLaunchEvent(Context context)
		{
			// The enabled check is done only for app launch. The play and custom add methods below
			// save without consulting the preferences.
			initPreferences(context);
	    	if (!isEventEnabled(context, EVENT_APP_LAUNCH))
	    	{
	    		return false;
	    	}
			return appLaunchEvent().save(context);
		}

	    /**
	     * Add a Play Start event to the events.
	     * <p>
	     * Use this method to track when your app starts to play back a stored off-line file.
	     * @param context The calling context.
	     * @param itemId The item ID for the item to be entered.  This has to match the ItemID used in the Play Start
	     * and Stop events.
	     * @param balId the BAL ID string, or null.
	     */
		public static boolean addPlayStartEvent(Context context, String itemId, String balId)
		{
			// Makes sure the event defaults exist before saving, although this event is not gated
			// on its enabled flag.
			initPreferences(context);
			return playStartEvent(itemId, balId).save(context);
		}
	    
	    /**
	     * Add a Play Stop event to the events.
	     * <p>
	     * Use this method to track when your app stops playing an off-line file.
	     * @param context The calling context.
	     * @param itemId The item ID that was passed as part of the Play Start event.
	     * @param balId the BAL ID passed to the played item or null if it was not specified.
	     * @param timePos from the Play Stop event
	     */
		public static boolean addPlayStopEvent(Context context, String itemId, String balId, long timePos)
		{
	    	initPreferences(context);
			return playStopEvent(itemId, balId, timePos).save(context);
		}

		/**
		 * Log a custom event with a long value to the events.
		 * @param context The calling context.
		 * @param eventType The event type that represents the type of event you wish to log.
		 * @param balId the BAL ID passed to the played item.
		 * @param data a custom long value that can be added.
		 */
		public static boolean addCustomEvent(Context context, String eventType, String balId, long data)
		{
			initPreferences(context);
			return customEventWithLong(eventType, balId, data).save(context);
		}

		/**
		 * Log a custom event with a string value to the events.
		 * @param context The calling context.
		 * @param eventType The event type that represents the type of event you wish to log.
		 * @param balId the BAL ID passed to the played item.
		 * @param data a custom string value that can be added.
		 */
		public static boolean addCustomEvent(Context context, String eventType, String balId, String data)
		{
			initPreferences(context);
			return customEvent(eventType, balId, data).save(context);
		}
			    
	    /**
	     * Runs at most once per process: after sEventPreferences is set, later calls return at
	     * once. When neither the argument nor CommonUtil.getApplicationContext() gives a context,
	     * the field stays null and the next call tries again.
	     */
	    private static synchronized void initPreferences(Context context) 
	    {
			if (sEventPreferences != null)
				return;

			context = context == null ? CommonUtil.getApplicationContext() : context;
			if (context == null)
				return;

			// Mode 0 is Context.MODE_PRIVATE. The file name doubles as the prefix of every key, so
			// a key looks like "com.briridor.virtuososdk.events.play_start".
			sEventPreferences = context.getSharedPreferences("com.briridor.virtuososdk.events", 0);

			// Register the default enabled state of every known event.
	    	registerEventDefault(EVENT_RESET, true);
	    	registerEventDefault(EVENT_DOWNLOAD_START, true);
	    	registerEventDefault(EVENT_DOWNLOAD_COMPLETE, true);
	    	registerEventDefault(EVENT_DOWNLOAD_ERROR, true);
	    	registerEventDefault(EVENT_MAX_ERRORS_RESET, true);
	    	registerEventDefault(EVENT_PLAY_START, true);
	    	registerEventDefault(EVENT_PLAY_STOP, true);
	    	registerEventDefault(EVENT_QUEUE_FOR_DOWNLOAD, true);
	    	registerEventDefault(EVENT_ASSET_REMOVED_FROM_QUEUE, true);
	    	registerEventDefault(EVENT_ASSET_DELETED, true);
	    	registerEventDefault(EVENT_ASSET_EXPIRE, true);
	    	registerEventDefault(EVENT_SUBSCRIBE, true);
	    	registerEventDefault(EVENT_UNSUBSCRIBE, true);
			registerEventDefault(EVENT_DOWNLOAD_LIMIT_REACHED, true);
			registerEventDefault(EVENT_PLAYBACK_INITIATED, true);
	    	// These two are the only events off by default. enableAllEvents can turn them on.
	    	registerEventDefault(EVENT_APP_LAUNCH, false);
	    	registerEventDefault(EVENT_SYNC_WITH_SERVER, false);
	    }
			
		/**
		 * Writes only when the key is absent, so a value the user stored earlier survives every
		 * later start. Each missing key is committed on its own, synchronously.
		 */
		private static synchronized void registerEventDefault(String value, boolean bDefault)
		{
			String attr = "com.briridor.virtuososdk.events." + value;
			if (!sEventPreferences.contains(attr))
			{
		    	SharedPreferences.Editor editor = sEventPreferences.edit();
		    	editor.putBoolean(attr, bDefault);
		    	editor.commit();
			}
		}
		
		private static IVirtuosoEvent appLaunchEvent()
		{
			// Uses the three-argument factory overload, with no content id or tracking id.
			return InterfaceFactory.virtuosoEvent(EVENT_APP_LAUNCH, null, null);
		}
		
		private static IVirtuosoEvent playStartEvent(String contentId, String balTrackingId)
		{
			return InterfaceFactory.virtuosoEvent(EVENT_PLAY_START, contentId, balTrackingId, null);
		}
		
		private static IVirtuosoEvent playStopEvent(String contentId, String balTrackingId, long timeStamp)
		{
			// The stop position is carried as the event's long data value.
			IEngVEvent event = InterfaceFactory.virtuosoEvent(EVENT_PLAY_STOP, contentId, balTrackingId, null);
			event.setData(timeStamp);
			return event;
		}

		private static IVirtuosoEvent customEvent(String event, String balTrackingId, String eventData)
		{
			// Custom events pass balTrackingId in the second slot, where the play events pass the
			// content id, so custom events carry no content id.
			IEngVEvent iVirtuosoEvent = InterfaceFactory.virtuosoEvent(event, balTrackingId, null);
			iVirtuosoEvent.setData(eventData);
			// Marks the event as custom, keeping it apart from the predefined events.
			iVirtuosoEvent.setCustom();
			return iVirtuosoEvent;
		}

		private static IVirtuosoEvent customEventWithLong(String event, String balTrackingId, long eventData)
		{
			// Same as customEvent, but the payload is a long rather than a string.
			IEngVEvent iVirtuosoEvent = InterfaceFactory.virtuosoEvent(event, balTrackingId, null);
			iVirtuosoEvent.setData(eventData);
			iVirtuosoEvent.setCustom();
			return iVirtuosoEvent;
		}
	}
	
	/** Settings flags */
	public static final class SettingFlag
	{
		/** Maximum storage size in MB */
		public static final int SETTING_MAX_STORAGE = 0x00000001;
		/** Disk headroom in MB */
		public static final int SETTING_HEADROOM = 0x00000002;
		/** Start date for quota limit */
		public static final int SETTING_QUOTA_START_DATE = 0x00000004;
		/** Maximum bandwidth quota (MB) */
		public static final int SETTING_QUOTA = 0x00000008;
		/** Minimum battery level for downloading */
		public static final int SETTING_BATTERY_THRESHOLD = 0x00000010;
		/** Download destination */
		public final static int SETTING_DESTINATION_PATH = 0x00000020;
		/** Segment Rate */
		public final static int SETTING_SEGMENT_RATE = 0x00000040;
		/** Progress update percent */
		public final static int SETTING_PROGRESS_UPDATE_PERCENT = 0x00000100;
		/** Progress update time */
		public final static int SETTING_PROGRESS_UPDATE_TIME = 0x00000200;
		/** Define globally used http headers */
		public final static int SETTING_GLOBAL_HTTP_HEADERS = 0x00000400;
		/** The http timeout for socket connections */
		public final static int SETTING_HTTP_SOCKET_TIMEOUT = 0x00000800;
		/** The proxy server code to return for http errors */
		public final static int SETTING_PROXY_HTTP_CODE = 0x00040000;
		/** Maximum number of episodes for subscriptions */
		public final static int SETTING_SUBSCRIPTIONS_MAX_EPISODES = 0x00020000;
		/** The maximum bitrate for the download codec for subscriptions */
		public final static int SETTING_SUBSCRIPTIONS_MAX_BITRATE = 0x00010000;
		/** Subscriptions can be auto-deleted */
		public final static int SETTING_SUBSCRIPTIONS_CAN_AUTO_DELETE = 0x00004000;
		/** The time before an HTTP connection times out */
		public final static int SETTING_HTTP_CONNECTION_TIMEOUT = 0x00002000;
		/** All values */
		public final static int SETTING_ALL = 0xFFFFFFFF;
		/** Max segment errors */
		public final static int SETTING_MAX_SEG_ERRORS = 0x00008000;
		/** Max allowed simultaneous download connections */
		public final static int SETTING_MAX_DOWNLOAD_CONNECTIONS = 0x00200000;
		/** Audio codecs to download */
		public final static int SETTING_AUDIO_CODECS_TO_DOWNLOAD = 0x00400000;
		/** Notification on pause */
		public final static int SETTING_NOTIFICATION_ON_PAUSE = 0x00800000;
		/** Always request permission before downloading any content. */
		public final static int SETTING_ALWAYS_REQUEST_PERMISSION = 0x00080000;
		/** HTTP 401 issued by the remote server will result in an external lock. */
		public final static int SETTING_HTTP_401_EXTERNAL_LOCK = 0x40000000;

		/** RESERVED */
		public final static int RESERVED_FLAG = 0x00800000;
    
		/**
		 * Note that SETTING_NOTIFICATION_ON_PAUSE and RESERVED_FLAG share the bit 0x00800000, and
		 * SETTING_ALL (0xFFFFFFFF) sets every bit, -1 as an int.
		 */
		private SettingFlag()
		{
		}
	}

	/** Backplane settings flags */
	public static final class BackplaneSettingFlag
	{
	/** Maximum downloads per asset */
	public final static int SETTING_MAX_DOWNLOADS_PER_ASSET = 0x00000080;
		/** Maximum copies per asset */
		public final static int SETTING_MAX_COPIES_PER_ASSET = 0x00000200;
		/** MDD */
		public final static int SETTING_MDD = 0x00000002;
    
		/** The duration between when an asset is downloaded and when playback must start */
		public final static int SETTING_EAP  = 0x0000004;
    
		/** The time that an item is available for playback after it starts playback */
		public final static int SETTING_EAD = 0x0000008;
    
		/** The maximum number of downloads per account */
		public final static int SETTING_MAX_DOWNLOADS_PER_ACCOUNT = 0x00000040;
    
		/** MPD */
		public final static int SETTING_MPD = 0x00000010;

		/** Device download enabled */
		public final static int SETTING_DEVICE_DOWNLOAD_ENABLED = 0x00000020;

		/** Require permission when an asset is queued */
		public final static int SETTING_REQUIRE_PERMISSION_ON_QUEUED = 0x00000100;
    
		/** MO OFF */
		public final static int SETTING_MOFF = 0x00000001;
		
		/** RESERVED */
		public final static int RESERVED_FLAG = 0x00800000;

		/** All values */
		public final static int SETTING_ALL = 0xFFFFFFFF;

		/**
		 * The flags are single bits that can be ORed together. SETTING_ALL, equal to -1, covers
		 * every bit.
		 */
		private BackplaneSettingFlag()
		{
		}
	}
    
    /** Result of the validity test. */
    public final static class BackplaneResult
    {
      /** Successful */
      public final static int SUCCESS = 0;
      /** Unsuccessful */
      public final static int FAILURE = 1;
      /** Device not registered */
      public final static int DEVICE_NOT_REGISTERED = 2;
      /** Download limit reached */
      public final static int DOWNLOAD_LIMIT_REACHED = 3;
      /** Invalid credentials */
      public final static int INVALID_CREDENTIALS = 4;
    
      /** Invalid license detection */
      public final static int INVALID_LICENSE = 5;
      
      private BackplaneResult()
      {
      }
    }
    
    /** Types of backplane callbacks */
    public final static class BackplaneCallbackType
    {
      /** Remote wipe request received */
      public final static int REMOTE_WIPE = 0;
      /** Backplane settings used in the SDK have been synchronized with updated ones from the backplane */
      public final static int SYNC = 1;
      /** Backplane registered against this SDK instance */
      public final static int REGISTER = 2;
      /** Validated against the Backplane */
      public final static int VALIDATE = 3;
      /** Backplane unregistered against this SDK instance */
      public final static int UNREGISTER = 4;
      /** App name change */
      public final static int NAME_CHANGE = 5;
      /** Download enablement has changed on the backplane */
      public final static int DOWNLOAD_ENABLEMENT_CHANGE = 6;
      /** Device has been unregistered from the server */
      public final static int DEVICE_UNREGISTERED = 7;
    
      private BackplaneCallbackType()
      {
      }
    }

	/**
	 * Provides convenience values for log levels.
	 */
	public final static class LogLevels
	{
		/** Enable Errors only logging mode ({@link com.briridor.virtuososdk.utility.CommonUtil.CnCLogLevel#WARN}) */
		public static final int LOG_LEVEL_ERRORS = CommonUtil.CnCLogLevel.WARN.intValue();
		/** Enable All Information logging mode ({@link com.briridor.virtuososdk.utility.CommonUtil.CnCLogLevel#INFO}) */
		public static final int LOG_LEVEL_INFO = CommonUtil.CnCLogLevel.INFO.intValue();  
		/** Enable Debug logging mode ({@link com.briridor.virtuososdk.utility.CommonUtil.CnCLogLevel#DEBUG}) */
		public static final int LOG_LEVEL_DEBUG = CommonUtil.CnCLogLevel.DEBUG.intValue();  
		/** Enable Verbose logging mode ({@link com.briridor.virtuososdk.utility.CommonUtil.CnCLogLevel#VERBOSE}) */
		public static final int LOG_LEVEL_VERBOSE =CommonUtil.CnCLogLevel.VERBOSE.intValue();
		
		/**
		 * The level values come from CommonUtil.CnCLogLevel when the class initializes.
		 */
		private LogLevels()	{
			
		}
	}
	
	/**
	 * Provides convenience methods for serializing objects to and from Base64 strings.
	 */
	public final static class Base64Serialization {

        private Base64Serialization() {
            // hidden
        }

        /**
         * Serializes a serializable object for storage
         * in memory.
         * @param obj the serializable object to store
         * @return a Base64 encoded version of the serialized object
         */
        public static String serialize(Serializable obj) {
            // A null input gives null rather than an encoded empty value.
            if(obj == null)
                return null;
            // NO_WRAP leaves out line breaks, so the string can be stored as a single value, and
            // deserialize must decode with the same flag.
            return Base64.encodeToString(Serialization.serializeObject(obj), Base64.NO_WRAP);
        }

        /**
         * 
         * @param str a Base64 encoded version of a string containing the
         * 		  serialized Java object.
         * @return the deserialized object
         */
        @SuppressWarnings("unchecked")
        public static <T> T deserialize(String str) {
            // A null input gives null. The unchecked cast means a wrong T only fails later, at the
            // caller's use of the result.
            if(str == null)
                return null;
            return (T) Serialization.deserializeObject(Base64.decode(str, Base64.NO_WRAP));
        }
    }
	
}
