package com.briridor.virtuososdk.service;

import android.content.Context;
import android.content.Intent;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * The receiver that starts {@link VirtuosoService}. The application declares one subclass of it
 * in its manifest (the SDK finds it there) and supplies the foreground notification through
 * {@link #getForegroundServiceNotification(Context, Intent)}.
 * <p><p>
 * Each start action it receives (start, download update, backplane sync, device boot) starts the
 * service in the foreground with that action and its extras.
 */
public abstract class VirtuosoServiceStarter extends CnCForegroundServiceHandler
{
	@Override
	protected void internalHandleReceivedIntent(final Context context, final Intent intent)
	{
		String action = intent.getAction();
		// Any other action does nothing here.
		if (CommonUtil.Broadcasts.INTENT_START_SERVICE.equals(action)
				|| "virtuoso.intent.action.DOWNLOAD_UPDATE".equals(action)
				|| "virtuoso.intent.action.BACKPLANE_SYNC_DEVICE".equals(action)
				|| CommonUtil.INTENT_BOOT.equals(action))
		{
			CnCLogger.Log.d("starting service for " + action);
			// A boot is forwarded as a plain start, so the service sees only start, download
			// update or sync actions.
			Intent service = new Intent(CommonUtil.INTENT_BOOT.equals(action) ? CommonUtil.Broadcasts.INTENT_START_SERVICE : action);
			// The extras carry the request's parameters; an intent without extras starts the
			// service with none.
			if (intent.getExtras() != null)
				service.putExtras(intent.getExtras());
			// The notification is built from the received intent, not the forwarded one.
			startForegroundNotificationService(context, service, getForegroundServiceNotification(context, intent));
		}
	}

	/**
	 * The application's own handling of the intents this receiver gets; the service has already
	 * been started for the start actions.
	 */
	@Override
	protected void handleReceivedIntent(final Context context, final Intent intent)
	{
	}
}
