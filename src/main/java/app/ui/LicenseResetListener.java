/*
 * Settings click handler that removes every license held by the default LicenseManager without
 * asking first. It then shows a long toast confirming the reset and returns true to mark the click
 * as handled.
 */
package app.ui;

import android.widget.Toast;

import androidx.preference.Preference;

import com.jalrador.DLM.LicenseManager;
import com.jalrador.player.SettingsFragment;

public class LicenseResetListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public LicenseResetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LicenseManager.defaultManager().removeAllLicenses();
        Toast.makeText(fragment.getContext(),"License store reset",Toast.LENGTH_LONG).show();
        return true;
    }
}
