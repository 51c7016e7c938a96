// Stand-in for Google Cast's RemoteMediaClient: only its MediaChannelResult (a status and the
// receiver's custom data) is named here.

package com.google.android.gms.cast.framework.media;

import com.google.android.gms.common.api.Result;

import org.json.JSONObject;

public final class RemoteMediaClient {
    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }
}
