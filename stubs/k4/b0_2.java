// Stand-in for ExoPlayer's ExoPlayerImplInternal (minified k4.b0_2): the playback thread. Message 0
// loads the current media item (a DASH manifest gives its duration) and, for a protected item with
// no offline licence, asks its licence server for one; message 7 releases the thread.

package k4;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;

public final class b0_2 implements Handler.Callback {
    public interface e_2 {
    }

    public static final class d_2 {
        public q0_2 b;
        public int c;
        public boolean d;
        public int e;
        public boolean f;
        public int g;
    }

    public volatile boolean C;
    public final HandlerThread l = new HandlerThread("ExoPlayer:Playback");
    public final k6.b0_2 k;
    public final long y = 500;
    public final k6.c_2 t = k6.c_2.a;
    private final z_2 player;
    private final p5.g_2 mediaSourceFactory;

    b0_2(z_2 player, p5.g_2 mediaSourceFactory) {
        this.player = player;
        this.mediaSourceFactory = mediaSourceFactory;
        l.start();
        k = new k6.b0_2(new Handler(l.getLooper(), this));
    }

    void a(h0_2 mediaItem) {
        k.e.obtainMessage(0, mediaItem).sendToTarget();
    }

    public void d(u0_2 message) throws n_2 {
        message.a.t(message.b, message.c);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only load (0) and release (7) are handled; any other message is consumed and dropped,
        // while ExoPlayer's playback thread also handles play, seek, stop and more.
        if (message.what == 0) {
            load((h0_2) message.obj);
        } else if (message.what == 7) {
            synchronized (this) {
                C = true;
                notifyAll();
            }
            l.quit();
        }
        return true;
    }

    private void load(h0_2 mediaItem) {
        long durationMs = g_2.b;
        n_2 error = null;
        try {
            durationMs = mediaSourceFactory.b(mediaItem);
            if (mediaItem.drmUuid != null && mediaItem.drmKeySetId == null) {
                if (mediaItem.drmLicenseUri == null) {
                    throw new IOException("No licence server for protected media");
                }
                new q4.s_2(mediaItem.drmLicenseUri.toString(), false, mediaSourceFactory.a.f).a(new byte[0]);
            }
        } catch (IOException e) {
            error = new n_2(e.getMessage(), e);
        }
        long loadedDurationMs = durationMs;
        n_2 loadError = error;
        player.e.e.post(() -> player.loaded(mediaItem, loadedDurationMs, loadError));
    }
}
