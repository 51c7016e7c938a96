package androidx.leanback.widget;

// Stands in for the minified name of OnItemViewClickedListener.
public interface g1_2 extends OnItemViewClickedListener {
}
