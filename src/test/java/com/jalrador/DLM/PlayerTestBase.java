package com.jalrador.DLM;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.UUID;

import contentservice.ContentService;
import playback.ContentStore;
import start.AppHost;

/**
 * For the player and reader tests, which start behind the licence gate: the gate would download
 * the item and hand its file to the player; here the test does that itself. MediaPlayer knows
 * every source as an hour long.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    ContentService service;
    ContentManager manager;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        service = AppHost.start();
        AppHost.signIn(service, "demo");
        manager = AppHost.contentManager();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The download that the gate would make. */
    public static ContentItem download(String id) {
        ContentManager manager = AppHost.contentManager();
        AppHost.waitFor(() -> manager.findItemByID(id) != null);
        ContentItem item = manager.findItemByID(id);
        manager.downloads.enqueue(item);
        AppHost.waitFor(item::isComplete);
        return item;
    }

    ContentItemData ready(String id) {
        ContentItem item = download(id);
        ContentItemData data = new ContentItemData(item, ContentItemData.AccessType.ACCESS_PLAY);
        data.contentURL = item.file().toURI().toString();
        return data;
    }

    /** As DeviceUtils.startItemActivity does. */
    Intent register(Class<?> activity, ContentItemData data) {
        String id = UUID.randomUUID().toString();
        ContentStore.getInstance(app).items.put(id, data);
        return new Intent(app, activity).putExtra("contentItemDataId", id);
    }
}
