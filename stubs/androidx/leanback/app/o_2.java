package androidx.leanback.app;

import android.graphics.drawable.Drawable;
import android.view.View;

// Stands in for the minified name of ErrorSupportFragment: each field is handed on to the real setter by the update call that follows it.
public class o_2 extends ErrorSupportFragment {
    public Drawable p;
    public CharSequence q;
    public String r;
    public View.OnClickListener s;

    public void i() {
        setButtonText(r);
        setButtonClickListener(s);
    }

    public void j() {
        setImageDrawable(p);
    }

    public void k() {
        setMessage(q);
    }
}
