/*
 * Checks the settings screen against the local content service. open builds SettingsActivity and
 * finds the SettingsFragment by its tag, entry looks up a preference by key, and core reads the
 * DLMCore shared preferences. setUp starts a service without signing in, so each test either opens
 * the screen signed out or signs in first, and tearDown stops it. Preferences are clicked as a
 * user would, and the tests check summaries, toasts, dialogs and what the core or the stored
 * preferences report afterwards.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;
import com.jalrador.DLM.NetworkSettings;
import com.jalrador.DLM.PlayerTestBase;
import com.jalrador.DLM.WebDialogFields;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.streaming.DownloadService;
import contentservice.ContentService;
import n5.k_2;
import start.AppHost;
import util.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ContentService service;
    SettingsActivity activity;
    SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        service = AppHost.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Must run before entry or core, which use the fields it sets.
     */
    void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
    }

    Preference entry(String key) {
        return settings.findPreference(key);
    }

    SharedPreferences core() {
        return activity.getSharedPreferences("DLMCore", 0);
    }

    @Test
    public void settingsFollowTheAccountAndReachTheCore() throws Exception {
        open();
        // Signed out, the account reads "Not signed in" and both device entries are disabled;
        // after signing in the summary becomes the account name.
        assertEquals("Not signed in", entry("content_account").getSummary());
        assertFalse(entry("device_manage").isEnabled() || entry("device_deauthorize").isEnabled());
        AppHost.signIn(service, "demo");
        AppHost.waitFor(() -> "demo".equals(entry("content_account").getSummary()));
        assertTrue(entry("device_manage").isEnabled() && entry("device_deauthorize").isEnabled());

        entry("content_refresh").performClick();
        assertEquals("Refreshing…", ShadowToast.getTextOfLatestToast());

        List<Integer> requirements = new ArrayList<>();
        // The listener is added to the download manager's list e, and its d adds the a field of
        // each value it is given to requirements.
        DownloadService.getInstance().getDownloadManager(activity).e.add(new k_2.d_2() {
            @Override
            public void d(k_2 manager, o5.a_2 required, int notMet) {
                requirements.add(required.a);
            }
        });
        // The first click allows mobile downloads and the second takes that back; the listener
        // sees the values 1 and then 3.
        entry("download_restrict_to_wifi").performClick();
        assertTrue(NetworkSettings.defaultSettings().getAllowMobileDownloads());
        entry("download_restrict_to_wifi").performClick();
        assertFalse(NetworkSettings.defaultSettings().getAllowMobileDownloads());
        assertEquals(List.of(1, 3), requirements);

        ListPreference quality = (ListPreference) entry("download_quality_video");
        quality.setValue("standard");
        // The summary is the first line of the chosen entry's text, and standard is entry 1.
        assertEquals(quality.getEntries()[1].toString().split("\n")[0], quality.getSummary());

        TwoStatePreference autoUpdate = (TwoStatePreference) entry("download_auto_update");
        autoUpdate.performClick();
        // DisableAutoUpdate holds the opposite of the switch: 0 when checked, 1 when not; the
        // default of -1 would show it was never written.
        assertEquals(autoUpdate.isChecked() ? 0 : 1, core().getInt("DisableAutoUpdate", -1));
        autoUpdate.performClick();
        assertEquals(autoUpdate.isChecked() ? 0 : 1, core().getInt("DisableAutoUpdate", -1));

        entry("recommendations_enabled").performClick();
        // recommendations defaults to true, so false proves the click wrote it.
        assertFalse(core().getBoolean("recommendations", true));
        assertTrue(entry("info_version").getSummary().toString().startsWith("1.0 (1)"));

        entry("device_manage").performClick();
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("webDisplayDialog") != null);

        ListPreference storage = (ListPreference) entry("content_storage_location");
        assertFalse(storage.isVisible());
        String path = activity.getExternalFilesDirs(null)[0].getPath();
        // The storage entry is hidden, so its change listener is called directly with the first
        // external files directory, and the core's content path must follow it.
        storage.callChangeListener(path);
        assertEquals(path, AppHost.contentManager().getContentPath());
    }

    // A new start of the app reads the stored "Wi-Fi only" switch, and the core's video downloads
    // take the stored quality (the stand-in's "standard" file is half the size).
    @Test
    public void storedDownloadSettingsReachTheCore() throws Exception {
        open();
        entry("download_restrict_to_wifi").performClick();
        ((ListPreference) entry("download_quality_video")).setValue("standard");
        // The settings above are stored, then the live setting is forced off, so true after
        // DeviceUtils.initialize shows the stored value was read again.
        NetworkSettings.defaultSettings().setAllowMobileDownloads(false);
        DeviceUtils.initialize();
        AppHost.contentManager();
        assertTrue(NetworkSettings.defaultSettings().getAllowMobileDownloads());
        AppHost.signIn(service, "demo");
        PlayerTestBase.download("v1");
        // 131072 bytes is the size of the standard-quality v1 file.
        assertEquals(131072, new File(AppHost.contentManager().getContentPath(), "v1.flx").length());
    }

    @Test
    public void sevenTapsRevealTheDeveloperEntries() throws Exception {
        open();
        for (int i = 1; i <= 6; i++) {
            entry("info_version").performClick();
            // Taps 3 to 6 show a countdown toast, e.g. the fourth says "3 more"; the seventh
            // reveals adv_server.
            if (i > 2) assertEquals((7 - i) + " more", ShadowToast.getTextOfLatestToast());
        }
        assertNull(entry("adv_server"));
        entry("info_version").performClick();
        assertEquals("Local", entry("adv_server").getSummary());
        entry("streaming_forced").performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("streaming_forced", false));
        entry("web_debug").performClick();
        assertTrue(((TwoStatePreference) entry("web_debug")).isChecked());

        SharedPreferences flux = activity.getSharedPreferences("FluxContent", 0);
        // The server picker is opened twice, choosing item 0 (Production) and then item 1;
        // afterwards the stored ContentServiceURL is this service's URL and the environment reads
        // Local.
        for (int pick : new int[] {0, 1}) {
            entry("adv_server").performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Production", picker.getListView().getAdapter().getItem(0));
            shadowOf(picker.getListView()).performItemClick(pick);
            AppHost.idle(100);
        }
        assertEquals(service.url(), flux.getString("ContentServiceURL", null));
        assertEquals("Local", AppHost.contentManager().getDisplayEnvironment());

        int count = settings.getPreferenceScreen().getPreferenceCount();
        // Developer actions are reached by position from the end of the screen, so adding or
        // moving preferences near the end changes which action each index hits.
        settings.getPreferenceScreen().getPreference(count - 3).performClick();
        assertEquals("License store reset", ShadowToast.getTextOfLatestToast());
        settings.getPreferenceScreen().getPreference(count - 4).performClick();
        assertEquals("Web Cache cleared", ShadowToast.getTextOfLatestToast());
        settings.getPreferenceScreen().getPreference(count - 5).performClick();
        // The fifth from last finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingThisDeviceShowsTheDeauthorizedAlert() throws Exception {
        AppHost.signIn(service, "demo");
        ContentManager manager = AppHost.contentManager();
        // Registers this device, so the ManageDevices dialog can list it.
        manager.registerDeviceAsync("phone", "");
        open();
        String[] dialog = new String[1];
        new ContentManagerDelegate(manager, false, false) {
            @Override
            public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String message) {
                // Only the prepare-dialog task's message is kept; it is what getDialogFields reads
                // the fields from.
                if (tag.equals(ContentManager.getTASK_PREPARE_DIALOG())) dialog[0] = message;
            }
        };
        manager.prepareDialog("ManageDevices");
        AppHost.waitFor(() -> dialog[0] != null);
        WebDialogFields fields = manager.getDialogFields(dialog[0]);
        // Field 1 gets this device's stored deviceId, so executing the dialog removes this device.
        fields.get(1).setValues(core().getString("deviceId", ""));
        manager.executeDialog(fields);
        AppHost.idle(300);

        entry("content_refresh").performClick();
        // The next refresh finds the device removed, shows deauthDialog and leaves the screen
        // signed out.
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("deauthDialog") != null);
        assertEquals("Not signed in", entry("content_account").getSummary());
        assertFalse(entry("device_manage").isEnabled());
    }
}
