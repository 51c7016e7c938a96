package common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrador.DLM.ContentItemData;

import playback.ContentStore;

/**
 * An activity for one prepared ContentItemData, registered in the ContentStore under the
 * "contentItemDataId" extra. The entry is dropped when the activity finishes, unless the
 * registration id was cleared first.
 */
public class ContentItemActivity extends AppCompatActivity {

    public ContentItemData mContentItemData;
    public String mContentItemRegistrationID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentItemRegistrationID = getIntent().getStringExtra("contentItemDataId");
        if (mContentItemRegistrationID != null) {
            mContentItemData = ContentStore.getInstance(this).items.get(mContentItemRegistrationID);
        }
    }

    @Override
    public void onDestroy() {
        if (isFinishing() && mContentItemRegistrationID != null) {
            ContentStore.getInstance(this).items.remove(mContentItemRegistrationID);
        }
        super.onDestroy();
    }
}
