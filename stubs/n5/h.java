// Stand-in for ExoPlayer's DownloadHelper (minified n5.h): a media item's source (b), whether it
// is prepared (g), its periods' track groups (j) and track info (k), its preparer (i) and callback
// (h); a(id, data) gives the download request for the item.

package n5;

import android.os.Handler;

import java.io.IOException;

import k4.h0_2;

public final class h {
    public interface a_2 {
        void a(h helper);

        void b(h helper, IOException e);
    }

    public static final class e_2 {
        public boolean n;
        public final Handler k;

        public e_2(Handler handler) {
            k = handler;
        }
    }

    public static final int n = 0;

    public p5.q_2 b;
    public boolean g;
    public p5.h0_2[] j = new p5.h0_2[0];
    public f6.f_2.a_2[] k = new f6.f_2.a_2[0];
    public e_2 i;
    public a_2 h;
    private final h0_2 mediaItem;

    public h(h0_2 mediaItem) {
        this.mediaItem = mediaItem;
    }

    public o_2 a(String id, byte[] data) {
        return new o_2(id, mediaItem.uri, mediaItem.mimeType, mediaItem.streamKeys, mediaItem.drmKeySetId,
                mediaItem.customCacheKey, data);
    }
}
