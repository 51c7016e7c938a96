package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

// Stands in for the minified name of AppCompatCheckBox.
public class g_2 extends AppCompatCheckBox {
    public g_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
