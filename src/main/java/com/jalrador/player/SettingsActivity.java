/*
 * Hosts the settings screen: it sets the title and loads the layout that holds the preferences.
 */
package com.jalrador.player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.protectsoftware.player.R;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        setContentView(R.layout.activity_settings);
    }
}
