/*
 * An Application subclass that adds nothing to Application.
 */
package app;

import android.app.Application;

public class BaseApplication extends Application {
}
