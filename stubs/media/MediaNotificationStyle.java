package media;

import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

// Stands in for the invented name of MediaStyle: its fields are handed on when it is set on a builder.
public class MediaNotificationStyle extends MediaStyle {
    public int[] compactViewActions;
    public MediaSessionCompat.Token sessionToken;

    @Override
    public void setBuilder(NotificationCompat.Builder builder) {
        setShowActionsInCompactView(compactViewActions);
        setMediaSession(sessionToken);
        super.setBuilder(builder);
    }
}
