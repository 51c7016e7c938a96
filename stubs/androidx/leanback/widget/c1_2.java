package androidx.leanback.widget;

// Stands in for the minified name of OnActionClickedListener.
public interface c1_2 extends OnActionClickedListener {
}
