package androidx.leanback.widget;

// Stands in for the minified name of ObjectAdapter; e() is its size().
public abstract class b1_2 extends ObjectAdapter {
    public b1_2(Presenter presenter) {
        super(presenter);
    }

    public int e() {
        return size();
    }
}
