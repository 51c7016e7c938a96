// Stand-in for SuperSLiM's SectionData (minified d_2): the section of a view, by its first position (a).

package com.tonicartos.superslim;

import android.view.View;

public final class d_2 {
    public final int a;

    public d_2(LayoutManager layoutManager, View view) {
        a = ((a_2.a_3) view.getLayoutParams()).firstPosition;
    }
}
