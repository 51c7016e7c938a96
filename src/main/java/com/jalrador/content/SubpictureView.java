package com.jalrador.content;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Overlay over the video that shows the text of the selected subpicture track.
 */
public class SubpictureView extends TextView {

    public SubpictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
        setShadowLayer(4f, 0f, 0f, Color.BLACK);
        setTextSize(20f);
    }
}
