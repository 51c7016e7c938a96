// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (minified i6.r_2): requests carry its user agent.

package i6;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class r_2 implements v_2.c_2 {
    private final String userAgent;

    public r_2(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public v_2 a() {
        return (uri, postBody) -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (postBody != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postBody);
                }
            }
            int responseCode = connection.getResponseCode();
            // A reply outside 2xx gives a plain IOException here; ExoPlayer's
            // DefaultHttpDataSource throws an InvalidResponseCodeException carrying the code.
            if (responseCode < 200 || responseCode > 299) {
                connection.disconnect();
                throw new IOException("Response code: " + responseCode + " for " + uri);
            }
            return connection;
        };
    }
}
