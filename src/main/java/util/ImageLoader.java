package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import playback.ImageCache;

/**
 * Loads images by URL in the background through the ImageCache. A callback runs on the main thread,
 * and only for an image that loaded.
 */
public class ImageLoader {
    public interface Callback {
        void onImageLoaded(Bitmap bitmap);
    }

    public static class RequestQueue {
        public final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        });

        /** Drops the requests that have not started; running ones still call back. */
        public void cancelPendingRequests() {
            executor.getQueue().clear();
        }
    }

    public static ImageLoader instance;

    public final RequestQueue queue = new RequestQueue();
    public final ImageCache cache;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cache = ImageCache.getInstance(context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public Bitmap getCachedBitmap(String url) {
        return cache.getBitmap(url);
    }

    public void load(final String url, final Callback callback) {
        queue.executor.execute(() -> {
            final Bitmap bitmap = cache.loadBitmap(url);
            if (bitmap != null) {
                handler.post(() -> callback.onImageLoaded(bitmap));
            }
        });
    }
}
