package start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentservice.ContentService;
import dalvik.system.BlockGuard;
import util.DeviceUtils;

/**
 * For the start and the job tests: the content-service stand-in with the app's service-URL setting
 * pointed at it (as the settings screen's environment picker does), sign-in through its page, the
 * main looper run until a condition holds, and the texts on screen.
 */
public final class AppHost {

    public static ContentService start() throws IOException {
        ContentService service = ContentService.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FluxContent", 0).edit().putString("ContentServiceURL", service.url()).commit();
        contentManager().setServiceURL(service.url());
        waitFor(() -> contentManager().getURL(ContentManager.URLType.URL_SIGNIN).startsWith(service.url())
                && contentManager().status() != ContentManager.Status.STATUS_INITIALIZING);
        return service;
    }

    public static ContentManager contentManager() {
        return DeviceUtils.getInstance(RuntimeEnvironment.getApplication()).contentManager;
    }

    /**
     * Signs in the way the sign-in page does: its form leads to the result URL that the core reads.
     * Returns once the account's library is in.
     */
    public static void signIn(ContentService service, String account) throws IOException {
        boolean[] done = {false};
        ContentManagerDelegate watcher = new ContentManagerDelegate(contentManager(), true, true) {
            @Override
            public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String message) {
                done[0] |= tag.equals(ContentManager.getTASK_ACCOUNT_UPDATE());
            }
        };
        String page = get(service.url() + "/signin/submit?account=" + account);
        contentManager().authenticateFromURL(service.url() + page.replaceAll("(?s).*url=([^\"]*)\".*", "$1"));
        waitFor(() -> done[0] && contentManager().status() == ContentManager.Status.STATUS_ACTIVE);
        watcher.delete();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while in real time, for what other threads hand to it. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the action under StrictMode's network check on the main thread, which a device's sockets
     * make (the host's connections are led through it here): a connection there throws.
     */
    public static void withNetworkCheck(Runnable action) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                BlockGuard.getThreadPolicy().onNetwork();
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeathOnNetwork().build());
        try {
            action.run();
        } finally {
            StrictMode.setThreadPolicy(policy);
            ProxySelector.setDefault(direct);
        }
    }

    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that a view and the views in it show, each followed by "|". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder(view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The view in it that shows this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
