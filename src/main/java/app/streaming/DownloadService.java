/*
 * Holds one process-wide set of download objects: a lazily built on-disk cache under the device
 * storage path, a database provider, and a download manager. The manager writes into that cache
 * through an HTTP upstream and six worker threads. getDownloadManager builds the manager on its
 * first call, attaches a notifier that marks content items and posts completion or failure
 * notifications, and applies the mobile-download setting. The cache and the manager share the same
 * database provider, which whichever getter runs first creates.
 */
package app.streaming;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.NetworkSettings;
import com.jalrador.ui.content.StreamingDownloadStatusActivity;
import com.protectsoftware.player.R;

import i6.v_2;

import j6.p_2;
import j6.r_2;

import util.DeviceUtils;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executors;

import n5.k_2;

public class DownloadService {
	
	/**
	 * Created on the first getInstance call; the fields below belong to the instance, so all
	 * callers share them through this one object.
	 */
	public static DownloadService instance;
	
	public k_2 downloadManager;
	public j6.a_2 cacheFactory;
	public n4.b_2 databaseProvider;


    /**
     * Built once on the first call, with the cache folder set to the device storage path plus
     * "/streaming_cache". Later calls return the same cache, whatever context they pass.
     */
    public j6.a_2 getDownloadCache(Context context) {
        if (cacheFactory == null) {
            File cacheFolder = new File(DeviceUtils.getStoragePath(context) + "/streaming_cache");
            p_2 contentEvictor = new p_2();
            if (this.databaseProvider == null) {
                this.databaseProvider = new n4.c_2(context);
            }
            cacheFactory = new r_2(cacheFolder, contentEvictor, databaseProvider);
        }
        return cacheFactory;
    }
	
	public k_2 getDownloadManager(Context context) {
		// Reached from several paths; the download manager is only created once
		if (downloadManager == null) {
            if (this.databaseProvider == null) {
                this.databaseProvider = new n4.c_2(context);
            }
            j6.a_2 downloadCache = getDownloadCache(context);
            v_2.c_2 upstreamFactory = StreamingPlayer.createHttpDataSourceFactory();

			// The field is assigned before applyNetworkSettings runs. That method calls back into
			// getDownloadManager, which then sees a non-null manager and returns it instead of
			// building a second one.
			downloadManager = new k_2(
					context,
					databaseProvider,
					downloadCache,
					upstreamFactory,
					Executors.newFixedThreadPool(/* nThreads= */ 6));
			DownloadNotifier downloadNotifier = new DownloadNotifier(this, context);
			// Registers the notifier on the manager's listener list e, so it hears about every
			// download this manager handles.
			downloadManager.e.add(downloadNotifier);

			applyNetworkSettings(context);
		}
		return downloadManager;
	}

    /**
     * Stays null unless set elsewhere. While it is null, the notifier still updates content items
     * but posts no notification.
     */
    public g6.b_2 notificationHelper;

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

    public static class DownloadNotifier implements k_2.d_2 {
        public DownloadService service;
        /**
         * Each posted notification takes the current value and then increments it. Ids therefore
         * start at 10 and never replace one another within one notifier.
         */
        public int nextNotificationId = 10;
        public Context context;

        public DownloadNotifier(DownloadService service, Context context) {
            this.service = service;
            this.context = context;
        }

        @Override
        public void e(k_2 downloadManager, n5.c_2 download) {
            // Clears the external storage flag on the content item that the download id points to;
            // ids that findContentItem cannot map are ignored.
            ContentItem item = StreamingPlayer.findContentItem(this.context, download);
            if (item != null) {
                item.setExternalStorage(false);
            }
        }

        @Override
        public void f(k_2 downloadManager, n5.c_2 download, Exception finalError) {
            g6.b_2 notificationHelper = service.notificationHelper;
            Intent intent = null;
            PendingIntent notificationDestinationIntent = null;
            // The tap intent, which opens the download status screen, is built only when a
            // notification could be posted.
            if (notificationHelper != null) {
                intent = new Intent(context, StreamingDownloadStatusActivity.class);
                notificationDestinationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Notification notification = null;
            // State 3 marks the item as stored and posts the completed message, state 4 posts the
            // failed message, and other states post nothing.
            if (download.b == 3) {
                ContentItem item = StreamingPlayer.findContentItem(context, download);
                if (item != null) {
                    item.setExternalStorage(true);
                }
                if (service.notificationHelper != null) {
                    notification = service.notificationHelper.a(context, android.R.drawable.stat_sys_download_done,
                            notificationDestinationIntent, null, R.string.exo_download_completed);
                }
            } else if (download.b == 4) {
                if (service.notificationHelper != null) {
                    notification = service.notificationHelper.a(context, android.R.drawable.stat_sys_warning,
                            notificationDestinationIntent, null, R.string.exo_download_failed);
                }
            }
            if (notification != null) {
                int notificationId = nextNotificationId++;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Objects.requireNonNull(notificationManager);
                notificationManager.notify(notificationId, notification);
            }
        }

        @Override
        public void a(k_2 downloadManager, boolean downloadsPaused) {
        }

        @Override
        public void b(k_2 downloadManager) {
        }

        @Override
        public void c(k_2 downloadManager) {
        }

        @Override
        public void d(k_2 downloadManager, o5.a_2 requirements, int notMetRequirements) {
        }

        @Override
        public void g(k_2 downloadManager, boolean waitingForRequirement) {
        }
    }


    public void applyNetworkSettings(Context context) {
		NetworkSettings networkSettings = NetworkSettings.defaultSettings();
		// The requirement flags are 3 when mobile downloads are disallowed and 1 otherwise; they
		// are handed to the manager's d() as a requirements object.
		int requirementFlags = !networkSettings.getAllowMobileDownloads() ? 3 : 1;
		k_2 downloadManager = getDownloadManager(context);
		o5.a_2 requirements = new o5.a_2(requirementFlags);
		downloadManager.d(requirements);
	}

}
