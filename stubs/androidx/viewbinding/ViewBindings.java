package androidx.viewbinding;

import android.view.View;

// Stands in for view binding's ViewBindings (androidx.databinding:viewbinding), whose artifact is not
// on the class path: findChildViewById looks the id up under the root view.
public class ViewBindings {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
