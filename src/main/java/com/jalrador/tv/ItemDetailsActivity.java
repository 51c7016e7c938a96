/*
 * Hosts the TV item details screen; it only sets the tv_activity_details layout, which supplies
 * all of its content.
 */
package com.jalrador.tv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.protectsoftware.player.R;

public class ItemDetailsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_details);
    }
}
