// Stand-in for Glide's BaseRequestOptions (minified j3.a_2) handing each option on to real Glide
// options (base): placeholder (f, e), option (l), transformation (o) and optional transformation
// (h). e holds the flags set (2048: a transformation), r whether transforming is allowed, C whether
// the transformation only scales.

package j3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

public abstract class a_2<T extends a_2<T>> {
    public BaseRequestOptions<?> base;
    public int e;
    public boolean r = true;
    public boolean C;

    protected a_2(BaseRequestOptions<?> base) {
        this.base = base;
    }

    public static boolean g(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public T f(Drawable placeholder) {
        base = base.placeholder(placeholder);
        return self();
    }

    public T e(int placeholderId) {
        base = base.placeholder(placeholderId);
        return self();
    }

    public <Y> T l(Option<Y> option, Y value) {
        base = base.set(option, value);
        return self();
    }

    public T o(a3.k_2 downsampleStrategy, Transformation<Bitmap> transformation) {
        base = base.downsample(downsampleStrategy.strategy).transform(transformation);
        e |= 2048;
        return self();
    }

    public T h(a3.k_2 downsampleStrategy, Transformation<Bitmap> transformation) {
        base = base.downsample(downsampleStrategy.strategy).optionalTransform(transformation);
        e |= 2048;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
