// Stand-in for ExoPlayer's DownloadRequest (minified n5.o_2): id (e), uri (f), MIME type (g),
// stream keys (h), key set id (i), custom cache key (j) and app data (k).

package n5;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream keys go to the parcel as a plain list and are read back as Objects, unlike ExoPlayer,
 * which writes each one as a StreamKey parcelable.
 */
public final class o_2 implements Parcelable {
    public final String e;
    public final Uri f;
    public final String g;
    public final List<?> h;
    public final byte[] i;
    public final String j;
    public final byte[] k;

    public o_2(String id, Uri uri, String mimeType, List<?> streamKeys, byte[] keySetId, String customCacheKey,
            byte[] data) {
        e = id;
        f = uri;
        g = mimeType;
        h = streamKeys;
        i = keySetId;
        j = customCacheKey;
        k = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(e);
        Uri.writeToParcel(dest, f);
        dest.writeString(g);
        dest.writeList(h);
        dest.writeByteArray(i);
        dest.writeString(j);
        dest.writeByteArray(k);
    }

    public static final Creator<o_2> CREATOR = new Creator<o_2>() {
        @Override
        public o_2 createFromParcel(Parcel in) {
            String id = in.readString();
            Uri uri = Uri.CREATOR.createFromParcel(in);
            String mimeType = in.readString();
            ArrayList<Object> streamKeys = new ArrayList<>();
            in.readList(streamKeys, o_2.class.getClassLoader());
            return new o_2(id, uri, mimeType, streamKeys, in.createByteArray(), in.readString(), in.createByteArray());
        }

        @Override
        public o_2[] newArray(int size) {
            return new o_2[size];
        }
    };
}
