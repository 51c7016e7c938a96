/*
 * Reacts to a download helper's callbacks for one content id and turns a prepared helper into a
 * queued download. When the helper reports a(), the code finds the first track format that carries
 * DRM init data. If there is one, an offline license is fetched on a background thread through
 * BackgroundTask kind 0; otherwise the download goes ahead at once with no license data. Both
 * paths end in one callback, which copies the helper's download request with the license data in
 * place, starts the download service with an add-download intent, and signals the helper's state.
 */
package app.streaming;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalrador.streaming.StreamingDownloadService;

import f6.f_2;

import i6.s_2;
import i6.v_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import k4.e0_2;
import k4.g_2;

import n5.h;
import n5.o_2;
import n5.p_2;

import p5.g0_2;
import p5.h0_2;

import q4.i_2;

public class LicenseDownloadHandler implements h.a_2 {
    
    public final StreamingPlayer owner;
    public final h downloadManager;
    public final String contentId;
    
    public LicenseDownloadHandler(StreamingPlayer player,
                                  h manager,
                                  String itemId) {
        owner = player;
        downloadManager = manager;
        contentId = itemId;
    }

    /**
     * Preparation errors are ignored, so nothing is queued and no license is fetched.
     */
    @Override
    public void b(h manager, IOException exp) {
        
    }

    @Override
    public void a(h manager) {
        StreamingPlayer player = owner;
        StreamingPlayer.DownloadCallback callback = new StreamingPlayer.DownloadCallback(){
            // Runs on the background thread that executed BackgroundTask, or at once with null data
            // when no track carries DRM init data.
            public void onDownloaded(byte[] data){
                LicenseDownloadHandler handler = LicenseDownloadHandler.this;
                String contentNetworkID = handler.contentId;
                // Builds the request for this content id from the helper. That id becomes the
                // download id that findContentItem and getDownloadsFor later parse.
                o_2 originalRequest = handler.downloadManager.a(
                        contentNetworkID,
                        null);
                
                Context context = owner.context;
                // Copies every field of the original request except the fifth constructor
                // argument, which takes the license data; null data leaves that field null.
                o_2 remixedRequest = new o_2(originalRequest.e,
                        originalRequest.f,
                        originalRequest.g,
                        originalRequest.h,
                        data,
                        originalRequest.j,
                        originalRequest.k);

                // A stop reason of 0 and foreground set to false go to the service together with
                // the request.
                int stopReason = 0;

                HashMap downloadHelpers = p_2.n;
                Intent downloadIntent = new Intent(context, StreamingDownloadService.class);
                downloadIntent.setAction("com.google.android.exoplayer.downloadService.action.ADD_DOWNLOAD")
                        .putExtra("foreground", false)
                        .putExtra("download_request", remixedRequest)
                        .putExtra("stop_reason", stopReason);
                context.startService(downloadIntent);

                h.e_2 state = handler.downloadManager.i;
                // The n flag guards the message, so a second callback on the same helper state
                // does not send message 3 again.
                if (state != null && !state.n) {
                    state.n = true;
                    state.k.sendEmptyMessage(3);
                }
            }
        };

        String licensePath = player.mediaInfo.getLicenseURLWidevine();
        // With a null or empty license URL it logs and returns early: no license fetch happens
        // and the callback never runs.
        if (licensePath == null || licensePath.isEmpty()) {
            Log.e("ACE", "License URL missing");
            return;
        }

        e0_2 format = null;

        int periodCount;
        // With b null the period count is 0, the search below is skipped, and format stays null:
        // a download without DRM init data needs no license and is added at once.
        if (manager.b == null) {
            periodCount = 0;
        } else {
            // Asserts g before reading j, whose length is taken as the number of periods that k is
            // indexed by below.
            k6.a_2.e(manager.g);
            periodCount = manager.j.length;
        }
        boolean formatFound = false;

        // Finds the first track format that carries DRM init data
        for (int periodIndex = 0; !formatFound && periodIndex < periodCount; ++periodIndex) {
            k6.a_2.e(manager.g);
            f_2.a_2 mappedTrackInfo = manager.k[periodIndex];

            for (int rendererIndex = 0; !formatFound && rendererIndex < mappedTrackInfo.a; ++rendererIndex) {
                h0_2 trackGroups = mappedTrackInfo.c[rendererIndex];

                for (int groupIndex = 0; !formatFound && groupIndex < trackGroups.e; ++groupIndex) {
                    g0_2 trackGroup = trackGroups.f[groupIndex];

                    for (int trackIndex = 0; !formatFound && trackIndex < trackGroup.e; ++trackIndex) {

                        e0_2 candidate = trackGroup.f[trackIndex];
                        if (candidate.s != null) {
                            format = candidate;
                            formatFound = true;
                        }
                    }
                }
            }
        }
        // On this path the callback runs synchronously on the thread that delivered a().
        if (format == null) {
            callback.onDownloaded(null);
            return;
        }

        v_2.c_2 createHttpDataSourceFactory = StreamingPlayer.createHttpDataSourceFactory();
        UUID defaultUUID = g_2.d;
        a2.a_2 defaultDrmMode = a2.a_2.g;
        s_2 httpErrorDrmProvider = new s_2();
        int[] emptyArray = new int[]{};

        i_2.a_2 defaultDrmSessionManagerBuilder = new i_2.a_2();

        HashMap<String, String> licenseServerHeaders = new HashMap<>();

        licenseServerHeaders.clear();

        q4.s_2 licenseDataSourceFactory =
                new q4.s_2(licensePath,
                        false, createHttpDataSourceFactory);

        // The license URL is the session's only license source, and the header map passed with it
        // is empty.
        q4.c_2 defaultDrmSessionBuilder =
                new q4.c_2(defaultUUID, defaultDrmMode, licenseDataSourceFactory,
                        licenseServerHeaders, false, emptyArray,
                        false, httpErrorDrmProvider, 300000L, null);

        q4.v_2 drmProvider = new q4.v_2(defaultDrmSessionBuilder, defaultDrmSessionManagerBuilder);
        // The license fetch and the callback run on AsyncTask's shared executor, so onDownloaded
        // and the service start happen off the calling thread.
        AsyncTask.execute(new BackgroundTask(drmProvider, format, callback, 0));

    }
}
