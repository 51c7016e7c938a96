/*
 * Builds the settings screen from an XML preference resource and wires each entry to the shared
 * content manager, the network settings or the download service. A content manager observer,
 * created with the screen and removed in onDestroy, refreshes the account entries when status
 * changes and shows an alert when a login is requested on a deauthorized device. Tapping the
 * version entry seven times adds a set of developer entries once, and then updateVersionInfo runs
 * again so the environment text moves from the version summary to its own entry. The storage
 * location list is made from the app's external files folders that report blocks, and it is shown
 * only when there is more than one.
 */
package com.jalrador.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import app.streaming.DownloadService;
import app.ui.AlertDialogFragment;
import app.ui.ClearCachePreferenceListener;
import app.ui.DebugToggleListener;
import app.ui.EnvironmentPreferenceListener;
import app.ui.LicenseResetListener;
import app.ui.ObservingDelegate;
import app.ui.RefreshPreferenceListener;
import app.ui.WebDialogFragment;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.NetworkSettings;
import com.jalrador.DLM.UserAction;
import com.protectsoftware.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import util.DeviceUtils;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Created in onCreatePreferences and deleted in onDestroy, so it observes the content manager
     * only while the fragment exists.
     */
    public SettingsManagerListener accountListener;

    /**
     * Counts taps on the version entry toward the seven needed to unlock the developer entries; it
     * goes back to 0 on unlock.
     */
    public int tapCount = 0;
    /**
     * One toast is reused, so quick taps update a single countdown message instead of stacking
     * several.
     */
    public Toast toast = null;

    private static final int NO_VALUE = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every key looked up below except adv_server is used without a null check, so each must
        // be defined in this resource.
        addPreferencesFromResource(R.xml.settings);

        accountListener = new SettingsManagerListener(DeviceUtils.getInstance(getActivity()).contentManager);

        Preference refreshPref = findPreference("content_refresh");
        refreshPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The toast appears as soon as the refresh is started; it does not wait for the
                // refresh to finish.
                DeviceUtils.getInstance(getActivity()).contentManager.update();

                final Context context = getActivity();
                Toast t = Toast.makeText(context, R.string.refreshing_, Toast.LENGTH_LONG);
                t.show();

                return true;
            }
        });

        TwoStatePreference restrictWifi = (TwoStatePreference) findPreference("download_restrict_to_wifi");
        restrictWifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch stores "restrict to Wi-Fi", so mobile downloads are allowed only when
                // it is off: turning it on passes false.
                boolean useMobile = !(boolean)newValue;
                NetworkSettings defaultSettings = NetworkSettings.defaultSettings();
                defaultSettings.setAllowMobileDownloads(useMobile);

                // Running downloads are told about the change only on API 25 and later; on older
                // versions only the default settings object changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    DownloadService.getInstance().applyNetworkSettings(getContext());
                }

                // Returning true lets the preference save the new value.
                return true;
            }
        });

        ListPreference videoQualityPref = (ListPreference) findPreference("download_quality_video");
        // Shows only the first line of the selected entry: an entry "High\nlarger files" gives the
        // summary "High". A value that is not among the entry values gives no summary.
        Preference.SummaryProvider<Preference> summaryProvider = new Preference.SummaryProvider<Preference>() {

            @Override
            public CharSequence provideSummary(Preference preference) {
                final ListPreference listPref = (ListPreference) preference;
                int index = listPref.findIndexOfValue(listPref.getValue());
                if (index >= 0) {
                    String entry = listPref.getEntries()[index].toString();
                    int newLine = entry.indexOf("\n");
                    if (newLine >= 0) {
                        entry = entry.substring(0, newLine);
                    }
                    return entry;
                }
                return null;
            }
        };
        videoQualityPref.setSummaryProvider(summaryProvider);

        TwoStatePreference recommendationsPref = (TwoStatePreference) findPreference("recommendations_enabled");
        recommendationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean val = (Boolean) newValue;
                DeviceUtils.getInstance(getActivity()).contentManager.setRecommendationsEnabled(val);
                return true;
            }
        });

        TwoStatePreference autoUpdate = (TwoStatePreference) findPreference("download_auto_update");
        autoUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean value = (boolean)newValue;
                // Switch on writes 0 to "DisableAutoUpdate" and switch off writes 1.
                DeviceUtils.getInstance(getActivity()).contentManager.preferences().write("DisableAutoUpdate", (value ? 0 : 1));
                return true;
            }
        });

        // Fails right away if the device utility instance is missing, before the click listeners
        // below depend on it.
        Objects.requireNonNull(DeviceUtils.getInstance(getActivity()));
        findPreference("device_manage").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The transaction comes from the manager that hosts this fragment, and show
                // commits it.
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                WebDialogFragment.newInstance("ManageDevices").show(fragmentTransaction, "manageDevicesDialog");
                return true;
            }
        });

        findPreference("device_deauthorize").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                WebDialogFragment.newInstance("DeauthorizeDevice").show(fragmentTransaction, "deauthorizeDeviceDialog");
                return true;
            }
        });

        updateAccountPreferences();

        final Preference version = findPreference("info_version");
        updateVersionInfo();
        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Taps 1 and 2 do nothing visible, taps 3 to 6 count down ("4 more" on tap 3, "1
                // more" on tap 6), and tap 7 unlocks.
                int n = tapCount + 1;
                tapCount = n;
                if (n > 2 && n < 7) {
                    final String string = String.format("%d more", 7 - n);
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
                    }
                    else {
                        toast.setText(string);
                    }
                    toast.show();
                }
                else if (n >= 7) {
                    // The toast always exists here, because a tap from 3 to 6 has created it
                    // before the count can reach 7.
                    toast.cancel();
                    tapCount = NO_VALUE;

                    Preference environmentPref = findPreference("adv_server");
                    // The developer entries are added only once; later unlocks find adv_server
                    // already present and add nothing.
                    if(environmentPref == null) {
                        PreferenceGroup preferenceGroup = getPreferenceScreen();
                        environmentPref = new Preference(getContext(), null);
                        environmentPref.setKey("adv_server");
                        environmentPref.setTitle("Environment");
                        preferenceGroup.addPreference(environmentPref);

                        final String text = DeviceUtils.getInstance(getActivity()).contentManager.getDisplayEnvironment();
                        environmentPref.setSummary(text);
                        environmentPref.setOnPreferenceClickListener(new EnvironmentPreferenceListener(SettingsFragment.this));

                        final Preference refreshAllPref = new Preference(getContext(), null);
                        refreshAllPref.setTitle("Refresh All");
                        preferenceGroup.addPreference(refreshAllPref);
                        refreshAllPref.setOnPreferenceClickListener(new RefreshPreferenceListener(SettingsFragment.this));

                        final Preference clearCachePref = new Preference(getContext(), null);
                        clearCachePref.setTitle("Clear Image Cache");
                        preferenceGroup.addPreference(clearCachePref);
                        clearCachePref.setOnPreferenceClickListener(new ClearCachePreferenceListener(SettingsFragment.this));

                        final Preference resetLicensePref = new Preference(getContext(), null);
                        resetLicensePref.setTitle("Reset License store");
                        preferenceGroup.addPreference(resetLicensePref);
                        resetLicensePref.setOnPreferenceClickListener(new LicenseResetListener(SettingsFragment.this));
                        
                        final Preference forceStreamingPref = new SwitchPreference(getContext(), null);
                        forceStreamingPref.setTitle("Force Streaming Video");
                        forceStreamingPref.setSummary("Use streaming for all video content");
                        // The key makes the switch save its state to the shared preferences under
                        // "streaming_forced".
                        forceStreamingPref.setKey("streaming_forced");
                        preferenceGroup.addPreference(forceStreamingPref);


                        final Preference webDebugPref = new SwitchPreference(getContext(), null);
                        webDebugPref.setTitle("Allow web debug");
                        webDebugPref.setKey("web_debug");
                        webDebugPref.setOnPreferenceChangeListener(new DebugToggleListener(SettingsFragment.this));
                        preferenceGroup.addPreference(webDebugPref);

                        // Called again so that the environment text moves from the version summary
                        // into the new adv_server entry.
                        updateVersionInfo();
                    }
                }
                return true;
            }
        });


        ListPreference storagePref = (ListPreference)findPreference("content_storage_location");
        // The array can hold null entries for volumes that are not available; the loop skips them.
        File[] dirs = ContextCompat.getExternalFilesDirs(getActivity(), null);
        ArrayList<CharSequence> entries = new ArrayList<>();
        ArrayList<CharSequence> entryValues = new ArrayList<>();

        for(File file : dirs) {
            boolean isValidPath = false;
            if(file != null) {
                String path = file.toString();
                try {
                    // StatFs throws IllegalArgumentException for a path it cannot read, and a
                    // volume that reports zero blocks is also skipped.
                    StatFs stat = new StatFs(path);
                    isValidPath = stat.getBlockCount() > 0;
                } catch (IllegalArgumentException ex) { }

                if (isValidPath) {
                    // Passing true adds a free-space line to each choice in the list.
                    entries.add(getStorageLabel(path, true));
                    entryValues.add(path);
                }
            }
        }
        storagePref.setEntries(entries.toArray(new CharSequence[entries.size()]));
        storagePref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));

        String currentPath = DeviceUtils.getInstance(getActivity()).contentManager.getContentPath();
        storagePref.setValue(currentPath);

        String summary = getStorageLabel(currentPath, false);
        storagePref.setSummary(summary);
        // With one location or none, the entry is disabled as well as hidden.
        storagePref.setEnabled(entries.size() > 1);

        // only show the storage choice when there is more than one location
        boolean visible = entries.size() > 1;
        storagePref.setVisible(visible);

        storagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String path = (String) newValue;
                preference.setSummary(getStorageLabel(path, false));
                // The new path is handed to the device utility, and the summary is updated to the
                // label without free space.
                DeviceUtils.getInstance(getActivity()).setContentPath(path);
                return true;
            }
        });
    }

    /**
     * Refreshes the account entries; it runs during setup and after each content manager status
     * change. The account entry is for display only and stays disabled; the two device entries are
     * enabled only while credentials are stored.
     */
    public final void updateAccountPreferences() {
        ContentManager dlm = DeviceUtils.getInstance(getActivity()).contentManager;

        Preference accountPref = findPreference("content_account");
        String credentials = dlm.getDisplayUserCredentials();
        String summary = 0 < credentials.length() ? credentials : getActivity().getString(R.string.not_signed_in);
        accountPref.setSummary(summary);
        accountPref.setEnabled(false);

        final Preference manageDevicesPref = findPreference("device_manage");
        manageDevicesPref.setEnabled(dlm.hasUserCredentials());

        final Preference deauthorizePref = findPreference("device_deauthorize");
        deauthorizePref.setEnabled(dlm.hasUserCredentials());
    }

    /**
     * Builds a summary such as "2.1 (45)" and appends markers for a debuggable build and for
     * device features 1 and 2. The environment text goes to adv_server once that entry exists;
     * before that it is added on its own line to the version summary, and only when it is not
     * empty. If the package lookup fails, the summary is left unchanged.
     */
    public void updateVersionInfo() {
        final Preference version = findPreference("info_version");
        PackageInfo pInfo;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            String versionText = String.format("%s (%d)", pInfo.versionName, pInfo.versionCode);

            final boolean isDebug = 0 != (pInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE);
            if (isDebug) versionText += " DEBUG";

            if (DeviceUtils.hasFeature(getActivity(), 1)) versionText += " HPV";

            if (DeviceUtils.hasFeature(getActivity(), 2)) versionText += " 4K";

            Preference environmentPref = findPreference("adv_server");
            final String text = DeviceUtils.getInstance(getActivity()).contentManager.getDisplayEnvironment();
            if(environmentPref != null) {
                environmentPref.setSummary(text);
            } else if (0 < text.length()) {
                versionText += "\n" + text;
            }

            version.setSummary(versionText);
        } catch (PackageManager.NameNotFoundException e) { }
    }

    /**
     * Splitting "/storage/emulated/0/x" on the separator gives "", "storage", "emulated", …, so
     * index 2 is the volume name. "emulated" gives the internal label, a name starting with
     * "sdcard" gives the total size rounded up to whole GiB (31.2 GiB shows as "32 GB" plus the
     * external label), and any other name keeps the unknown label. Paths with two or fewer parts
     * also stay unknown. When skipValidityCheck is true, a free-space line in GiB is appended.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public String getStorageLabel(final String path, final boolean skipValidityCheck) {
        String descr = getString(R.string.storage_type_unknown);

        String[] subPaths = path.split(File.separator);
        if(subPaths.length > 2) {
            StatFs stats;
            // A path on storage that is no longer mounted keeps the unknown label.
            try {
                stats = new StatFs(path);
            } catch (IllegalArgumentException ex) {
                return descr;
            }

            long count = stats.getTotalBytes();
            long countFree = stats.getFreeBytes();

            if (subPaths[2].equalsIgnoreCase("emulated"))
            {
                descr = getString(R.string.storage_type_internal);
            } else if (subPaths[2].startsWith("sdcard"))
            {
                String label = getString(R.string.storage_type_external);
                int totalGiB = (int) Math.ceil(count / (1024.0 * 1024 * 1024));
                descr = String.format("%d GB %s", totalGiB, label);
            }

            if(skipValidityCheck) {
                descr += "\n" + String.format(getString(R.string.storage_space_available), countFree / (1024.0 * 1024 * 1024));
            }
        }
        return descr;
    }

    @Override
    public void onDestroy() {
        // Removes the observer before the fragment goes away, so it does not keep calling into a
        // destroyed screen.
        accountListener.delete();
        super.onDestroy();
    }

    /**
     * Inner class, so its callbacks can call the enclosing fragment's updateAccountPreferences and
     * getActivity.
     */
    public class SettingsManagerListener extends ObservingDelegate {
        public SettingsManagerListener(ContentManager dlm) {
            super(dlm, true, false);
        }

        public Activity getHostActivity() {
            return SettingsFragment.this.getActivity();
        }

        @Override
        public void onStatusChanged(ContentManager.Status status) {
            // The account entries are refreshed on the UI thread after each status change.
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    updateAccountPreferences();
                }
            };
            getHostActivity().runOnUiThread(task);
        }

        @Override
        public void onUserActionRequired(final UserAction action) {
            // Only a login request on a device whose status is DEVICE_DEAUTHORIZED shows the
            // alert; every other action is ignored.
            if (action.type() == UserAction.ActionType.ACTION_REQUEST_LOGIN) {
                if(DeviceUtils.getInstance(getActivity()).contentManager.deviceStatus() == ContentManager.DeviceStatus.DEVICE_DEAUTHORIZED) {
                    AlertDialogFragment.newInstance(getString(R.string.AlertMessageDeauthorized), getString(R.string.AlertTitleDeauthorized))
                        .show(getFragmentManager(), "deauthDialog");
                }
            }
        }
    }
}
