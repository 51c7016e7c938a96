// Stand-in for Google Cast's expanded controller screen: no receiver is ever connected here, so it
// shows nothing of its own.

package com.google.android.gms.cast.framework.media.widget;

public class ExpandedControllerActivity extends androidx.appcompat.app.AppCompatActivity {
}
