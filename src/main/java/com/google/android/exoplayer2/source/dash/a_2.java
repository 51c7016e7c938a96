package com.google.android.exoplayer2.source.dash;

import chunk.ChunkProvider;

import java.util.List;

import manifest.StreamManifest;

import media.TrackFormat;

import selection.TrackChoice;

import upstream.ErrorThrower;
import upstream.TransferCallback;

/**
 * Besides ChunkProvider, this accepts a replacement manifest with its period index, and a
 * replacement track choice.
 */
public interface a_2 extends ChunkProvider {

  interface a_3 {

    /**
     * periodIndex refers to the periods of the given manifest.
     */
    a_2 a(
        ErrorThrower manifestLoaderErrorThrower,
        StreamManifest manifest,
        int periodIndex,
        int[] adaptationSetIndices,
        TrackChoice trackChoice,
        int trackType,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List<TrackFormat> closedCaptionFormats,
        d_2.c_2 playerEmsgHandler,
        TransferCallback transferListener);
  }

  void h(StreamManifest newManifest, int newPeriodIndex);

  void d(TrackChoice trackChoice);
}
