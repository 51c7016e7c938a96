/*
 * Preference listener that turns WebView contents debugging on or off for the whole app to match
 * the new boolean value. It returns true so the preference keeps that value; the fragment argument
 * is not used.
 */
package app.ui;

import android.webkit.WebView;

import androidx.preference.Preference;

import com.jalrador.player.SettingsFragment;

public class DebugToggleListener implements Preference.OnPreferenceChangeListener {

    public DebugToggleListener(SettingsFragment fragment) {

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        WebView.setWebContentsDebuggingEnabled((boolean)newValue);
        return true;
    }

}
