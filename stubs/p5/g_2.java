// Stand-in for ExoPlayer's DefaultMediaSourceFactory (minified p5.g_2): opens a media item through
// the cache data source (a) and reads a DASH manifest's presentation duration.

package p5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import k4.h0_2;

/**
 * Returns a DASH manifest's presentation duration in milliseconds, or k4.g_2.b when the item isn't
 * DASH or has no duration, where ExoPlayer's factory builds a media source; the extractors factory
 * is ignored.
 */
public final class g_2 {
    private static final Pattern DURATION =
            Pattern.compile("mediaPresentationDuration=\"PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?\"");

    public final j6.c_2.c_3 a;

    public g_2(j6.c_2.c_3 dataSourceFactory, s4.k_2 extractorsFactory) {
        a = dataSourceFactory;
    }

    public long b(h0_2 mediaItem) throws IOException {
        String key = mediaItem.customCacheKey != null ? mediaItem.customCacheKey : mediaItem.uri.toString();
        try (InputStream in = a.b(mediaItem.uri, key)) {
            if (!"application/dash+xml".equals(mediaItem.mimeType)) {
                return k4.g_2.b;
            }
            ByteArrayOutputStream manifest = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                manifest.write(buffer, 0, n);
            }
            Matcher matcher = DURATION.matcher(new String(manifest.toByteArray(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                return k4.g_2.b;
            }
            double seconds = 0;
            for (int group = 1; group <= 3; group++) {
                if (matcher.group(group) != null) {
                    seconds += Double.parseDouble(matcher.group(group)) * Math.pow(60, 3 - group);
                }
            }
            return (long) (seconds * 1000);
        }
    }
}
