/*
 * Sends install-referrer broadcasts to the app and checks how a token in the referrer is handled.
 * A referrer without a token stores nothing. A token heard while a home exists is redeemed at
 * once. With no home, the token waits in ActionTokens under pending_action_token until a newly
 * built home redeems it and removes the key.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalrador.DLM.ContentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import contentservice.ContentService;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest {
    Application app = RuntimeEnvironment.getApplication();

    void install(String referrer) {
        // setPackage limits the broadcast to this app's own receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // 50 ms of AppHost idling let the receiver run before the checks.
        AppHost.idle(50);
    }

    @Test
    public void referrerTokenIsStoredAndTheHomeActivatesIt() throws Exception {
        ContentService service = AppHost.start();
        AppHost.signIn(service, "demo");
        ContentManager cm = AppHost.contentManager();
        SharedPreferences tokens = app.getSharedPreferences("ActionTokens", 0);
        ActivityController<ContentManagerActivity> home = Robolectric.buildActivity(ContentManagerActivity.class).setup();

        install("utm_source=store");
        // A referrer with only utm_source leaves pending_action_token unset.
        assertFalse(tokens.contains("pending_action_token"));

        // heard by the running home
        install("utm_source=mail&token=WELCOME-2024");
        AppHost.waitFor(() -> cm.findItemByID("a2") != null);
        assertFalse(tokens.contains("pending_action_token"));

        // kept until the home comes back
        home.pause().stop().destroy();
        install("utm_source=mail&token=DISC-0001");
        assertEquals("DISC-0001", tokens.getString("pending_action_token", ""));
        assertNull(cm.findItemByID("d1"));
        // A newly built home redeems the stored DISC-0001, item d1 appears and the key is removed.
        Robolectric.buildActivity(ContentManagerActivity.class).setup();
        AppHost.waitFor(() -> cm.findItemByID("d1") != null);
        assertFalse(tokens.contains("pending_action_token"));
        service.stop();
    }
}
