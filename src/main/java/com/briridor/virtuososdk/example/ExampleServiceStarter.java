package com.briridor.virtuososdk.example;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briridor.virtuososdk.service.VirtuosoServiceStarter;

/**
 * The caller's part of starting the download SDK: the application's subclass of
 * VirtuosoServiceStarter, which the SDK finds among the manifest's receivers. It gives the service
 * its foreground notification and nothing more.
 */
public class ExampleServiceStarter extends VirtuosoServiceStarter {

	static final String CHANNEL = "downloads";

	@Override
	protected Notification getForegroundServiceNotification(Context context, Intent intent) {
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating an existing channel again with
		// the same values has no effect, so this may run on every start.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The small icon is required for the notification to be shown.
		return builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("Downloads")
				.build();
	}
}
