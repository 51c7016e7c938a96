package widget;

import android.view.View;

/**
 * A view click handed on by app.ui.DispatchClickListener for its other types.
 */
public interface ClickTarget {
    void onClick(View view);

    static void handleClick(ClickTarget target, View view) {
        target.onClick(view);
    }
}
