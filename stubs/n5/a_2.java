// Stand-in for ExoPlayer's DefaultDownloadIndex (minified n5.a_2), kept in memory: a download by id
// (e) and a cursor over the downloads in some states (h, all states when none are given).

package n5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class a_2 implements y {
    public static final class b_2 implements d_2 {
        private final List<c_2> downloads;
        private int position = -1;

        b_2(List<c_2> downloads) {
            this.downloads = downloads;
        }

        @Override
        public boolean moveToNext() {
            return ++position < downloads.size();
        }

        @Override
        public c_2 c() {
            return downloads.get(position);
        }

        @Override
        public void close() {
        }
    }

    final LinkedHashMap<String, c_2> downloads = new LinkedHashMap<>();

    public c_2 e(String id) throws IOException {
        return get(id);
    }

    public d_2 h(int... states) throws IOException {
        List<c_2> selected = new ArrayList<>();
        for (c_2 download : downloads.values()) {
            boolean match = states.length == 0;
            for (int state : states) {
                match |= download.b == state;
            }
            if (match) {
                selected.add(download);
            }
        }
        return new b_2(selected);
    }

    c_2 get(String id) {
        return downloads.get(id);
    }

    void put(c_2 download) {
        downloads.put(download.a.e, download);
    }

    void remove(String id) {
        downloads.remove(id);
    }
}
