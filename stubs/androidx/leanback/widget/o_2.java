package androidx.leanback.widget;

import android.graphics.drawable.Drawable;

// Stands in for the minified name of DetailsOverviewRow: b() hands the drawable c on to setImageDrawable.
public class o_2 extends DetailsOverviewRow {
    public Drawable c;

    public o_2(Object item) {
        super(item);
    }

    public void b() {
        setImageDrawable(c);
    }
}
