package app.tvui;

import com.jalrador.DLM.ContentItem;

import app.util.DeviceUtils;

public class ContentItemPresenter extends androidx.leanback.widget.a_2 {
    @Override
    public void i(androidx.leanback.widget.a_2.a_3 vh, Object item) {
        ContentItem contentItem = (ContentItem)item;

        // A null item leaves the holder's previous texts in place; nothing is cleared.
        if (contentItem != null) {
            vh.b.setText(contentItem.title());
            vh.c.setText(DeviceUtils.getSubtitle(contentItem));
            vh.d.setText(contentItem.summary());
        }
    }
}
