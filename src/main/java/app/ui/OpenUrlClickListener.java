/*
 * Opens the url stored on the activity's delegate by the last user action, using whichever app
 * handles ACTION_VIEW for it.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalrador.player.ContentManagerActivity;

public class OpenUrlClickListener implements View.OnClickListener {
    public final ContentManagerActivity activity;

    public void onClick(View view) {
        String url = activity.controller.url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);
    }

    public OpenUrlClickListener(ContentManagerActivity activity) {
        this.activity = activity;
    }
}
