// Stand-in for ExoPlayer's DefaultDrmSessionManager (minified q4.c_2). There is no content
// decryption module here, so a key request is the track's init data, sent through the callback.

package q4;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class c_2 implements j_2 {
    public final UUID uuid;
    private final s_2 callback;

    public c_2(UUID uuid, a2.a_2 mediaDrmProvider, s_2 callback, Map<String, String> keyRequestParameters,
            boolean multiSession, int[] useDrmSessionsForClearContentTrackTypes, boolean playClearSamplesWithoutKeys,
            i6.s_2 loadErrorHandlingPolicy, long sessionKeepaliveMs, Object unused) {
        this.uuid = uuid;
        this.callback = callback;
    }

    public byte[] a(e_2 drmInitData) throws IOException {
        return callback.a(drmInitData.a);
    }
}
