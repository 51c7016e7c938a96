// Stand-in for SuperSLiM's SectionLayoutManager (minified e_2) of a layout manager (a): j() gives
// the last view shown of the section starting at a position.

package com.tonicartos.superslim;

import android.view.View;

public final class e_2 {
    public final LayoutManager a;

    e_2(LayoutManager layoutManager) {
        a = layoutManager;
    }

    public View j(int sectionFirstPosition) {
        for (int i = a.getChildCount() - 1; i >= 0; i--) {
            View child = a.getChildAt(i);
            if (((a_2.a_3) child.getLayoutParams()).firstPosition == sectionFirstPosition) {
                return child;
            }
        }
        return null;
    }
}
