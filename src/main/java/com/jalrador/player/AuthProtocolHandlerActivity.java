/*
 * Handles a VIEW link, forwards it to ContentManagerActivity, and then always finishes without
 * showing anything. A "redeem" host passes its code query parameter as the redeemCode extra. An
 * "action" host instead stores its token parameter under pending_action_token in the private
 * ActionTokens preferences and opens the manager with no extras. Host matching ignores case, and a
 * link with a missing parameter or another host is dropped.
 */
package com.jalrador.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class AuthProtocolHandlerActivity extends androidx.appcompat.app.AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
        {
            Uri uri = intent.getData();
            if ("redeem".equalsIgnoreCase(uri.getHost()))
            {
                String redeemCode = uri.getQueryParameter("code");
                if (redeemCode != null)
                {
                    intent = new Intent(this, ContentManagerActivity.class);
                    intent.putExtra("redeemCode", redeemCode);
                    // Clearing the top reuses an existing manager activity instead of stacking
                    // another on it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            else if ("action".equalsIgnoreCase(uri.getHost()))
            {
                String actionToken = uri.getQueryParameter("token");
                if (actionToken != null)
                {
                    SharedPreferences prefs = getSharedPreferences("ActionTokens", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pending_action_token", actionToken);
                    editor.apply();

                    intent = new Intent(this, ContentManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
        finish();
    }
}
