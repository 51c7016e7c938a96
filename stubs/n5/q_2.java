// Stand-in for ExoPlayer's Downloader (minified n5.q_2) and its ProgressListener (a_2).

package n5;

import java.io.IOException;

public interface q_2 {
    interface a_2 {
        void b(long contentLength, long bytesDownloaded, float percentDownloaded);
    }

    void a(a_2 progressListener) throws IOException;
}
