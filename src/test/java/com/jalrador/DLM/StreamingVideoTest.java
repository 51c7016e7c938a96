/*
 * Tests streamed playback of item v1 against the content service, whose request log shows which
 * licence requests were made. The start helper launches StreamingVideoActivity with a playback
 * token and returns only once the player's a() no longer returns 2. The tap helper sends a touch
 * down and up to a view. The tests cover the error alert, system UI toggling, the position kept
 * across a stop, and picture-in-picture. They also cover the offline downloads started while
 * streaming, a manifest without Widevine data, refused tokens, and playback of complete downloads
 * on Wi-Fi.
 */
package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.jalrador.ui.content.StreamingVideoActivity;
import com.protectsoftware.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.streaming.DownloadService;
import app.streaming.LicenseDownloadHandler;
import app.streaming.StreamingPlayer;
import com.sun.net.httpserver.HttpServer;
import k4.h0_2;
import n5.k_2;
import n5.o_2;
import start.AppHost;

public class StreamingVideoTest extends PlayerTestBase {

    /**
     * Every caller plays item v1 under the title Harbour Lights, so only the token differs.
     */
    ActivityController<StreamingVideoActivity> start(String token) {
        Intent intent = new Intent(app, StreamingVideoActivity.class).putExtra("playbackToken", token)
                .putExtra("contentId", "v1").putExtra("itemTitle", "Harbour Lights");
        ActivityController<StreamingVideoActivity> controller = Robolectric.buildActivity(StreamingVideoActivity.class, intent).setup();
        AppHost.waitFor(() -> controller.get().playbackHelper.player.a() != 2);
        return controller;
    }

    static void tap(View view) {
        // Both events are at (1, 1) with time 0. Down and up are both sent, so the view receives a
        // complete touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // Streaming asks the licence server, which refuses: the error shows in an alert. Stopped and
    // started again, the player resumes where it was.
    @Test
    public void streamsTheChaptersAndShowsTheLicenceError() {
        // The static download service instance is reset so that none is carried over from an
        // earlier test.
        DownloadService.instance = null;
        AppHost.waitFor(() -> manager.findItemByID("v1") != null);
        ActivityController<StreamingVideoActivity> controller = start(service.issuePlaybackToken("v1"));
        StreamingVideoActivity activity = controller.get();
        assertEquals("Harbour Lights", activity.getTitle().toString());
        // The token for v1 gives three playlist entries, the same three that send licence requests
        // in the next test.
        assertEquals(3, activity.playbackHelper.mediaInfo.getPlaylistCount());
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorMsg");
        assertEquals(activity.getString(R.string.error), alert.getArguments().getString("title"));

        // The first tap hides the action bar and sets the immersive sticky flag. The second tap
        // leaves only the two layout flags for hidden navigation and full-screen layout.
        tap(activity.playerView);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.playerView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        tap(activity.playerView);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, activity.playerView.getSystemUiVisibility());

        // After o(0, 30000), a pause, stop and start must leave getCurrentPosition at 30000.
        activity.playbackHelper.player.o(0, 30000);
        controller.pause().stop().start();
        assertEquals(30000, activity.playbackHelper.player.getCurrentPosition());

        // The feature is enabled on the shadow package manager before onUserLeaveHint, which must
        // then put the activity in picture-in-picture mode.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        activity.onUserLeaveHint();
        assertTrue(activity.isInPictureInPictureMode());
    }

    // Streamed while not downloaded, each playlist entry starts its offline download: the helper reads
    // the entry's manifest, and the handler sends its Widevine data to the licence server, which
    // refuses, so no download is added.
    @Test
    public void streamingStartsEachEntrysDownloadWhichTheLicenceServerRefuses() {
        DownloadService.instance = null;
        AppHost.waitFor(() -> manager.findItemByID("v1") != null);
        start(service.issuePlaybackToken("v1"));
        // Each of the three playlist entries sends one request, numbered 0 to 2, and the wait ends
        // when all three have been seen. After a short idle, no download may be recorded for v1.
        AppHost.waitFor(() -> licenceRequests().size() == 3);
        assertEquals(Arrays.asList("POST /license/widevine v1/0", "POST /license/widevine v1/1", "POST /license/widevine v1/2"), licenceRequests());
        AppHost.idle(100);
        assertTrue(StreamingPlayer.getDownloadsFor(app, manager.findItemByID("v1")).isEmpty());
    }

    // A manifest whose tracks carry no Widevine data needs no offline licence: its download is added at once.
    @Test
    public void aManifestWithoutWidevineDataIsDownloadedWithoutALicence() throws Exception {
        // A bare DASH manifest with one video representation and no protection data. It is served
        // by the JDK's built-in HTTP server on a free loopback port, since port 0 lets the system
        // choose one.
        byte[] mpd = "<MPD><Period><AdaptationSet mimeType=\"video/mp4\"><Representation id=\"video\"/></AdaptationSet></Period></MPD>".getBytes();
        HttpServer clear = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        clear.createContext("/clear.mpd", exchange -> {
            exchange.sendResponseHeaders(200, mpd.length);
            exchange.getResponseBody().write(mpd);
            exchange.close();
        });
        clear.start();
        AppHost.waitFor(() -> manager.findItemByID("v1") != null);
        // The player is built with a fresh token, and a LicenseDownloadHandler for entry v1/0 is
        // handed to the helper. The wait lasts until a service start has been recorded.
        StreamingPlayer player = new StreamingPlayer(app, service.issuePlaybackToken("v1"));
        h0_2.c_2 item = new h0_2.c_2();
        item.b = Uri.parse("http://127.0.0.1:" + clear.getAddress().getPort() + "/clear.mpd");
        n5.h helper = new n5.h(item.a(), StreamingPlayer.createHttpDataSourceFactory());
        helper.c(new LicenseDownloadHandler(player, helper, "v1/0"));
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The server is stopped once the start is seen. The intent must be an ADD_DOWNLOAD for
        // v1/0, and no Widevine licence request may have been made.
        clear.stop(0);
        Intent add = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.exoplayer.downloadService.action.ADD_DOWNLOAD", add.getAction());
        assertEquals("v1/0", ((o_2) add.getParcelableExtra("download_request")).e);
        assertTrue(licenceRequests().isEmpty());
    }

    /**
     * Filters the service's request log to Widevine licence posts for v1 and sorts them. Requests
     * sent concurrently therefore compare in a fixed order, and requests for other titles are left
     * out.
     */
    List<String> licenceRequests() {
        return service.requests().stream().filter(r -> r.startsWith("POST /license/widevine v1/")).sorted().collect(Collectors.toList());
    }

    // Behind the gate (with the licence the licence server would grant), a refused playback token is
    // a licence refusal, not a network error.
    @Test
    public void aRefusedPlaybackTokenIsALicenceRefusal() {
        AppHost.waitFor(() -> manager.findItemByID("m1") != null);
        manager.findItemByID("m1").setLicense(new License("m1", 0, 100, License.getACTION_PLAY()));
        ContentItemData data = new ContentItemData(manager.findItemByID("m1"), ContentItemData.AccessType.ACCESS_PLAY);
        data.addStreamingContentType(ContentItem.ContentType.CONTENT_FLUXMOBILE);
        data.prepare();
        // Either status ends the wait, so a network error fails the equality check instead of
        // leaving the wait hanging.
        AppHost.waitFor(() -> data.status == ContentItemData.Status.DATA_LICENSE_NOT_ALLOWED || data.status == ContentItemData.Status.DATA_ERROR_NET);
        assertEquals(ContentItemData.Status.DATA_LICENSE_NOT_ALLOWED, data.status);
        assertEquals("This is not allowed for this account or device.", data.errorDesc());
    }

    @Test
    public void aRefusedTokenShowsTheError() {
        // The token pt-expired is refused at start. The alert must carry the no-valid-licence
        // message and be the only fragment on the screen.
        StreamingVideoActivity activity = Robolectric.buildActivity(StreamingVideoActivity.class, new Intent(app, StreamingVideoActivity.class)
                .putExtra("playbackToken", "pt-expired").putExtra("contentId", "v1")).setup().get();
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorMsg");
        assertEquals(activity.getString(R.string.no_valid_license_is_available_for_this_action_), alert.getArguments().getString("message"));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    // On Wi-Fi, with every part downloaded (with the offline licence the licence server would give), the
    // downloads play and no licence is asked for.
    @Test
    public void playsCompleteDownloads() {
        DownloadService.instance = null;
        AppHost.waitFor(() -> manager.findItemByID("v1") != null);
        String token = service.issuePlaybackToken("v1");
        StreamingMediaInfo info = StreamingMediaInfo.getForToken(token);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Each entry gets a request with id v1/0, v1/1 or v1/2 and its own manifest URI, posted to
        // the manager's handler c after downloads.c(false) is called.
        k_2 downloads = StreamingPlayer.getDownloadManager(app);
        downloads.c(false);
        for (int i = 0; i < info.getPlaylistCount(); i++) {
            downloads.c.obtainMessage(6, new o_2("v1/" + i, Uri.parse(info.getPlaylistTitle(i).contentURL()), "application/dash+xml", Collections.emptyList(), new byte[]{1}, null, null)).sendToTarget();
        }
        // another title's download whose id begins with this one's is not a part of it
        downloads.c.obtainMessage(6, new o_2("v10/0", Uri.parse(service.url() + "/dash/m1/0.mpd"), "application/dash+xml", Collections.emptyList(), new byte[]{1}, null, null)).sendToTarget();
        // With v10/0 also present, the count must stay 3 rather than 4. The wait ends when every
        // counted download has b equal to 3.
        AppHost.waitFor(() -> StreamingPlayer.getDownloadsFor(app, manager.findItemByID("v1")).stream().allMatch(d -> d.b == 3));
        assertEquals(3, StreamingPlayer.getDownloadsFor(app, manager.findItemByID("v1")).size());
        // Started on these downloads, the player's a() must return 3, the player must be set to
        // play when ready, and no error alert may be shown.
        ActivityController<StreamingVideoActivity> controller = start(token);
        assertEquals(3, controller.get().playbackHelper.player.a());
        assertTrue(controller.get().playbackHelper.player.getPlayWhenReady());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("errorMsg"));
    }
}
