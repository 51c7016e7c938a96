package playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Bitmaps by URL, kept in memory. The load methods fetch and decode a missing image and return null
 * when that fails; on the main thread they return null at once and fetch in the background.
 */
public class ImageCache {
    public static ImageCache instance;

    public final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    final Set<String> fetching = Collections.synchronizedSet(new HashSet<>());

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String url) {
        return bitmaps.get(url);
    }

    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = bitmaps.get(url);
        if (bitmap == null && Looper.myLooper() == Looper.getMainLooper()) {
            // The main thread neither opens a connection nor waits for one: another thread fetches, and a later
            // call finds the bitmap in the cache.
            if (fetching.add(url)) {
                new Thread(() -> {
                    loadBitmap(url);
                    fetching.remove(url);
                }, "ImageCache").start();
            }
            return null;
        }
        if (bitmap == null) {
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
            if (bitmap != null) {
                bitmaps.put(url, bitmap);
            }
        }
        return bitmap;
    }
}
