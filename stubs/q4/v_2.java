// Stand-in for ExoPlayer's OfflineLicenseHelper (minified q4.v_2): a(2, null, format) downloads an
// offline licence for the format and returns its key set id; a refused request throws f_2.a_2.

package q4;

import java.io.IOException;

public final class v_2 {
    private final c_2 drmSessionManager;

    public v_2(c_2 drmSessionManager, i_2.a_2 eventDispatcher) {
        this.drmSessionManager = drmSessionManager;
    }

    public synchronized byte[] a(int licenseMode, byte[] offlineLicenseKeySetId, k4.e0_2 format) throws f_2.a_2 {
        try {
            return drmSessionManager.a(format.s);
        } catch (IOException e) {
            throw new f_2.a_2(e);
        }
    }
}
