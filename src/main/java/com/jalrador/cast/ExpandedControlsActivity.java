package com.jalrador.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls for the media loaded on the cast device.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
