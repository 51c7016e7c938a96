// Stand-in for Glide's RequestOptions (minified j3.e_2), handing on to real Glide RequestOptions.

package j3;

import com.bumptech.glide.request.RequestOptions;

public final class e_2 extends a_2<e_2> {
    public e_2() {
        super(new RequestOptions());
    }
}
