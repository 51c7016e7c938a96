package androidx.leanback.widget;

import android.view.View;

// Stands in for the minified name of DetailsOverviewLogoPresenter and its ViewHolder.
public class n_2 extends DetailsOverviewLogoPresenter {
    public static class a_2 extends DetailsOverviewLogoPresenter.ViewHolder {
        public a_2(View view) {
            super(view);
        }
    }
}
