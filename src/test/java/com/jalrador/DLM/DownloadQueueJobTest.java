/*
 * Tests the download queue's status service and its status screen under Robolectric, after signing
 * in to a content service started by AppHost. Each test suspends the queue before enqueueing, so
 * the state before resuming can be checked. The first test follows the notification path from the
 * home screen through DownloadStatusService. The second drives the same queue through
 * DownloadStatusActivity's buttons. The service is stopped after each test.
 */
package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.jalrador.player.ContentManagerActivity;
import com.jalrador.player.DownloadStatusService;
import com.jalrador.ui.content.DownloadStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiManager;

import contentservice.ContentService;
import start.AppHost;

// The licence gate would queue a download once a licence is granted; these tests queue it behind the gate.
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueJobTest {
    ContentService service;
    ContentManager cm;
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void signIn() throws Exception {
        service = AppHost.start();
        AppHost.signIn(service, "demo");
        cm = AppHost.contentManager();
        // Items arrive asynchronously after sign-in, and findItemByID can return null until v1 is
        // known. The tests use its result directly, so they must not start before this.
        AppHost.waitFor(() -> cm.findItemByID("v1") != null);
    }

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void queueOnTheHomeStartsTheStatusServiceWhichNotifiesAndReleasesItsLocksAtTheEnd() {
        Robolectric.buildActivity(ContentManagerActivity.class).setup();
        AppHost.idle(100);
        // Suspending first keeps the enqueued item from starting, so the status service is started
        // while the queue is still suspended.
        cm.suspendDownloadQueue();
        cm.downloads.enqueue(cm.findItemByID("v1"));
        AppHost.idle(100);
        // Robolectric only records started services. The recorded intent is taken and used to
        // build the service by hand, with start ID 1 here and 2 for the Resume action.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadStatusService.class.getName(), start.getComponent().getClassName());

        ServiceController<DownloadStatusService> controller = Robolectric.buildService(DownloadStatusService.class, start).create().startCommand(0, 1);
        DownloadStatusService statusService = controller.get();
        // Notification 101 is the ongoing one and also the foreground notification. Number 102 is
        // posted when the queue ends.
        Notification ongoing = shadowOf(notifications).getNotification(101);
        assertEquals("Downloads suspended", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(101, shadowOf(statusService).getLastForegroundNotificationId());
        assertEquals("Resume", ongoing.actions[0].title.toString());
        // Both the wake lock and the service's Wi-Fi lock must be held while the queue is open,
        // and both must be released once it finishes.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(statusService.wifiLock.isHeld());

        // the notification's Resume action
        controller.withIntent(shadowOf(ongoing.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        // The saved Resume intent is replayed into the same service as a second start command. The
        // download then runs to the end, and the wait lasts until notification 102 appears.
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(102) != null);
        Notification last = shadowOf(notifications).getNotification(102);
        assertEquals("All downloads finished", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.stat_sys_download_done, last.icon);
        assertTrue((last.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The finished notification auto-cancels and opens the status screen. By then the locks
        // are released and the service has stopped itself.
        assertEquals(DownloadStatusActivity.class.getName(), shadowOf(last.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(statusService.wifiLock.isHeld());
        assertTrue(shadowOf(statusService).isStoppedBySelf());
    }

    @Test
    public void statusScreenShowsTheQueueAndSuspendsResumesAndCancelsIt() {
        // Opening the screen while suspended with one item queued shows the Resume toggle, "0 of 1
        // finished", and no progress bar.
        cm.suspendDownloadQueue();
        cm.downloads.enqueue(cm.findItemByID("v1"));
        DownloadStatusActivity screen = Robolectric.buildActivity(DownloadStatusActivity.class, new Intent(app, DownloadStatusActivity.class)).setup().get();
        assertEquals("Downloads suspended", screen.statusView.getText().toString());
        assertEquals("0 of 1 finished", screen.detailView.getText().toString());
        assertEquals("Resume", screen.toggleButton.getText().toString());
        assertEquals(View.GONE, screen.progressBar.getVisibility());

        // While the stand-in is held, the resumed download waits for its answer.
        synchronized (service) {
            // Inside the block, the screen must already show the resumed item as waiting, at 0 KB
            // of its 256 KB, with the toggle now reading Suspend. The download only completes
            // after the block ends.
            screen.toggleButton.performClick();
            AppHost.waitFor(() -> screen.titleView.getText().length() > 0);
            assertEquals("Harbour Lights", screen.titleView.getText().toString());
            assertEquals("Waiting: Harbour Lights", screen.statusView.getText().toString());
            assertEquals("0 KB of 256 KB (0%)", screen.progressTextView.getText().toString());
            assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
            assertEquals("Suspend", screen.toggleButton.getText().toString());
        }
        // Once the queue finishes, the title is cleared, the progress text is hidden and the
        // action button is disabled.
        AppHost.waitFor(() -> "All downloads finished".equals(screen.statusView.getText().toString()));
        assertEquals("", screen.titleView.getText().toString());
        assertEquals(View.GONE, screen.progressTextView.getVisibility());
        assertFalse(screen.actionButton.isEnabled());

        // A second suspended item, a1, enables the action button again. Clicking it cancels the
        // queue, which then reports QUEUE_FINISHED and disables the toggle.
        cm.suspendDownloadQueue();
        cm.downloads.enqueue(cm.findItemByID("a1"));
        AppHost.idle(50);
        assertTrue(screen.actionButton.isEnabled());
        screen.actionButton.performClick();
        AppHost.idle(50);
        assertEquals("Downloads canceled", screen.statusView.getText().toString());
        assertEquals(ContentManager.QueueStatus.QUEUE_FINISHED, cm.queueStatus());
        assertFalse(screen.toggleButton.isEnabled());
    }
}
