package androidx.leanback.widget;

// Stands in for the minified name of ListRowPresenter.
public class y0_2 extends ListRowPresenter {
}
