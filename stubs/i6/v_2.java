// Stand-in for ExoPlayer's HttpDataSource (minified i6.v_2) and its Factory (c_2): opens a request,
// posting a body when one is given; a reply outside 2xx is an IOException.

package i6;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface v_2 {
    interface c_2 {
        v_2 a();
    }

    HttpURLConnection a(Uri uri, byte[] postBody) throws IOException;
}
