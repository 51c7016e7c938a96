// Stand-in for FirebaseApp (minified w7.c_2): the default app (b()) of the running application,
// whose context (a) is taken from the process where the real library's init provider would hand it
// over; a() checks that the app is still in use.

package w7;

import android.content.Context;

public final class c_2 {
    private static c_2 defaultApp;

    public final Context a;
    public final c8.d_2 subscriber = new c8.d_2();

    private c_2(Context context) {
        a = context;
    }

    public static synchronized c_2 b() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process", e);
        }
        if (defaultApp == null || defaultApp.a != application) {
            defaultApp = new c_2(application);
        }
        return defaultApp;
    }

    public void a() {
        if (defaultApp != this) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }
}
