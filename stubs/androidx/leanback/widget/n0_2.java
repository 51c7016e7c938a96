package androidx.leanback.widget;

// Stands in for the minified name of HeaderItem.
public class n0_2 extends HeaderItem {
    public n0_2(String name) {
        super(name);
    }
}
