package androidx.leanback.app;

// Stands in for the minified name of DetailsSupportFragment.
public class n_2 extends DetailsSupportFragment {
}
