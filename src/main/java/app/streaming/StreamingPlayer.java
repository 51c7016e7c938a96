/*
 * Wraps one player instance for a media token. It builds media items either from the token's
 * playlist or from the downloads stored for a content id, plays them through a cache-backed data
 * source, and tears the player down on release while keeping the position to resume from. Static
 * helpers reach the shared download manager, list a content item's downloads, map a download back
 * to its item, and build the HTTP data source factory that both streaming and downloads use. A
 * later startPlayback resumes from the position that release saved.
 */
package app.streaming;

import android.content.Context;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.NetworkSettings;
import com.jalrador.DLM.StreamingMediaInfo;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import f6.h;

import i6.r_2;
import i6.v_2;

import util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import k4.b0_2;
import k4.b1_2;
import k4.c0_2;
import k4.c1_2;
import k4.d1_2;
import k4.e1_2;
import k4.f1_2;
import k4.g_2;
import k4.h0_2;
import k4.n_2;
import k4.q0_2;
import k4.r0_2;
import k4.t0_2;
import k4.z_2;

import k6.d0_2;
import k6.j_2;

import l4.a0_2;
import l4.s_2;

import n5.o_2;
import n5.y;

import s4.f_2;
import s4.k_2;

public class StreamingPlayer {
	public b1_2 player;
	public StreamingMediaInfo mediaInfo;
	public Context context;
	/**
	 * Only the error callback does work, by logging the message. The timeline callback forwards to
	 * a shared helper, and the rest ignore their events.
	 */
	public t0_2.a_2 playerListener = new t0_2.a_2() {
		@Override
		public void T(boolean isLoading) {
			
		}

		@Override
		public void p(boolean isPlaying) {
			
		}

		@Override
		public void f(n_2 error) {
			Log.e("ACE", error.getMessage());
		}

		@Override
		public void i(p5.h0_2 trackGroups, h trackSelections) {
			
		}

		@Override
		public void C(boolean playWhenReady, int playbackState) {
			
		}

		@Override
		public void B(int repeatMode) {
			
		}

		@Override
		public void I(boolean shuffleModeEnabled) {
			
		}

		@Override
		public void Q(h0_2 mediaItem, int reason) {
			
		}

		@Override
		public void j(List metadata) {
			
		}

		@Override
		public void V(d1_2 timeline, int reason) {
			android.support.v4.media.a_2.a(this, timeline, reason);
		}

		@Override
		public void m(int playbackState) {
			
		}

		@Override
		public void O(r0_2 playbackParameters) {
			
		}

		@Override
		public void k(t0_2 player, t0_2.b_2 events) {
			
		}

		@Override
		public void W(boolean value) {
			
		}

		@Override
		public void c(int error) {
			
		}

		@Override
		public void g(int pos) {
			
		}

		@Override
		public void M(boolean active) {
			
		}

		@Override
		public void q() {
			
		}

		@Override
		public void d(boolean active, int type) {
			
		}

		@Override
		public void u(d1_2 timeline, Object manifest, int reason) {
			
		}
	};
	
	public interface DownloadCallback {
		void onDownloaded(byte[] data);
	}
	
	
	public StreamingPlayer(Context context, String token) {
		this.context = context;
		mediaInfo = StreamingMediaInfo.getForToken(token);
	}
	
	public static n5.k_2 getDownloadManager(Context context) {
		return DownloadService.getInstance().getDownloadManager(context);
	}

	public static ContentItem findContentItem(Context context, n5.c_2 download) {
		// Download ids are split on "/": "abc/0" gives ["abc", "0"] and looks up item "abc", while
		// an id with no slash yields null.
		String[] parts = download.a.e.split("/");
		if (parts.length > 1) {
			return DeviceUtils.findItem(context, parts[0]);
		}
		return null;
	}
	
	public static List<n5.c_2> getDownloadsFor(Context context, ContentItem item) {
		ArrayList<n5.c_2> ret = new ArrayList<>();
		n5.k_2 downloadManager = getDownloadManager(context);
		y downloadIndex = downloadManager.b;
		// The empty state array is passed straight to the index query, and the rows are then
		// filtered by id prefix.
		int[] states = new int[]{};
		// An IOException from the query or the cursor ends the scan, and the downloads gathered so
		// far are returned.
		try (n5.d_2 cursor = ((n5.a_2) downloadIndex).h(states)) {
			while (((n5.a_2.b_2) cursor).moveToNext()) {
				n5.c_2 download = ((n5.a_2.b_2) cursor).c();
				// Download ids are "<contentID>/<index>", so "ab" does not pick up "abc/0".
				if (!download.a.e.startsWith(item.contentID() + "/")) {
                    continue;
                }
				ret.add(download);
			}

		} catch (IOException ignored) {
		}

		return ret;
	}

	/**
	 * Each call builds a new factory using the current user agent from the default network
	 * settings.
	 */
	public static v_2.c_2 createHttpDataSourceFactory() {
		String userAgent = NetworkSettings.defaultSettings().getUserAgent();
		return new r_2(userAgent);
	}
	
	public final List<h0_2> buildMediaSources(String contentIdentifier) {
		List<h0_2> ret = new ArrayList<>();
		// A null identifier streams every playlist entry as DASH from its URL; otherwise the items
		// come from the stored downloads of that content item.
		if (contentIdentifier == null) {
			for (long i = 0; i < mediaInfo.getPlaylistCount(); i++) {
				Uri uri = Uri.parse(mediaInfo.getPlaylistTitle(i).contentURL());
                h0_2.c_2 builder = new h0_2.c_2();
                builder.b = uri;
                builder.c = "application/dash+xml";
                builder.j = g_2.d;
				String licenseURL = mediaInfo.getLicenseURLWidevine();
				Uri licenseUri;
				// A null license URL leaves the item's license URI null.
				if (licenseURL == null) {
					licenseUri = null;
				} else {
					licenseUri = Uri.parse(licenseURL);
				}
                builder.h = licenseUri;
				ret.add(builder.a());
			}
			return ret;
		}
		List<n5.c_2> downloads = getDownloadsFor(context, DeviceUtils.getInstance(context).contentManager.findItemByID(contentIdentifier));
		for (n5.c_2 download : downloads) {
            o_2 request = download.a;

            Objects.requireNonNull(request);
            // Rebuilds a media item from the stored request's id, URI, mime type and other fields.
            // It then reopens the item as a builder to add the DRM UUID and the current license
            // URL.
            h0_2.c_2 tempBuilder = new h0_2.c_2();
            tempBuilder.a = request.e;
            tempBuilder.b = request.f;
            tempBuilder.q = request.j;
            tempBuilder.c = request.g;
            tempBuilder.c(request.h);
            tempBuilder.b(request.i);
            h0_2 item = tempBuilder.a();
			h0_2.c_2 mediaItemBuilder = item.a();
			mediaItemBuilder.j = g_2.d;
            String licenseURL = mediaInfo.getLicenseURLWidevine();
            Uri licenseUri;
            if (licenseURL == null) {
                licenseUri = null;
            } else {
                licenseUri = Uri.parse(licenseURL);
            }
			mediaItemBuilder.h = licenseUri;
			mediaItemBuilder.b(request.i);
			ret.add(mediaItemBuilder.a());
		}
		return ret;
	}
	
	
	public void startPlayback(StyledPlayerView playerView, String contentIdentifier) {
		// An empty playlist skips playback entirely, and no new player is created.
		if (mediaInfo.getPlaylistCount() == 0) {
			return;
		}

        // Reads go through the shared download cache, with the HTTP factory as upstream, so
        // segments already in the cache are read from it.
        j6.c_2.c_3 cacheDataSourceFactory = new j6.c_2.c_3();
        cacheDataSourceFactory.a = DownloadService.getInstance().getDownloadCache(context);
        cacheDataSourceFactory.f = createHttpDataSourceFactory();
        cacheDataSourceFactory.c = null;
        cacheDataSourceFactory.e = true;

        p5.g_2 mediaSourceFactory = new p5.g_2(cacheDataSourceFactory, new f_2());

		b1_2.b_2 builder = new b1_2.b_2(context, k_2.d);
        // Each check asserts that the builder has not been used yet; q is then set so that the
        // builder cannot be built twice.
        k6.a_2.e(!builder.q);
        builder.e = mediaSourceFactory;
        k6.a_2.e(!builder.q);
        builder.q = true;

		player = new b1_2(builder);
		
		// A null view still gets a working player; only the view binding and the preparer are
		// skipped.
		if (playerView != null) {
			playerView.setPlayer(player);

            PlaybackCallbacks playbackCallbacks = new PlaybackCallbacks(this);
			playerView.setPlaybackPreparer(playbackCallbacks);
		}
		
		player.u(playerListener);
		player.a0();
		// Sets playWhenReady to true, together with the command that l returns for it and the
		// player's current a() value.
		int command = player.l.d(true, player.a());
		player.Z(true, command, b1_2.P(true, command));
		// Starts the player at the saved resume position
		player.o(player.G(), resumePosition);
		
		// The sources are set after the resume seek has been requested, and b() runs last.
		List<h0_2> mediaSources = buildMediaSources(contentIdentifier);
		player.a0();
        Objects.requireNonNull(player.j);
        player.c.R(mediaSources, false);
		
		player.b();
	}
	
	
	public long resumePosition = 0;
	public void release() {
		if (player != null) {
			// Saved before teardown so that the next startPlayback seeks here. For example,
			// stopping at 90000 ms makes the next start seek to 90000 ms in window G().
			resumePosition = player.getCurrentPosition();
			player.a0();
			// Below Lollipop, the player's own audio track is released here and its field is
			// cleared.
			if (d0_2.a < Build.VERSION_CODES.LOLLIPOP) {
				AudioTrack audioTrack = player.q;
				if (audioTrack != null) {
					audioTrack.release();
					player.q = null;
				}
			}
			player.k.a(false);
			c1_2 volumeManager = player.m;
			c1_2.c_2 volumeReceiver = volumeManager.e;
			if (volumeReceiver != null) {
				// A failure to unregister is logged, and the receiver field is cleared either way
				// so that it is not unregistered twice.
				try {
					volumeManager.a.unregisterReceiver(volumeReceiver);
				} catch (RuntimeException error) {
					k6.a_2.j("StreamVolumeManager", "Error unregistering stream volume receiver", error);
				}
				volumeManager.e = null;
			}
			e1_2 wakeLockManager = player.n;
			// The wake lock and wifi lock managers are switched off, and a() reapplies their
			// state.
			wakeLockManager.d = false;
			wakeLockManager.a();
			f1_2 wifiLockManager = player.o;
			wifiLockManager.d = false;
			wifiLockManager.a();
			k4.d_2 audioFocusManager = player.l;
			audioFocusManager.c = null;
			audioFocusManager.a();
			z_2 exoPlayer = player.c;
			Objects.requireNonNull(exoPlayer);
			// Logs a release line with the inner player's identity hash, the library version,
			// d0_2.e, and the registered module names read under the c0_2 class lock.
			StringBuilder builder = new StringBuilder().append("Release ")
					.append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [").append("ExoPlayerLib/2.13.3")
					.append("] [").append(d0_2.e).append("] [");
			String modules;
			synchronized (c0_2.class) {
				modules = c0_2.b;
			}
			Log.i("ExoPlayerImpl", builder.append(modules).append("]").toString());
			b0_2 internalPlayer = exoPlayer.g;
			boolean released;
			synchronized (internalPlayer) {
				// Asks the playback thread to release only when it has not already done so and is
				// still alive; otherwise release counts as done.
				if (!internalPlayer.C && internalPlayer.l.isAlive()) {
					internalPlayer.k.k(7);
					long remainingMs = internalPlayer.y;
					// Waits up to the release timeout for the playback thread to finish
					synchronized (internalPlayer) {
						long deadlineMs = internalPlayer.t.elapsedRealtime() + remainingMs;
						boolean wasInterrupted = false;
						// The deadline is fixed once, so an early wake waits only for the
						// remainder: with y at 500 ms and a wake after 200 ms, the next wait is
						// 300 ms. An interrupt is remembered and re-raised after the loop rather
						// than cutting the wait short.
						while (!internalPlayer.C && remainingMs > 0L) {
							try {
								internalPlayer.wait(remainingMs);
							} catch (InterruptedException interrupted) {
								wasInterrupted = true;
							}
							remainingMs = deadlineMs - internalPlayer.t.elapsedRealtime();
						}
						if (wasInterrupted) {
							Thread.currentThread().interrupt();
						}
					}
					released = internalPlayer.C;
				} else {
					released = true;
				}
			}
			// If the playback thread did not finish within the timeout, the listeners get event 11
			// before listeners.c() runs.
			if (!released) {
				j_2 listeners = exoPlayer.h;
				listeners.b(11, k4.y.a);
				listeners.a();
			}
			exoPlayer.h.c();
			exoPlayer.e.e.removeCallbacksAndMessages(null);
			a0_2 analyticsCollector = exoPlayer.m;
			if (analyticsCollector != null) {
				exoPlayer.o.b(analyticsCollector);
			}
			q0_2 playbackInfo = exoPlayer.x.g(1);
			exoPlayer.x = playbackInfo;
			q0_2 resetPlaybackInfo = playbackInfo.a(playbackInfo.b);
			exoPlayer.x = resetPlaybackInfo;
			resetPlaybackInfo.p = resetPlaybackInfo.r;
			exoPlayer.x.q = 0L;
			a0_2 playerAnalytics = player.j;
			l4.b0_2.a_2 eventTime = playerAnalytics.Y();
			// Records the event time under key 1036, then posts it to the analytics listener
			// handler as message 1 with that key.
			playerAnalytics.i.put(1036, eventTime);
			j_2 analyticsListeners = playerAnalytics.j;
			s_2 releasedEvent = new s_2(eventTime, 0);
			analyticsListeners.b.e.obtainMessage(1, 1036, 0, releasedEvent).sendToTarget();
			player.R();
			Surface surface = player.r;
			// The output surface is released only when s shows that the player owns it; either
			// way, the reference is dropped.
			if (surface != null) {
				if (player.s) {
					surface.release();
				}
				player.r = null;
			}
			if (player.H) {
				Objects.requireNonNull(null);
				throw null;
			}
			player.C = Collections.emptyList();
		}
		// Cleared even when player was already null, so a second release call changes nothing
		// else, and the saved resumePosition is kept.
		player = null;
	}
	

}
