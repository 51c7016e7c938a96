package androidx.leanback.app;

import androidx.fragment.app.FragmentActivity;

// Stands in for the minified name of GuidedStepSupportFragment.
public class p_2 extends GuidedStepSupportFragment {
    public static int d(FragmentActivity activity, GuidedStepSupportFragment fragment, int id) {
        return addAsRoot(activity, fragment, id);
    }
}
