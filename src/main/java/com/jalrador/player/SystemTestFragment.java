/*
 * Gathers one report when the dialog is created: DeviceUtils.hasFeature for ids 1 and 2, whether
 * the API level is at least N_MR1, the active network's type name, and the content manager's
 * cloudStatus. The values are a snapshot shown with an OK button and are not refreshed while the
 * dialog stays open.
 */
package com.jalrador.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.protectsoftware.player.R;

import util.DeviceUtils;

/**
 * Checks what this device can play and whether the network and the content service are reached.
 */
public class SystemTestFragment extends DialogFragment {
    public static SystemTestFragment newInstance() {
        return new SystemTestFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the report shows as "None".
        NetworkInfo network = connMgr.getActiveNetworkInfo();
        String report = "Device supports high profile video: " + DeviceUtils.hasFeature(activity, 1) + "\n"
                + "Device supports 4K video: " + DeviceUtils.hasFeature(activity, 2) + "\n"
                + "Device is streaming video capable: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) + "\n"
                + "Network Connection: " + (network == null ? "None" : network.getTypeName()) + "\n"
                + "Content Service: " + DeviceUtils.getInstance(activity).contentManager.cloudStatus();
        // OK has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.MenuSystemTest)
                .setMessage(report)
                .setPositiveButton(R.string.BtnOK, null)
                .create();
    }
}
