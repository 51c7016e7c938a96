package androidx.leanback.widget;

// Stands in for the minified name of SparseArrayObjectAdapter; f(int, Object) is its set(int, Object).
public class h2_2 extends SparseArrayObjectAdapter {
    public void f(int key, Object item) {
        set(key, item);
    }
}
