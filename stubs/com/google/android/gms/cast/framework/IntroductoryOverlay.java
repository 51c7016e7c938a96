// Stand-in for Google Cast's IntroductoryOverlay and its Builder: its title over the activity's
// content; a tap removes it and tells the dismissed listener. A single-time overlay shows once.

package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

public final class IntroductoryOverlay {
    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static final class Builder {
        private final Activity activity;
        private int titleTextId;
        private boolean singleTime;
        private OnOverlayDismissedListener listener;

        /**
         * The menu item is ignored in this stub, so the overlay covers the whole content view,
         * unlike Google Cast's overlay, which highlights that menu item.
         */
        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
        }

        public Builder setTitleText(int titleTextId) {
            this.titleTextId = titleTextId;
            return this;
        }

        public Builder setSingleTime() {
            singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }

    private final Builder builder;
    private TextView view;

    private IntroductoryOverlay(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        String shownKey = "introOverlayShown";
        SharedPreferences preferences = builder.activity.getPreferences(Context.MODE_PRIVATE);
        if (view != null || builder.singleTime && preferences.getBoolean(shownKey, false)) {
            return;
        }
        preferences.edit().putBoolean(shownKey, true).apply();
        view = new TextView(builder.activity);
        view.setText(builder.titleTextId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        view.setOnClickListener(v -> {
            remove();
            if (builder.listener != null) {
                builder.listener.onOverlayDismissed();
            }
        });
        ((ViewGroup) builder.activity.findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }
}
