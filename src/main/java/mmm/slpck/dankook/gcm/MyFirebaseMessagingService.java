/*
 * Turns each incoming data message into a system notification that opens PushDummyActivity, with
 * every data field copied into the intent extras. onMessageReceived builds that intent and takes
 * the title from the push_title string, or from the app name when that string is empty. It takes
 * the text from the msg field, wakes the screen if the device is not interactive, and then calls
 * showNotification.
 */
package mmm.slpck.dankook.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.push.PushDummyActivity;
import mmm.slpck.dankook.util.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private void showNotification(Context context, Intent messageIntent, String title, String message) {
		long when = System.currentTimeMillis();
		// The current time in whole seconds is both the request code here and the notification ID
		// below, so messages a second or more apart get separate entries. Two messages in the same
		// second share an ID: the later one replaces the earlier, and FLAG_UPDATE_CURRENT swaps in
		// its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (when / 1000), messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setWhen(when);
		builder.setSmallIcon(getNotificationIcon());
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setAutoCancel(true);
		builder.setSound(alarmSound);
		builder.setContentIntent(pendingIntent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// API 26+: the user-visible channel name/description.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			String channelId = "NORLELOR_CHANNEL";
			NotificationChannel channel = new NotificationChannel(channelId, "name1", NotificationManager.IMPORTANCE_HIGH);
			Log.i("MyTag", "channel: " + channel);
			channel.setDescription("description1");
			// This runs for every notification, but re-creating a channel with the same ID does
			// not add a second channel.
			nm.createNotificationChannel(channel);
			// Add the channel ID to the notification builder.
			builder.setChannelId(channelId);
		}
		// Display another notification
		nm.notify((int) (when / 1000), builder.build());
	}

	private boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
		// isInteractive exists from API 20, and older releases only have isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return pm.isInteractive();
		}

		return pm.isScreenOn();
	}

	private int getNotificationIcon() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.app_icon_noti : R.mipmap.ic_launcher);
	}

	private void wakeScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and ON_AFTER_RELEASE
		// keeps it on for a while after the immediate release. The 3000 ms timeout only caps how
		// long the lock is held.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
		wl.acquire(3000);
		wl.release();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = remoteMessage.getFrom();
		Map<String, String> data = remoteMessage.getData();
		Logger.log("onMessageReceived() from : " + from);
		Logger.log("onMessageReceived() data : " + data);

		String pushGb = data.get("pushGB");

		Intent messageIntent = new Intent();
		messageIntent.setClass(this, PushDummyActivity.class);
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle extras = new Bundle();
		for (String key : data.keySet()) {
			extras.putString(key, data.get(key));
		}
		messageIntent.putExtras(extras);

		String title = getString(R.string.push_title);
		// If msg is absent from the data, the notification text is null.
		String message = data.get("msg");
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.app_name);
		}

		messageIntent.putExtras(extras);

		if (!isScreenOn(this)) {
			wakeScreen(this);
		}

		showNotification(this, messageIntent, title, message);
	}
}
