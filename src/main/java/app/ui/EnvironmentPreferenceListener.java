/*
 * Lets the user pick a content service environment from a list dialog. The names come from the
 * first element of each entry in ContentManager's available environment list. On selection, the
 * entry's second element, a service URL, is saved under "ContentServiceURL" in the private
 * "FluxContent" preferences and passed to the content manager. The settings fragment's shared
 * toast then asks the user to sign in again, and the fragment's version info is refreshed.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.EnvironmentList;
import com.jalrador.player.SettingsFragment;

import util.DeviceUtils;

public class EnvironmentPreferenceListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment settingsFragment;

    public EnvironmentPreferenceListener(SettingsFragment frag) { settingsFragment = frag; }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        EnvironmentList envList = ContentManager.getAvailableEnvironments();
        // The names array has one slot per environment, so the adapter's positions match the
        // list's indexes.
        String[] names = new String[envList.size()];
        for (int i = 0; i < envList.size(); i++)
            names[i] = envList.get(i).getFirst();

        AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.getActivity())
                .setTitle("Select Environment");
        builder.setCancelable(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(settingsFragment.getActivity(), android.R.layout.simple_list_item_1, names);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences preferences = settingsFragment.getActivity().getSharedPreferences("FluxContent", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The list is fetched again here and indexed by the tapped position, so the chosen
                // URL matches the shown name only while both fetches return the same order.
                EnvironmentList envList = ContentManager.getAvailableEnvironments();

                String serviceURL = envList.get(which).getSecond();
                // An empty URL removes the stored key rather than saving an empty string, but the
                // empty value is still passed to setServiceURL below.
                if (serviceURL.length() == 0) {
                    editor.remove("ContentServiceURL");
                } else {
                    editor.putString("ContentServiceURL", serviceURL);
                }

                DeviceUtils.getInstance(settingsFragment.getActivity()).contentManager.setServiceURL(serviceURL);
                String text = String.format("Enviroment selected\n\nYou have to sign in again with a %s account.",
                        envList.get(which).getFirst());
                settingsFragment.toast.setText(text);
                settingsFragment.toast.setDuration(Toast.LENGTH_LONG);
                settingsFragment.toast.show();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so updateVersionInfo already sees the new value.
                editor.apply();

                settingsFragment.updateVersionInfo();
            }
        };

        builder.setAdapter(adapter, listener);

        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }
}
