package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import contentservice.ContentService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {
    @Test
    public void loadsOnceThenServesFromCacheAndSkipsFailedImages() throws Exception {
        ContentService service = ContentService.start();
        try {
            ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
            String url = service.url() + "/image/v1-thumb";
            String missing = service.url() + "/missing";
            List<Bitmap> loaded = new ArrayList<>();
            List<Boolean> onMain = new ArrayList<>();
            ImageLoader.Callback callback = bitmap -> {
                loaded.add(bitmap);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            };
            loader.load(missing, callback);
            loader.loadImage(url, callback);

            long end = System.currentTimeMillis() + 15000;
            while (loaded.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            loader.queue.executor.shutdown();
            loader.queue.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, loaded.size());
            assertTrue(onMain.get(0));
            assertSame(loaded.get(0), loader.getCachedBitmap(url));
            assertNull(loader.getCachedBitmap(missing));
        } finally {
            service.stop();
            ImageLoader.instance = null;
        }
    }
}
