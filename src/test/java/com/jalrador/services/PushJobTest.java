/*
 * Robolectric test of the push token and update flow, using the content service started in the
 * test and stopped at its end. After sign-in the core copies the Firebase instance token into the
 * pushToken key of the DLMCore preferences, and a NEW_TOKEN intent delivered to the messaging
 * service replaces it. A code redeemed directly over HTTP with the core's bearer token adds an
 * item on the server only. A message with any other action leaves the library unchanged, and an
 * update message makes the library fetch it.
 */
package com.jalrador.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalrador.DLM.ContentManager;
import com.jalrador.player.ContentManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import contentservice.ContentService;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new messaging service for each intent and runs onStartCommand once with flags 0 and
     * start id 1; the 50 ms idle lets the posted work run.
     */
    void deliver(Intent intent) {
        Robolectric.buildService(PlayerFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        AppHost.idle(50);
    }

    @Test
    public void tokenIsRegisteredWhenTheCloudIsAvailableAndWhenRefreshedAndAnUpdateMessageRefreshesTheLibrary() throws Exception {
        ContentService service = AppHost.start();
        Robolectric.buildActivity(ContentManagerActivity.class).setup();
        AppHost.signIn(service, "demo");
        ContentManager cm = AppHost.contentManager();
        SharedPreferences core = app.getSharedPreferences("DLMCore", 0);
        // The instance token is read from the Firebase preferences that the core is expected to
        // copy.
        String instanceToken = app.getSharedPreferences("com.google.firebase.iid", 0).getString("token", null);
        AppHost.waitFor(() -> core.getString("pushToken", "").equals(instanceToken));

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        assertEquals("token-2", core.getString("pushToken", ""));

        // another device of the account redeems a code; the service pushes an update
        HttpURLConnection redeem = (HttpURLConnection) new URL(service.url() + "/redeem").openConnection();
        redeem.setRequestMethod("POST");
        redeem.setDoOutput(true);
        redeem.setRequestProperty("Authorization", "Bearer " + core.getString("token", ""));
        redeem.getOutputStream().write("{\"code\":\"WELCOME-2024\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, redeem.getResponseCode());
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("action", "other"));
        // The idle gives a refresh time to happen; a2 staying missing shows the "other" action
        // started none.
        AppHost.idle(300);
        assertNull(cm.findItemByID("a2"));
        // Only the "update" action leads to the library refresh that brings a2.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("action", "update").putExtra("from", "x"));
        AppHost.waitFor(() -> cm.findItemByID("a2") != null);
        service.stop();
    }
}
