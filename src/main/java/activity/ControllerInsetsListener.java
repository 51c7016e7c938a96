package activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the player controls by the system bars, so they stay clear of them in full screen.
 */
public final class ControllerInsetsListener implements OnApplyWindowInsetsListener {
    public static final ControllerInsetsListener INSTANCE = new ControllerInsetsListener();

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }
}
