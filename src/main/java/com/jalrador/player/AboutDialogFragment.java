/*
 * Builds an AlertDialog whose message is the app name, a blank line and the version read from the
 * PackageManager, e.g. "2.1 (45)" or "2.1 (45) DEBUG". OK only dismisses; the neutral button
 * starts SupportRequestActivity.
 */
package com.jalrador.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrador.ui.misc.SupportRequestActivity;
import com.protectsoftware.player.R;

/**
 * App name and "versionName (versionCode)", with " DEBUG" for debuggable builds; its Contact support
 * button opens the support request screen.
 */
public class AboutDialogFragment extends DialogFragment {
    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        String aboutText = getString(R.string.app_name) + "\n\n";
        try {
            // If the package lookup fails, the message keeps only the app name.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            aboutText += String.format("%s (%d)", packageInfo.versionName, packageInfo.versionCode);
            // Tests the debuggable bit in the running package's flags, not a build constant.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                aboutText += " DEBUG";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.MenuAbout)
                .setMessage(aboutText)
                .setPositiveButton(R.string.BtnOK, null)
                .setNeutralButton(R.string.MenuContact, (dialog, which) -> startActivity(new Intent(activity, SupportRequestActivity.class)))
                .create();
    }
}
