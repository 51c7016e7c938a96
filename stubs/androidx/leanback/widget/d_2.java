package androidx.leanback.widget;

// Stands in for the minified name of ArrayObjectAdapter; f(Object) is its add(Object).
public class d_2 extends ArrayObjectAdapter {
    public d_2(Presenter presenter) {
        super(presenter);
    }

    public d_2(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    public void f(Object item) {
        add(item);
    }
}
