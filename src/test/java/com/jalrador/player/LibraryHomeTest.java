/*
 * Launches the app the way the launcher would and checks the library home as the account changes:
 * signed out, signed in to an empty account, then to the demo library. launch waits until the
 * core's sign-in URL is no longer about:blank, then resolves the launcher activity through the
 * package manager instead of naming it. The tests read the activity's switcher, tab layout, pager
 * and drawer menu directly. drain blocks on an empty task run through the core's worker executor,
 * then idles the main looper.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrador.DLM.ContentManager;
import com.protectsoftware.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentservice.ContentService;
import start.AppHost;

/** P1: the library home, started as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHomeTest {
    ContentService service;
    ContentManagerActivity activity;

    @Before
    public void launch() throws Exception {
        service = AppHost.start();
        // Waiting here keeps the activity from starting before the core knows the service's
        // sign-in URL.
        AppHost.waitFor(() -> !AppHost.contentManager().getURL(ContentManager.URLType.URL_SIGNIN).equals("about:blank"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The cast fails the test if the launcher resolves to anything but ContentManagerActivity.
        activity = (ContentManagerActivity) Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), intent).setup().get();
        AppHost.idle(200);
    }

    @After
    public void stopService() {
        service.stop();
    }

    // Waits until the core's worker has finished what it was given
    public static void drain() throws Exception {
        // worker is a private field of ContentManager, reached by reflection; get() on the empty
        // task returns only once the executor has run it.
        java.lang.reflect.Field worker = ContentManager.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((java.util.concurrent.ExecutorService) worker.get(AppHost.contentManager())).submit(() -> { }).get();
        AppHost.idle(50);
    }

    boolean messageShown() {
        // Child 1 of the switcher is the message view, and the home counts as showing a message
        // only when the tabs are hidden as well.
        return activity.contentSwitcher.getDisplayedChild() == 1 && activity.tabLayout.getVisibility() == View.GONE;
    }

    boolean signInOffered() {
        return activity.navigationView.getMenu().findItem(R.id.MENU_ITEM_SIGNIN).isVisible();
    }

    @Test
    public void libraryHome() throws Exception {
        // Signed out, the home shows the message, offers sign-in and opens the drawer.
        assertTrue(messageShown());
        assertTrue(signInOffered());
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.navigationView));

        AppHost.signIn(service, "empty");
        AppHost.idle(200);
        assertTrue(messageShown());
        // The empty account still shows the message, but sign-in is no longer offered.
        assertFalse(signInOffered());

        AppHost.signIn(service, "demo");
        AppHost.waitFor(() -> activity.tabLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, activity.contentSwitcher.getDisplayedChild());
        String[] tabs = {"Categories", "Recent", "Titles", "Artists"};
        assertEquals(tabs.length, activity.tabLayout.getTabCount());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], activity.tabLayout.getTabAt(i).getText().toString());
        }
        // The pager starts on index 1, the Recent tab, not on the first tab.
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.MENU_ITEM_SHOP).isVisible());
    }

    @Test
    public void progressWhileUpdating() throws Exception {
        AppHost.signIn(service, "empty");
        View progress = activity.findViewById(R.id.logoProgressBar);
        // Lets the work the sign-in started finish first, so the progress seen inside the block
        // comes from the update started there.
        drain();
        // The stand-in answers no request while the test holds it, so the update stays running
        synchronized (service) {
            AppHost.contentManager().update();
            AppHost.waitFor(() -> progress.getVisibility() == View.VISIBLE);
            assertTrue(messageShown());
        }
        // Once the lock is released the update can complete, and the progress bar hides again.
        AppHost.waitFor(() -> progress.getVisibility() == View.GONE);
    }
}
