package androidx.leanback.widget;

import android.view.View;

// Stands in for the minified name of Presenter and its ViewHolder.
public abstract class q1_2 extends Presenter {
    public static class a_2 extends Presenter.ViewHolder {
        public a_2(View view) {
            super(view);
        }
    }
}
