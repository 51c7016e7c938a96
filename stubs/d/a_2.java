package d;

import android.view.View;

// Stands in for the minified view-binding helper (ViewBindings.findChildViewById), whose artifact is not on the class path.
public class a_2 {
    public static View q(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
