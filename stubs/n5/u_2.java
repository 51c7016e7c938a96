// Stand-in for ExoPlayer's ProgressiveDownloader (minified n5.u_2): fetches a URI into a cache file,
// telling its listener (e) the progress; an interrupted download stops and keeps no file.

package n5;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Writes to a .part file that is renamed on success and deleted on any IOException, so a stopped
 * download restarts from zero, unlike ExoPlayer, which caches data as it goes and resumes.
 */
public final class u_2 implements q_2 {
    public q_2.a_2 e;
    private final Uri uri;
    private final File file;
    private final i6.v_2.c_2 dataSourceFactory;

    public u_2(Uri uri, File file, i6.v_2.c_2 dataSourceFactory) {
        this.uri = uri;
        this.file = file;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void a(q_2.a_2 progressListener) throws IOException {
        e = progressListener;
        File partial = new File(file.getPath() + ".part");
        HttpURLConnection connection = dataSourceFactory.a().a(uri, null);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
            long length = connection.getContentLengthLong();
            long downloaded = 0;
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                out.write(buffer, 0, n);
                downloaded += n;
                e.b(length, downloaded, length > 0 ? downloaded * 100f / length : -1);
            }
        } catch (IOException error) {
            partial.delete();
            throw error;
        } finally {
            connection.disconnect();
        }
        if (!partial.renameTo(file)) {
            throw new IOException("Cannot store " + file);
        }
    }
}
