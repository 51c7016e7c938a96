/*
 * Handles a settings click by resetting the web cache of the content manager from DeviceUtils for
 * the fragment's activity, then shows a long confirmation toast.
 */
package app.ui;

import android.widget.Toast;

import androidx.preference.Preference;

import com.jalrador.player.SettingsFragment;

import util.DeviceUtils;

public class ClearCachePreferenceListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment settingsFragment;

    public ClearCachePreferenceListener(SettingsFragment frag) { settingsFragment = frag; }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DeviceUtils.getInstance(settingsFragment.getActivity()).contentManager.webCache().reset();
        Toast.makeText(settingsFragment.getContext(), "Web Cache cleared", Toast.LENGTH_LONG).show();
        // Returning true reports the click as handled.
        return true;
    }
}
