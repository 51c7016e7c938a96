// Stand-in for ExoPlayer's Requirements (minified o5.a_2): flags 1 (a network) and 2 (an unmetered
// network); b(context) gives the flags not met now.

package o5;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class a_2 {
    public final int a;

    public a_2(int requirements) {
        a = requirements;
    }

    public int b(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return a & 3;
        }
        return (a & 2) != 0 && connectivityManager.isActiveNetworkMetered() ? 2 : 0;
    }
}
