/*
 * Builds a vertical layout in code: the account text, then two buttons that open the
 * WebDialogFragment pages "ManageDevices" and "DeauthorizeDevice". The text and the button states
 * are read in onResume rather than onCreate, so they are refreshed each time the screen returns to
 * the front, e.g. after a sign-in elsewhere.
 */
package com.jalrador.player;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrador.DLM.ContentManager;
import com.protectsoftware.player.R;

import app.ui.WebDialogFragment;
import util.DeviceUtils;

/**
 * The signed-in account, with its device pages. Without an account the pages are disabled.
 */
public class AccountActivity extends AppCompatActivity {
    public TextView accountView;
    public Button manageDevicesButton;
    public Button deauthorizeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.MenuAccount);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. density 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        accountView = new TextView(this);
        layout.addView(accountView);
        manageDevicesButton = new Button(this);
        manageDevicesButton.setText(R.string.pref_title_manage_devices);
        manageDevicesButton.setOnClickListener(v -> WebDialogFragment.newInstance("ManageDevices").show(getSupportFragmentManager(), "manageDevicesDialog"));
        layout.addView(manageDevicesButton);
        deauthorizeButton = new Button(this);
        deauthorizeButton.setText(R.string.pref_title_deauthorize_device);
        deauthorizeButton.setOnClickListener(v -> WebDialogFragment.newInstance("DeauthorizeDevice").show(getSupportFragmentManager(), "deauthorizeDeviceDialog"));
        layout.addView(deauthorizeButton);
        setContentView(layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentManager contentManager = DeviceUtils.getInstance(this).contentManager;
        String credentials = contentManager.getDisplayUserCredentials();
        // An empty display string means no account, so the "not signed in" text is shown instead.
        accountView.setText(credentials.length() > 0 ? credentials : getString(R.string.not_signed_in));
        // Enabling depends on hasUserCredentials, checked separately from the display string.
        manageDevicesButton.setEnabled(contentManager.hasUserCredentials());
        deauthorizeButton.setEnabled(contentManager.hasUserCredentials());
    }
}
