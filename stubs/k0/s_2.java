package k0;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

// Stands in for the minified name of ViewCompat; A() is its setOnApplyWindowInsetsListener().
public class s_2 {
    public static void A(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
