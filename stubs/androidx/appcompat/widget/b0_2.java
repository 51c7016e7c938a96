package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

// Stands in for the minified name of AppCompatTextView.
public class b0_2 extends AppCompatTextView {
    public b0_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
