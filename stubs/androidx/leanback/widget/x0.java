package androidx.leanback.widget;

// Stands in for the minified name of ListRow.
public class x0 extends ListRow {
    public x0(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
