package androidx.leanback.widget;

// Stands in for the minified name of Action.
public class b_2 extends Action {
    public b_2(long id, CharSequence label) {
        super(id, label);
    }
}
