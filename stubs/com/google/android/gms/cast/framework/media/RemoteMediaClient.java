// Stand-in for Google Cast's RemoteMediaClient: there is no receiver here, so a load answers with a
// failed MediaChannelResult (a status and the receiver's custom data).

package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public final class RemoteMediaClient {
    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay) {
        final Status status = new Status(CommonStatusCodes.NETWORK_ERROR);
        return PendingResults.immediatePendingResult(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public JSONObject getCustomData() {
                return null;
            }
        });
    }
}
