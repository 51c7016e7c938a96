// Stand-in for ExoPlayer's MediaItem (minified k4.h0_2) and its Builder (c_2).

package k4;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class h0_2 {
    public final String mediaId;
    public final Uri uri;
    public final String mimeType;
    public final UUID drmUuid;
    public final Uri drmLicenseUri;
    public final String customCacheKey;
    public final List<?> streamKeys;
    public final byte[] drmKeySetId;

    h0_2(c_2 builder) {
        mediaId = builder.a;
        uri = builder.b;
        mimeType = builder.c;
        drmUuid = builder.j;
        drmLicenseUri = builder.h;
        customCacheKey = builder.q;
        streamKeys = builder.streamKeys;
        drmKeySetId = builder.drmKeySetId;
    }

    public c_2 a() {
        c_2 builder = new c_2();
        builder.a = mediaId;
        builder.b = uri;
        builder.c = mimeType;
        builder.j = drmUuid;
        builder.h = drmLicenseUri;
        builder.q = customCacheKey;
        builder.streamKeys = streamKeys;
        builder.drmKeySetId = drmKeySetId;
        return builder;
    }

    public static final class c_2 {
        public String a;
        public Uri b;
        public String c;
        public Uri h;
        public UUID j;
        public String q;
        private List<?> streamKeys = Collections.emptyList();
        private byte[] drmKeySetId;

        public c_2 c(List<?> streamKeys) {
            // A null list is kept as null here, where ExoPlayer's Builder stores an empty list in
            // its place.
            this.streamKeys = streamKeys;
            return this;
        }

        public c_2 b(byte[] keySetId) {
            drmKeySetId = keySetId;
            return this;
        }

        /**
         * No check here that a licence URI comes with a DRM scheme, which ExoPlayer's build()
         * asserts.
         */
        public h0_2 a() {
            return new h0_2(this);
        }
    }
}
