package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrador.DLM.ContentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;

import contentservice.ContentService;
import util.DeviceUtils;

/**
 * The start: runs the launcher activity named by the manifest under Robolectric, on the
 * content-service stand-in, prints the texts on screen and writes target/<name>.png.
 * mvn -q test -Dtest=Launch#phone (or #tv); -Daccount=demo signs in through the stand-in's page first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void phone() throws Exception {
        start(Intent.CATEGORY_LAUNCHER, "phone");
    }

    @Test
    @Config(qualifiers = "television")
    public void tv() throws Exception {
        start(Intent.CATEGORY_LEANBACK_LAUNCHER, "tv");
    }

    static void start(String category, String name) throws Exception {
        ContentService service = ContentService.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FluxContent", 0).edit().putString("ContentServiceURL", service.url()).commit();
        ContentManager contentManager = DeviceUtils.getApp(app).contentManager;
        contentManager.setServiceURL(service.url());
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            contentManager.authenticateFromURL(service.url() + signIn(service.url() + "/signin/submit?account=" + account));
        }

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 100 && (i < 10 || contentManager.status() == ContentManager.Status.STATUS_INITIALIZING); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.activityInfo.name);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/" + name + ".png");
        service.stop();
    }

    /** The stand-in's sign-in page answers its form with a page that moves on to the result URL. */
    static String signIn(String submitURL) throws Exception {
        String page = new String(new URL(submitURL).openStream().readAllBytes(), "UTF-8");
        return page.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
