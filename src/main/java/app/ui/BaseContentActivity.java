/*
 * Base activity for content screens that fetches the shared ContentManager once in onCreate and
 * opens the prepare dialog for a chosen item and access type.
 */
package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import util.DeviceUtils;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentManager;

public abstract class BaseContentActivity extends AppCompatActivity {

    public ContentManager contentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentManager is null until onCreate runs, so subclasses must not touch it earlier.
        contentManager = DeviceUtils.getInstance(this).contentManager;
    }

    public void showPrepareActionDialog(ContentItem item, ContentItemData.AccessType action) {
        final PrepareFragment prepareFragment = PrepareFragment.newInstance(item, action);
        prepareFragment.show(getSupportFragmentManager(), "prepareActionDialog");
    }

    /**
     * Does nothing here, so subclasses override it to react to task status.
     */
    public void onTaskStatus(ContentManager.Status status) {

    }
}
