/*
 * Handles a settings click by calling update(true) on the content manager, showing a long
 * refreshing toast and finishing the hosting activity.
 */
package app.ui;

import android.widget.Toast;

import androidx.preference.Preference;

import com.jalrador.player.SettingsFragment;
import com.protectsoftware.player.R;

import util.DeviceUtils;

public class RefreshPreferenceListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment settingsFragment;

    public RefreshPreferenceListener(SettingsFragment frag) { settingsFragment = frag; }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DeviceUtils.getInstance(settingsFragment.getActivity()).contentManager.update(true);
        // The toast is created before finish() is called, while the activity is still running.
        Toast.makeText(settingsFragment.getActivity(), R.string.refreshing_, Toast.LENGTH_LONG).show();
        settingsFragment.getActivity().finish();
        return true;
    }
}
