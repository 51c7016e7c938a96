package androidx.leanback.widget;

import android.content.Context;
import android.widget.ImageView;

// Stands in for the minified name of ImageCardView; w is its main image view.
public class p0_2 extends ImageCardView {
    public final ImageView w;

    public p0_2(Context context) {
        super(context);
        w = getMainImageView();
    }
}
