package com.jalrador.DLM;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentservice.ContentService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class CoreTestBase {
    ContentService service;
    ContentManager manager;
    Recorder events;

    static class Recorder extends ContentManagerDelegate {
        final List<ContentManager.Status> statuses = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        final List<String> failed = new ArrayList<>();
        final List<ContentItemChange> changes = new ArrayList<>();
        final List<UserAction.ActionType> actions = new ArrayList<>();
        int dirty;

        Recorder(ContentManager manager) {
            super(manager, true, true);
        }

        @Override public void markDirty() { dirty++; }
        @Override public void onStatusChanged(ContentManager.Status status) { statuses.add(status); }
        @Override public void onContentItemChanged(ContentItemChange change) { changes.add(change); }
        @Override public void onUserActionRequired(UserAction action) { actions.add(action.type()); }
        @Override public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String message) { finished.add(tag + ":" + result + ":" + message); }
        @Override public void onContentTaskFailed(String tag, ContentManager.ContentTaskResult result, String message) { failed.add(tag + ":" + message); }

        String finished(String tag) {
            for (String entry : finished) {
                if (entry.startsWith(tag + ":")) return entry.substring(tag.length() + 1);
            }
            return null;
        }
    }

    @Before
    public void startService() throws IOException {
        service = ContentService.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FluxContent", 0).edit().putString("ContentServiceURL", service.url()).commit();
        manager = new ContentManager(app);
        events = new Recorder(manager);
        manager.activate();
        waitFor(() -> manager.status() == ContentManager.Status.STATUS_ACTIVE);
    }

    @After
    public void stopService() {
        service.stop();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(ContentManager.readAll(in), StandardCharsets.UTF_8);
        }
    }

    // Signs in the way the sign-in page does: the page's form leads to the result URL the core reads.
    void signIn(String account) throws IOException {
        String page = get(service.url() + "/signin/submit?account=" + account);
        manager.authenticateFromURL(service.url() + page.replaceAll("(?s).*url=([^\"]*)\".*", "$1"));
        waitFor(() -> events.finished(ContentManager.getTASK_ACCOUNT_UPDATE()) != null && manager.status() == ContentManager.Status.STATUS_ACTIVE);
    }
}
