/*
 * Robolectric tests of StreamingDownloadService driven with ExoPlayer download-service intents.
 * setUp clears the static DownloadService instance, reports an active Wi-Fi network, signs in,
 * waits for item m1 and creates the service without starting it; each send then runs one start
 * command. The first test follows a download from the foreground notification to the completed or
 * failed notification and the item's storage status. The second drives the status screen, which
 * learns of changes only when the main looper is advanced, hence pollUntil. Blocks synchronized on
 * the service hold its answers so the test sees the state before a download finishes.
 */
package com.jalrador.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jalrador.DLM.ContentItem;
import com.jalrador.ui.content.StreamingDownloadStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;

import app.streaming.DownloadService;
import contentservice.ContentService;
import n5.o_2;
import start.AppHost;

// Streaming downloads are added once the Widevine offline licence is fetched, which the licence
// server refuses here: the tests send the ADD_DOWNLOAD request as LicenseDownloadHandler would.
@RunWith(RobolectricTestRunner.class)
public class StreamingDownloadJobTest {
    ContentService service;
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Created in setUp; both tests send it all their intents.
     */
    ServiceController<StreamingDownloadService> downloads;

    @Before
    public void signIn() throws Exception {
        // The static instance is cleared before each test so none is left from a previous test.
        DownloadService.instance = null;
        // on Wi-Fi, which the default "Wi-Fi only" downloads require
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service = AppHost.start();
        AppHost.signIn(service, "demo");
        AppHost.waitFor(() -> AppHost.contentManager().findItemByID("m1") != null);
        // Only created; onStartCommand runs for each intent passed to send.
        downloads = Robolectric.buildService(StreamingDownloadService.class).create();
    }

    @After
    public void stop() {
        service.stop();
    }

    /**
     * Each intent goes to the same service object with start id 1; the 20 ms idle lets the main
     * looper handle the command.
     */
    void send(Intent intent) {
        downloads.withIntent(intent).startCommand(0, 1);
        AppHost.idle(20);
    }

    /**
     * The download_request extra carries the content id, the manifest URL on the content service
     * and the DASH mime type; stop_reason 0 adds the download without a stop reason.
     */
    Intent add(String id, String path) {
        return new Intent(app, StreamingDownloadService.class)
                .setAction("com.google.android.exoplayer.downloadService.action.ADD_DOWNLOAD")
                .putExtra("foreground", false)
                .putExtra("download_request", new o_2(id, Uri.parse(service.url() + path), "application/dash+xml", new ArrayList<>(), new byte[]{1}, null, null))
                .putExtra("stop_reason", 0);
    }

    @Test
    public void addedDownloadRunsInTheForegroundThenNotifiesAndFlagsTheItem() {
        ContentItem item = AppHost.contentManager().findItemByID("m1");
        // While the stand-in is held, the download waits for its answer.
        synchronized (service) {
            send(add("m1/0", "/dash/m1/0.mpd"));
            // While the answer is held, the service runs in the foreground with notification id 1
            // titled "Downloading".
            Notification ongoing = shadowOf(downloads.get()).getLastForegroundNotification();
            assertEquals(1, shadowOf(downloads.get()).getLastForegroundNotificationId());
            assertEquals("Downloading", ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        // Leaving the block releases the answer; the completed notification is posted with id 10.
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(10) != null);
        Notification completed = shadowOf(notifications).getNotification(10);
        assertEquals("Download completed", completed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(android.R.drawable.stat_sys_download_done, completed.getSmallIcon().getResId());
        // Tapping the completed notification opens the download status screen.
        assertEquals(StreamingDownloadStatusActivity.class.getName(), shadowOf(completed.contentIntent).getSavedIntent().getComponent().getClassName());
        // The finished download moves m1 to external storage.
        assertEquals(ContentItem.StorageStatus.STORAGE_EXTERNAL, item.storageStatus());
        // With no download left, the service stops itself.
        assertTrue(shadowOf(downloads.get()).isStoppedBySelf());

        // The path does not exist on the service, so this download fails and its notification
        // takes id 11.
        send(add("m1/1", "/missing"));
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(11) != null);
        Notification failed = shadowOf(notifications).getNotification(11);
        assertEquals("Download failed", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(android.R.drawable.stat_sys_warning, failed.getSmallIcon().getResId());

        // Removing by content id returns m1 to cloud storage.
        send(new Intent(app, StreamingDownloadService.class)
                .setAction("com.google.android.exoplayer.downloadService.action.REMOVE_DOWNLOAD")
                .putExtra("foreground", false).putExtra("content_id", "m1/0"));
        AppHost.waitFor(() -> item.storageStatus() == ContentItem.StorageStatus.STORAGE_CLOUD);
    }

    // The screen polls the download manager every 750 ms.
    static void pollUntil(java.util.function.BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            // Each check first advances the main looper by one poll period, so the screen
            // refreshes once per check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void statusScreenShowsTheDownloadsAndPausesResumesAndCancelsThem() {
        StreamingDownloadStatusActivity screen;
        synchronized (service) {
            send(add("m1/0", "/dash/m1/0.mpd"));
            // The screen is built while the download is held, so it shows the active state.
            screen = Robolectric.buildActivity(StreamingDownloadStatusActivity.class, new Intent(app, StreamingDownloadStatusActivity.class)).setup().get();
            assertEquals("Downloading", screen.titleView.getText().toString());
            assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
            assertEquals(View.GONE, screen.statusView.getVisibility());
            assertEquals("Suspend", screen.toggleButton.getText().toString());
            // Suspending while the answer is held leaves the download suspended once the block
            // ends.
            screen.toggleButton.performClick();
        }
        pollUntil(() -> "Downloads suspended".equals(screen.titleView.getText().toString()));
        assertEquals("Resume", screen.toggleButton.getText().toString());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        screen.toggleButton.performClick();
        // After resuming, the download finishes; the action button is disabled and the title is
        // empty when none is left.
        pollUntil(() -> !screen.actionButton.isEnabled());
        assertEquals("", screen.titleView.getText().toString());

        // Suspending again before adding two downloads keeps both queued, which enables the action
        // button.
        screen.toggleButton.performClick();
        send(add("m1/1", "/dash/m1/0.mpd"));
        send(add("v1/0", "/dash/v1/0.mpd"));
        pollUntil(() -> screen.actionButton.isEnabled());
        screen.actionButton.performClick();
        // The action button starts one REMOVE_DOWNLOAD intent per queued download; Robolectric
        // only records started services, so each is forwarded to the service here.
        for (int i = 0; i < 2; i++) {
            Intent remove = shadowOf(app).getNextStartedService();
            assertEquals("com.google.android.exoplayer.downloadService.action.REMOVE_DOWNLOAD", remove.getAction());
            send(remove);
        }
        // With every download removed the toggle is disabled, and the title still shows the
        // suspended state.
        pollUntil(() -> !screen.toggleButton.isEnabled());
        assertEquals("Downloads suspended", screen.titleView.getText().toString());
        assertTrue(screen.downloadManager.n.isEmpty());
    }
}
