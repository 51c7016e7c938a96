package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.DisplayMetrics;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentManager;

import java.util.UUID;

import playback.ContentStore;

/**
 * Holds the app's single ContentManager, created on first use from the application context. The
 * manager reads the content path and the "FluxContent"/"ContentServiceURL" setting itself.
 */
public class DeviceUtils {

    private static DeviceUtils instance;

    public final ContentManager contentManager;

    DeviceUtils(Context context) {
        contentManager = new ContentManager(context);
    }

    /** Called first at application start; the next lookup creates the instance for the new application. */
    public static synchronized void initialize() {
        instance = null;
    }

    public static synchronized DeviceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils(context);
        }
        return instance;
    }

    public void setContentPath(String path) {
        contentManager.setContentPath(path);
    }

    /** Registers the data in the ContentStore and starts the activity with its "contentItemDataId". */
    public void startItemActivity(Activity activity, Intent intent, ContentItemData data) {
        String id = UUID.randomUUID().toString();
        ContentStore.getInstance(activity).items.put(id, data);
        intent.putExtra("contentItemDataId", id);
        activity.startActivity(intent);
    }

    public static ContentItem findItem(Context context, String contentId) {
        return getInstance(context).contentManager.findItemByID(contentId);
    }

    public static String getStoragePath(Context context) {
        return getInstance(context).contentManager.getContentPath();
    }

    /** "year, director", leaving out a zero year or an empty director. */
    public static String getContentText(ContentItem item) {
        String text = item.year() > 0 ? String.valueOf(item.year()) : "";
        if (item.director().length() > 0) {
            text += (text.length() > 0 ? ", " : "") + item.director();
        }
        return text;
    }

    /** Seconds as "h:mm:ss", or "m:ss" under an hour. */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%d:%02d", minutes, seconds % 60);
    }

    /** Feature 1: a decoder for H.264 High profile; feature 2: a video decoder for 3840x2160. */
    public static boolean hasFeature(Context context, int feature) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.startsWith("video/")) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                if (feature == 1 && type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    for (MediaCodecInfo.CodecProfileLevel level : caps.profileLevels) {
                        if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                            return true;
                        }
                    }
                } else if (feature == 2 && caps.getVideoCapabilities() != null
                        && caps.getVideoCapabilities().isSizeSupported(3840, 2160)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The display's diagonal in inches. */
    public static double getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }
}
