package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import contentservice.ContentService;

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

    /**
     * Landscape 960x540dp television qualifiers, so television resources apply and the leanback
     * launcher entry is the one that resolves.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tv() throws Exception {
        start(Intent.CATEGORY_LEANBACK_LAUNCHER, "tv");
    }

    static void start(String category, String name) throws Exception {
        ContentService service = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            AppHost.signIn(service, account);
        }

        // setPackage limits resolution to this app; if no activity matches the category,
        // resolveActivity gives null and the next line throws.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible; asSubclass fails
        // if the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Runs in real time rather than doing a single idle, so results that other threads post to
        // the main looper land before printing.
        AppHost.idle(2000);

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.activityInfo.name);
        print(root);
        // A view that was never laid out measures 0x0, which createBitmap rejects; the floor of 1
        // gives a 1x1 image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a missing target folder makes this throw.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/" + name + ".png");
        service.stop();
    }

    /**
     * Pre-order walk in the same order as AppHost.texts, one line per non-empty text; a view that
     * is not VISIBLE hides its whole subtree.
     */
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
