/*
 * Tests ContentManager rules under Robolectric against a content service that AppHost starts
 * before each test and stops after it. A Recorder delegate is created with the shared manager when
 * the test object is built. It logs each status and each dirty mark into one list, and each task
 * outcome into another, so tests can assert the order in which the core calls its delegates.
 */
package com.jalrador.DLM;

import static com.jalrador.DLM.ContentManager.Status.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.jalrador.ui.content.DownloadStatusActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentservice.ContentService;
import start.AppHost;

/** Rules of the core that no job's test reaches: the statuses every delegate is told, a destroyed screen's delegate, and an account dialog without an account. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
    ContentService service;
    ContentManager manager = AppHost.contentManager();
    /**
     * Built as a field, so it exists before startService runs.
     */
    Recorder events = new Recorder(manager);

    static class Recorder extends ContentManagerDelegate {
        /**
         * Statuses and the string "dirty" share one list, so markDirty calls and status changes
         * appear in the order they were received.
         */
        final List<Object> statuses = new ArrayList<>();
        /**
         * Finished tasks are logged as result:message and failed ones as failed:message. The tag
         * is dropped in both cases.
         */
        final List<String> tasks = new ArrayList<>();

        Recorder(ContentManager manager) {
            super(manager, true, true);
        }

        @Override public void markDirty() { statuses.add("dirty"); }
        @Override public void onStatusChanged(ContentManager.Status status) { statuses.add(status); }
        @Override public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String message) { tasks.add(result + ":" + message); }
        @Override public void onContentTaskFailed(String tag, ContentManager.ContentTaskResult result, String message) { tasks.add("failed:" + message); }
    }

    // The application activated the manager as it started; the recorder is added before the news of it arrives.
    @Before
    public void startService() throws Exception {
        service = AppHost.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void statusGoesThroughInitializingAndUpdatingToActiveForEveryDelegate() throws Exception {
        // Waits on an empty job submitted to the manager's worker, then idles, so the start-up
        // notices have been delivered before they are checked.
        manager.worker.submit(() -> { }).get();
        AppHost.idle(50);
        // Only the first two entries are compared, since more may follow. Clearing the list
        // afterwards lets the later counts start from zero.
        assertEquals(Arrays.asList(STATUS_INITIALIZING, STATUS_ACTIVE), events.statuses.subList(0, 2));
        events.statuses.clear();
        Recorder late = new Recorder(manager);
        // A delegate activated after start-up is first marked dirty and then told the current
        // status. The older recorder also receives one entry, which the later assertion shows to
        // be STATUS_ACTIVE.
        late.activate();
        AppHost.waitFor(() -> late.statuses.size() == 2 && events.statuses.size() == 1);
        assertEquals(Arrays.asList("dirty", STATUS_ACTIVE), late.statuses);

        // Once deleted, the late recorder must receive nothing more. An update sends UPDATING and
        // then ACTIVE to the remaining recorder, while the late one keeps its two entries.
        late.delete();
        manager.update();
        AppHost.waitFor(() -> events.statuses.size() == 3);
        assertEquals(Arrays.asList(STATUS_ACTIVE, STATUS_UPDATING, STATUS_ACTIVE), events.statuses);
        assertEquals(2, late.statuses.size());
    }

    // A screen's delegate leaves the core with its screen, and so do the calls held for it
    @Test
    public void aDestroyedScreensDelegateLeavesTheCore() {
        ActivityController<DownloadStatusActivity> screen = Robolectric.buildActivity(DownloadStatusActivity.class).setup();
        // The delegate is read from the screen's changeListener field. A task failure sent while
        // the screen is stopped is held for that delegate, and destroying the screen must remove
        // the delegate from both the screens and held maps.
        ContentManagerDelegate delegate = screen.get().changeListener;
        screen.pause().stop();
        manager.taskFailed("task", "failed");
        AppHost.idle(50);
        assertTrue(ContentManager.held.containsKey(delegate));
        screen.destroy();
        assertFalse(ContentManager.screens.containsKey(delegate) || ContentManager.held.containsKey(delegate));
    }

    @Test
    public void accountDialogsFailWithoutAccount() {
        // No one is signed in here, so preparing the ManageDevices dialog reports the sign-in
        // message twice, first through onContentTaskFailed and then through onContentTaskFinished
        // with TASK_RESULT_FAILED, in that order.
        manager.prepareDialog("ManageDevices");
        AppHost.waitFor(() -> events.tasks.size() == 2);
        assertEquals(Arrays.asList("failed:Please sign in first.", "TASK_RESULT_FAILED:Please sign in first."), events.tasks);
    }
}
