// Stand-in for ExoPlayer's HttpMediaDrmCallback (minified q4.s_2): posts a key request to the
// licence server and returns its answer; a refusal (an error reply) is an IOException.

package q4;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class s_2 {
    private final String licenseUrl;
    private final i6.v_2.c_2 dataSourceFactory;

    public s_2(String licenseUrl, boolean forceDefaultLicenseUrl, i6.v_2.c_2 dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public byte[] a(byte[] keyRequest) throws IOException {
        HttpURLConnection connection = dataSourceFactory.a().a(Uri.parse(licenseUrl), keyRequest);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            return response.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
