package androidx.leanback.widget;

// Stands in for the minified name of AbstractDetailsDescriptionPresenter.
public abstract class a_2 extends AbstractDetailsDescriptionPresenter {
}
