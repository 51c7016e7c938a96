package com.jalrador.tv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts PlaybackFragment, which reads the extras "playbackToken", "itemTitle" and "itemSubtitle"
 * from this activity's intent.
 */
public class PlaybackActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PlaybackFragment()).commit();
        }
    }
}
