/*
 * Fills a Leanback details description from a ContentItem: the title and summary go to the title
 * and body, the subtitle comes from DeviceUtils.getContentText, and a null item leaves all three
 * views unchanged.
 */
package app.tvui;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.jalrador.DLM.ContentItem;

import util.DeviceUtils;

public class ContentItemPresenter extends AbstractDetailsDescriptionPresenter {
    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        ContentItem contentItem = (ContentItem)item;

        if (contentItem != null) {
            vh.getTitle().setText(contentItem.title());
            vh.getSubtitle().setText(DeviceUtils.getContentText(contentItem));
            vh.getBody().setText(contentItem.summary());
        }
    }
}
