package notification;

import android.content.Context;

// Stands in for the invented name of NotificationCompat.Builder (see compat.NotificationBuilder).
public class NotificationBuilder extends compat.NotificationBuilder {
    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }
}
