// Stand-in for ExoPlayer's DownloadManager (minified n5.k_2): downloads each request's URI into the
// cache on the executor. Its handler (c) takes add (6), remove (7, an id) and remove-all (8); n are
// the downloads not yet completed or failed, b the index of all; i pauses them (c()); listeners (e)
// hear each change and removal. Downloads start only while the requirements (d()) are met.

package n5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/**
 * Queues, starts, cancels and removes downloads on the main-looper handler, running each download
 * task on the executor and posting its progress and its end back to that handler, so state changes
 * happen on one thread; listeners hear each change.
 */
public final class k_2 {
    public interface d_2 {
        default void a(k_2 downloadManager, boolean downloadsPaused) {}

        default void b(k_2 downloadManager) {}

        default void c(k_2 downloadManager) {}

        default void d(k_2 downloadManager, o5.a_2 requirements, int notMetRequirements) {}

        default void e(k_2 downloadManager, c_2 download) {}

        default void f(k_2 downloadManager, c_2 download, Exception finalError) {}

        default void g(k_2 downloadManager, boolean waitingForRequirements) {}
    }

    public final class e_2 implements Runnable, q_2.a_2 {
        final c_2 download;
        private final q_2 downloader;
        volatile boolean canceled;
        private volatile Thread thread;

        e_2(c_2 download, q_2 downloader) {
            this.download = download;
            this.downloader = downloader;
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            Exception error = null;
            try {
                if (!canceled) {
                    downloader.a(this);
                }
            } catch (IOException e) {
                error = e;
            }
            Thread.interrupted();
            Exception finalError = error;
            c.post(() -> finished(this, finalError));
        }

        @Override
        public void b(long contentLength, long bytesDownloaded, float percentDownloaded) {
            c.post(() -> {
                download.e = contentLength;
                download.h.a = bytesDownloaded;
                download.h.b = percentDownloaded;
            });
        }

        void cancel() {
            canceled = true;
            Thread running = thread;
            if (running != null) {
                running.interrupt();
            }
        }
    }

    public static final o5.a_2 p = new o5.a_2(1);

    private final a_2 index = new a_2();
    public final y b = index;
    public final List<c_2> n = new ArrayList<>();
    public boolean i = true;
    public final CopyOnWriteArraySet<d_2> e = new CopyOnWriteArraySet<>();
    public int f;
    public final Handler c = new Handler(Looper.getMainLooper(), this::handleMessage);
    private final Context context;
    private final j6.a_2 cache;
    private final i6.v_2.c_2 upstreamFactory;
    private final Executor executor;
    private final HashMap<String, e_2> tasks = new HashMap<>();
    private o5.a_2 requirements = p;

    /**
     * The database provider is ignored, unlike ExoPlayer, whose manager keeps its download index
     * in that database.
     */
    public k_2(Context context, n4.b_2 databaseProvider, j6.a_2 cache, i6.v_2.c_2 upstreamFactory,
            Executor executor) {
        this.context = context.getApplicationContext();
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.executor = executor;
    }

    public void c(boolean downloadsPaused) {
        if (i == downloadsPaused) {
            return;
        }
        i = downloadsPaused;
        if (downloadsPaused) {
            for (e_2 task : tasks.values()) {
                task.cancel();
            }
        } else {
            start();
        }
        for (d_2 listener : e) {
            listener.a(this, downloadsPaused);
        }
    }

    public void d(o5.a_2 requirements) {
        this.requirements = requirements;
        int notMet = requirements.b(context);
        for (d_2 listener : e) {
            listener.d(this, requirements, notMet);
        }
        start();
    }

    private boolean handleMessage(Message message) {
        switch (message.what) {
            case 6:
                add((o_2) message.obj, message.arg1);
                break;
            case 7:
                remove((String) message.obj);
                break;
            case 8:
                for (String id : new ArrayList<>(index.downloads.keySet())) {
                    remove(id);
                }
                break;
        }
        f--;
        return true;
    }

    private void add(o_2 request, int stopReason) {
        c_2 download = index.get(request.e);
        if (download == null) {
            download = new c_2(request);
            index.put(download);
        } else {
            download.a = request;
        }
        if (!n.contains(download)) {
            n.add(download);
        }
        // A running download keeps state 2 whatever stop reason is given, unlike ExoPlayer, where
        // a nonzero stop reason stops it.
        if (download.b != 2) {
            download.b = stopReason == 0 ? 0 : 1;
        }
        changed(download, null);
        start();
    }

    private void remove(String id) {
        c_2 download = index.get(id);
        if (download == null || download.b == 5) {
            return;
        }
        e_2 task = tasks.remove(id);
        if (task != null) {
            task.cancel();
        }
        download.b = 5;
        if (!n.contains(download)) {
            n.add(download);
        }
        changed(download, null);
        File file = cache.a(cacheKey(download.a));
        executor.execute(() -> {
            file.delete();
            c.post(() -> {
                n.remove(download);
                index.remove(id);
                for (d_2 listener : e) {
                    listener.e(this, download);
                }
            });
        });
    }

    private void start() {
        if (i || requirements.b(context) != 0) {
            return;
        }
        // Every queued download starts at once, unlike ExoPlayer, which by default runs at most
        // three in parallel.
        for (c_2 download : new ArrayList<>(n)) {
            if (download.b == 0 && !tasks.containsKey(download.a.e)) {
                e_2 task = new e_2(download, new u_2(download.a.f, cache.a(cacheKey(download.a)), upstreamFactory));
                tasks.put(download.a.e, task);
                download.b = 2;
                changed(download, null);
                executor.execute(task);
            }
        }
    }

    private void finished(e_2 task, Exception error) {
        String id = task.download.a.e;
        if (tasks.get(id) != task) {
            return;
        }
        tasks.remove(id);
        c_2 download = task.download;
        if (task.canceled) {
            download.b = 0;
        } else {
            // One failed attempt is final here, unlike ExoPlayer, which by default retries a
            // download several times before failing it.
            download.b = error == null ? 3 : 4;
            n.remove(download);
        }
        changed(download, task.canceled ? null : error);
        start();
    }

    private void changed(c_2 download, Exception finalError) {
        for (d_2 listener : e) {
            listener.f(this, download, finalError);
        }
    }

    private static String cacheKey(o_2 request) {
        return request.j != null ? request.j : request.f.toString();
    }
}
