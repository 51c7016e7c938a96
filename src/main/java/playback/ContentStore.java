package playback;

import android.content.Context;

import com.jalrador.DLM.ContentItemData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of prepared content item data, keyed by the registration id that content
 * item activities and the audio service receive as "contentItemDataId".
 */
public class ContentStore {
    private static ContentStore instance;

    public final Map<String, ContentItemData> items = new ConcurrentHashMap<>();

    public static synchronized ContentStore getInstance(Context context) {
        if (instance == null) {
            instance = new ContentStore();
        }
        return instance;
    }
}
