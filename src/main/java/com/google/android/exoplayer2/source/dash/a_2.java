/*
 * Declares a DASH chunk source whose manifest, period and track selection can be replaced while it
 * runs, and a nested factory that creates it.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.chunk.ChunkSource;

import java.util.List;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import k4.e0_2;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Besides ChunkSource, this accepts a replacement manifest with its period index, and a
 * replacement track selection.
 */
public interface a_2 extends ChunkSource {

  interface a_3 {

    /**
     * Creates a source for one period, selecting adaptation sets by their indices within that
     * period of the given manifest.
     */
    a_2 a(
        LoaderErrorThrower manifestLoaderErrorThrower,
        DashManifest manifest,
        int periodIndex,
        int[] adaptationSetIndices,
        ExoTrackSelection trackSelection,
        int trackType,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List<e0_2> closedCaptionFormats,
        d_2.c_2 playerEmsgHandler,
        TransferListener transferListener);
  }

  /**
   * The period index refers to the new manifest.
   */
  void h(DashManifest newManifest, int newPeriodIndex);

  void d(ExoTrackSelection trackSelection);
}
