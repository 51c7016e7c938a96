// Stand-in for ExoPlayer's DownloadHelper (minified n5.h): a media item's source (b), whether it
// is prepared (g), its periods' track groups (j) and track info (k), its preparer (i) and callback
// (h); a(id, data) gives the download request for the item. c(callback) prepares it: it reads the
// item's DASH manifest, one renderer's track groups a period, a format a representation, carrying
// its adaptation set's Widevine init data. The callback hears on the main thread, through the
// runnables the app's build holds for it (ErrorRunnable kind 2, DispatchRunnable kind 3).

package n5;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private static final Pattern PERIOD = Pattern.compile("<Period.*?</Period>", Pattern.DOTALL);
    private static final Pattern SET = Pattern.compile("<AdaptationSet.*?</AdaptationSet>", Pattern.DOTALL);
    private static final Pattern WIDEVINE = Pattern.compile("schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"[^>]*>\\s*<cenc:pssh>([^<]+)<");

    public p5.q_2 b;
    public boolean g;
    public p5.h0_2[] j = new p5.h0_2[0];
    public f6.f_2.a_2[] k = new f6.f_2.a_2[0];
    public e_2 i;
    public a_2 h;
    private final h0_2 mediaItem;
    private final i6.v_2.c_2 dataSourceFactory;

    public h(h0_2 mediaItem, i6.v_2.c_2 dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    public o_2 a(String id, byte[] data) {
        return new o_2(id, mediaItem.uri, mediaItem.mimeType, mediaItem.streamKeys, mediaItem.drmKeySetId,
                mediaItem.customCacheKey, data);
    }

    public void c(a_2 callback) {
        h = callback;
        i = new e_2(new Handler(Looper.getMainLooper()));
        Thread preparer = new Thread(() -> {
            try (InputStream in = dataSourceFactory.a().a(mediaItem.uri, null).getInputStream()) {
                List<p5.h0_2> periods = new ArrayList<>();
                Matcher period = PERIOD.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (period.find()) {
                    List<p5.g0_2> groups = new ArrayList<>();
                    for (Matcher set = SET.matcher(period.group()); set.find(); ) {
                        Matcher widevine = WIDEVINE.matcher(set.group());
                        q4.e_2 drm = widevine.find() ? new q4.e_2(Base64.getDecoder().decode(widevine.group(1))) : null;
                        k4.e0_2[] formats = new k4.e0_2[set.group().split("<Representation").length - 1];
                        for (int f = 0; f < formats.length; f++) {
                            formats[f] = new k4.e0_2(drm);
                        }
                        groups.add(new p5.g0_2(formats));
                    }
                    periods.add(new p5.h0_2(groups.toArray(new p5.g0_2[0])));
                }
                j = periods.toArray(new p5.h0_2[0]);
                k = new f6.f_2.a_2[j.length];
                for (int p = 0; p < j.length; p++) {
                    k[p] = new f6.f_2.a_2(new p5.h0_2[] {j[p]});
                }
                b = new p5.q_2() {
                };
                g = true;
                i.k.post(new app.tvui.ErrorRunnable(this, callback, 2));
            } catch (IOException e) {
                i.k.post(new app.ui.DispatchRunnable(this, e, 3));
            }
        }, "ExoPlayer:DownloadHelper");
        preparer.setDaemon(true);
        preparer.start();
    }
}
