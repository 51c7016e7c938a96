package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallBroadcastReceiverTest {
    @Test
    public void referrerTokenIsStoredAsPendingActionTokenAndObserversHear() {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> heard = new ArrayList<>();
        Observer observer = (o, arg) -> heard.add(arg);
        InstallBroadcastReceiver.observable.addObserver(observer);
        try {
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", "utm_source=mail&token=AT-42"));
            shadowOf(Looper.getMainLooper()).idle();
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", "utm_source=store"));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("AT-42", app.getSharedPreferences("ActionTokens", 0).getString("pending_action_token", ""));
            assertEquals(List.of("AT-42"), heard);
        } finally {
            InstallBroadcastReceiver.observable.deleteObserver(observer);
        }
    }
}
