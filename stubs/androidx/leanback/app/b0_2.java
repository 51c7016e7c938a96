package androidx.leanback.app;

// Stands in for the minified name of VideoSupportFragmentGlueHost.
public class b0_2 extends VideoSupportFragmentGlueHost {
    public b0_2(VideoSupportFragment fragment) {
        super(fragment);
    }
}
