// Stand-in for SuperSLiM's GridSLM (minified a_2) and its LayoutParams (a_3), which every item of
// the layout manager carries: header (e), header display (f, 1 inline), section kind (l, 1 linear
// or 2 grid), column width (p) and its section's first position (set by o()). p(params) makes new
// ones with the size and margins of the given ones.

package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class a_2 {
    public static class a_3 extends RecyclerView.LayoutParams {
        public boolean e;
        public int f = 1;
        public int l = 1;
        public int p;
        int firstPosition;

        public a_3(int width, int height) {
            super(width, height);
        }

        public a_3(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public a_3(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public a_3(ViewGroup.LayoutParams source) {
            super(source);
        }

        public static a_3 p(ViewGroup.LayoutParams source) {
            return source instanceof ViewGroup.MarginLayoutParams
                    ? new a_3((ViewGroup.MarginLayoutParams) source) : new a_3(source);
        }

        public void o(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
