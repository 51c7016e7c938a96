package androidx.leanback.widget;

// Stands in for the minified name of FullWidthDetailsOverviewSharedElementHelper.
public class z_2 extends FullWidthDetailsOverviewSharedElementHelper {
}
