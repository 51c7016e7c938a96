package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

// Stands in for the minified name of AppCompatAutoCompleteTextView.
public class d_2 extends AppCompatAutoCompleteTextView {
    public d_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
