/*
 * Foreground service that shows the content manager's download queue in a notification and holds
 * Wi-Fi and partial wake locks while downloads run. A start with no action takes the locks and
 * posts the first notification. After that, each content item change reaches updateNotification
 * through ContentChangeDelegate. Starts with the "DownloadSuspend", "DownloadResume" or
 * "DownloadCancel" actions drive the queue; the notification's action button sends the first two.
 * While the queue is active or suspended, the ongoing notification uses ID 101. Otherwise a final
 * auto-cancel notification is posted as 102, and the service releases its locks and stops itself.
 */
package com.jalrador.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemChange;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;
import com.jalrador.DLM.Download;
import com.jalrador.ui.content.DownloadStatusActivity;
import com.protectsoftware.player.R;

import util.DeviceUtils;
import playback.ImageCache;

public class DownloadStatusService extends Service {

	/**
	 * Subscribed in onCreate and deleted in onDestroy. Every content change it receives rebuilds
	 * the notification.
	 */
	public ContentChangeDelegate changeDelegate;
	public NotificationManager notificationManager;
	
	public class ContentChangeDelegate extends ContentManagerDelegate {
		
		public ContentChangeDelegate(ContentManager manager) {
			super(manager, true, false);
		}

		@Override
		public void onContentItemChanged(ContentItemChange change) {
			updateNotification(change);
		}
	}

	/**
	 * Kept between updates so the item image is loaded only on the first update or when a download
	 * is activated, not on every progress tick.
	 */
	public Bitmap largeIcon;
	public DeviceUtils appContext;
	public boolean notificationsShown;
	/**
	 * True until the first ongoing notification goes out through startForeground; after that,
	 * ongoing updates only call notify.
	 */
	public boolean startedForeground = true;
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;
	
	public final void updateNotification(ContentItemChange change) {
		Intent notificationIntent = new Intent(this, DownloadStatusActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("DownloadNotificationChannel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
		}

		ContentManager manager = appContext.contentManager;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DownloadNotificationChannel");

		builder.setContentIntent(pendingIntent);
		// The queue summary is the default text. It is replaced by the download's own status text
		// when a download is active.
		builder.setContentText(manager.queueStatusDescriptionText());
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		// update the status
		String iconAction = null;
		// The first update from onStartCommand has no item, so only the queue text and the action
		// button can appear.
		ContentItem item = change.item();
		if (item != null) {
			builder.setContentTitle(item.title());
			// we start by fetching the image from the item
			if (largeIcon == null || change.type() == ContentItemChange.ChangeType.TYPE_DOWNLOAD_ACTIVATED)
				largeIcon = ImageCache.getInstance(this).loadBitmap(item.getImageURL());

			builder.setLargeIcon(largeIcon);
			Download download = item.download();
			if (manager.queueStatus() == ContentManager.QueueStatus.QUEUE_ACTIVE && download != null) {
				// we show a progress bar
				int totalItems = 100;
				int progress = download.progress();
				boolean isIndeterminate = download.status() != Download.Status.DOWNLOAD_ACTIVE;
				builder.setProgress(totalItems, progress, isIndeterminate);
				builder.setSmallIcon(android.R.drawable.stat_sys_download);
				builder.setContentText(download.statusText());
				builder.setContentTitle(download.progressText());
				builder.setShowWhen(false);
				iconAction = "DownloadSuspend";
			}
		}
		// A suspended queue always offers resume, even when no item was given.
		if (manager.queueStatus() == ContentManager.QueueStatus.QUEUE_SUSPENDED)
			iconAction = "DownloadResume";
		if (iconAction != null) {
			// The action name becomes the intent action, so a tap on the button comes back to
			// onStartCommand with that name.
			Intent iconIntent = new Intent(iconAction, null, this, DownloadStatusService.class);
			String queueIconText = manager.queueToggleText();
			PendingIntent actionIntent = PendingIntent.getService(this, 0, iconIntent, 0);
			IconCompat actionIcon = IconCompat.createWithResource(null, "", iconAction.equals("DownloadResume") ? R.drawable.ic_av_play : R.drawable.ic_pause_dark);
			NotificationCompat.Action queueAction = new NotificationCompat.Action(
					actionIcon, queueIconText, actionIntent);
			builder.addAction(queueAction);
		}
		// Active or suspended queues keep an ongoing notification. The first such update promotes
		// the service to the foreground.
		if (manager.queueStatus() == ContentManager.QueueStatus.QUEUE_ACTIVE || manager.queueSuspended()) {
			// keep the notification showing until the download is complete
			builder.setOngoing(true);
			Notification notification = builder.build();
			if (startedForeground) {
				startForeground(101, notification);
				startedForeground = false;
			}
			else
				notificationManager.notify(101, notification);
			return;
		}
		
		// remove the notification
		builder.setAutoCancel(true);
		// The warning icon marks a queue that ended without reaching QUEUE_FINISHED.
		if (manager.queueStatus() != ContentManager.QueueStatus.QUEUE_FINISHED)
			builder.setSmallIcon(android.R.drawable.stat_sys_warning);

		// this will not affect the current notification if it is ongoing, and will provide a new one if it is auto-cancel
		notificationManager.notify(102, builder.build());
		// Leaving the foreground removes notification 101. Clearing notificationsShown stops
		// onDestroy from also canceling 102, so the final notice stays up.
		stopForeground(true);
		releaseWakeLocks();
		notificationsShown = false;
		stopSelf();
	}
	
	public final IBinder binder = new Binder() {
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	public static final int NO_ID = 0;

	@Override
	public void onCreate()
	{
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		appContext = DeviceUtils.getInstance(this);
		changeDelegate = new ContentChangeDelegate(appContext.contentManager);
		// create locks to keep the service running
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadWifiLock");
		wifiLock.setReferenceCounted(false);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadWakeLock");
		wakeLock.setReferenceCounted(false);
		// Set here and cleared only on the stop path in updateNotification.
		notificationsShown = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// An intent with no action is the normal start from the app. Named actions only forward to
		// the content manager, whose changes then come back through the delegate.
		if (intent.getAction() == null) {
			// acquire the wake locks to make sure we can download stuff
			wifiLock.acquire();
			wakeLock.acquire();
			updateNotification(new ContentItemChange(null, ContentItemChange.ChangeType.TYPE_DOWNLOAD_ACTIVATED));
		}
		else if (intent.getAction().equals("DownloadSuspend"))
			appContext.contentManager.suspendDownloadQueue();
		else if (intent.getAction().equals("DownloadResume"))
			appContext.contentManager.resumeDownloadQueue();
		else if (intent.getAction().equals("DownloadCancel"))
			appContext.contentManager.cancelDownloadQueue();

		// If the system kills the service, it is not recreated; a new start is needed.
		return START_NOT_STICKY;
	}

	public final void releaseWakeLocks()
	{
		// Both locks are not reference-counted, so a single release frees each one. The isHeld
		// checks let this run safely from both updateNotification and onDestroy.
		if (wifiLock.isHeld())
			wifiLock.release();
		if (wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	@Override
	public void onDestroy()
	{
		// Only true when the service is destroyed before the queue finished, so both notifications
		// are removed.
		if (notificationsShown) {
			// force removal of the ongoing notification.
			notificationManager.cancel(102);
			notificationManager.cancel(101);
		}
		releaseWakeLocks();
		// Deleting the delegate stops change callbacks into a destroyed service.
		changeDelegate.delete();
		super.onDestroy();
	}
}
