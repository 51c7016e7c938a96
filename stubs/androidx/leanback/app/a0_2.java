package androidx.leanback.app;

// Stands in for the minified name of VideoSupportFragment.
public class a0_2 extends VideoSupportFragment {
}
