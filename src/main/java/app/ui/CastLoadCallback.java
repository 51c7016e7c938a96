/*
 * Handles the result of a Cast media load. On success it opens the expanded controls activity, and
 * on failure it shows a formatted error on the PrepareFragment. In both cases it then commits the
 * fragment transaction it was given.
 */
package app.ui;

import android.content.Intent;

import com.jalrador.cast.ExpandedControlsActivity;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.protectsoftware.player.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CastLoadCallback implements ResultCallback {

    public final PrepareFragment fragment;
    public final androidx.fragment.app.FragmentTransaction transaction;

    public CastLoadCallback(PrepareFragment prepareFragment, androidx.fragment.app.FragmentTransaction transaction) {
        fragment = prepareFragment;
        this.transaction = transaction;
    }

    @Override
    public void onResult(Result result) {
        // The cast assumes every result passed in is a MediaChannelResult.
        final RemoteMediaClient.MediaChannelResult mediaChannelResult = (RemoteMediaClient.MediaChannelResult) result;
        if (result.getStatus().isSuccess()) {
            final Intent intent = new Intent(fragment.getActivity(), ExpandedControlsActivity.class);
            fragment.getActivity().startActivity(intent);
        } else {
            // The error text comes from custom data when an errorMessage field exists, with "
            // (code)" appended when errorCode is present. Otherwise it is "Status: " followed by
            // the status code, for example "Status: 2100".
            String errorMessage = "";
            JSONObject obj = mediaChannelResult.getCustomData();
            if (obj != null && obj.has("errorMessage")) {
                    try {
                        errorMessage = obj.getString("errorMessage");
                        if (obj.has("errorCode")) {
                            errorMessage += " (" + obj.getInt("errorCode") + ")";
                        }
                    } catch (JSONException ex) {
                        // A malformed field leaves the error text empty instead of partly built.
                        errorMessage = "";
                    }
            } else {
                errorMessage = String.format("Status: %d", mediaChannelResult.getStatus().getStatusCode());
            }

            fragment.showError(String.format(fragment.getString(R.string.cast_load_error), errorMessage), false, false);
        }

        // The commit runs after either branch.
        transaction.commit();
    }
}
