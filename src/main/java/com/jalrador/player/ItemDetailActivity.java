/*
 * Shows one content item in a detail screen built from a bundled HTML page inside a WebView, with
 * a JavaScript bridge and a user script injected ahead of the page. onCreate looks the item up
 * from the intent, builds the page and creates an ItemDetailListener that watches the shared
 * content manager for changes to this item. The listener reacts only while the activity is
 * resumed, because onResume and onPause toggle its pendingUpdate flag. Export is a two-step flow:
 * a storage permission request records its outcome in permissionState, and onPostResume acts on it
 * and then resets it.
 */
package com.jalrador.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.AlertDialogFragment;
import app.ui.ConfirmDeleteDialogFragment;
import app.ui.DispatchRunnable;
import app.ui.ObservingDelegate;
import app.ui.PrepareFragment;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemChange;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentManager;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.protectsoftware.player.R;


import tasks.ActivityTask;
import tasks.ListenerTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import util.DeviceUtils;

public class ItemDetailActivity extends AppCompatActivity {
    /**
     * Created as the last step of onCreate and released in onDestroy; onResume and onPause write
     * its pendingUpdate flag, so they expect it to exist.
     */
    public ItemDetailListener listener;
    public ContentItem contentItem;

    public WebView webView;

    private final static int DEFAULT_VALUE = 0;
    /**
     * Export permission state: 1 means nothing pending, 2 means granted and the export dialog is
     * still to be shown, 3 means denied and the error is still to be shown.
     */
    public int permissionState = DEFAULT_VALUE + 1;
    /**
     * Holds the cast route button set up in onCreateOptionsMenu.
     */
    public MenuItem castMenuItem;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);

        // Read under the same "contentItemId" key that onOptionsItemSelected passes to the delete
        // dialog.
        String contentId = getIntent().getStringExtra("contentItemId");
        contentItem = DeviceUtils.findItem(this, contentId);
        // Returning here leaves webView and listener unassigned, and onDestroy still runs. This is
        // why onDestroy checks webView and listener for null.
        if (contentItem == null) {
            finish();
            return;
        }

        setTitle(contentItem.title());

        webView = findViewById(R.id.itemWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        // enable javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        // The bridge appears to page scripts as window.nativeui_android, and the shims in
        // scriptWrapper below forward to it.
        webView.addJavascriptInterface(new JavascriptBridge(this), "nativeui_android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // populate variables from the content item if possible
                String script = DeviceUtils.getInstance(ItemDetailActivity.this).contentManager.getScriptItemUpdate(contentItem);
                // Runs after every page load in this WebView, including in-page navigations, so
                // the item data is pushed again each time; the script's result is discarded.
                webView.evaluateJavascript(script, null);

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean forwardRequest = true;
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                if(scheme.startsWith("http") && !TextUtils.equals(host, "127.0.0.1"))
                    forwardRequest = false;

                if(!forwardRequest) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }

                return !forwardRequest;
            }
        });

        // The user script runs first. The shims that follow route window.nativeui.postMessage,
        // navigator.share and navigator.clipboard.writeText through the bridge as JSON or plain
        // text, and navigator.canShare always reports true.
        String scriptWrapper = "<script type='text/javascript'>" + DeviceUtils.getInstance(this).contentManager.getScriptUserScript() + ";\n"
            + "window.nativeui = { postMessage: function(data) { window.nativeui_android.postMessage(JSON.stringify(data)); } };"
            + "navigator.canShare = function (data) {return true;};navigator.share = function (data) {window.nativeui_android.share(JSON.stringify(data));};navigator.clipboard.writeText = function (text) { window.nativeui_android.writeTextToClipboard(text); };"
            + "\n</script>";

        // The script block is placed ahead of the asset HTML, so it runs before any of the page's
        // own scripts.
        String pageHtml = scriptWrapper;
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = getAssets().open("commonui/index.html");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            pageHtml += sb.toString();
        } catch(IOException ex) {
            // If the asset cannot be read, the page is just the script block.
            pageHtml += "";
        }

        // The base URL is the asset's own location, so relative references in the page resolve
        // inside the commonui asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/commonui/index.html", pageHtml, "text/html", "utf-8", null);

        listener = new ItemDetailListener(ItemDetailActivity.this);
    }

    /**
     * Static nested class holding an explicit activity reference; every UI work it triggers is
     * posted through runOnUiThread.
     */
    public static class ItemDetailListener extends ObservingDelegate {
        public final ItemDetailActivity activity;

        public ItemDetailListener(ItemDetailActivity activity) {
            super(DeviceUtils.getInstance(activity).contentManager, true, true);
            this.activity = activity;
        }

        public Activity getHostActivity() {
            return activity;
        }

        @Override
        public void onContentItemChanged(ContentItemChange change) {
            // pendingUpdate is true only between onResume and onPause, so changes that arrive
            // while the screen is paused are dropped, not queued.
            if (!pendingUpdate) {
                return;
            }
            // Only changes to this activity's item, matched by contentID, are handled; changes
            // with no item are ignored.
            if (change.item() != null && change.item().contentID().equals(activity.contentItem.contentID())) {
                ContentItemChange.ChangeType ct = change.type();
                if(ct == ContentItemChange.ChangeType.TYPE_REMOVE) {
                    activity.runOnUiThread(new ListenerTask(this, 2));
                    return;
                }

                // Progress ticks are ignored; any other change type for this item posts the
                // activity task below.
                if(ct == ContentItemChange.ChangeType.TYPE_DOWNLOAD_PROGRESS)
                    return;

                Objects.requireNonNull(activity);
                activity.runOnUiThread(new ActivityTask(activity, 1));
            }
        }

        @Override
        public void onContentTaskFinished(String taskID, ContentManager.ContentTaskResult result, String errorMessage) {
            // Only the API request task is handled, and its error message is handed to the posted
            // runnable.
            if(taskID.equals(ContentManager.getTASK_API_REQUEST()))
                getHostActivity().runOnUiThread(new DispatchRunnable(this, errorMessage, DEFAULT_VALUE));
        }
    }

    @Override
    public void onDestroy() {
        // webView stays null when onCreate finished early because the item was missing.
        if (webView != null) {
            // Make sure you remove the WebView from its parent view before doing anything.
            ViewGroup parentViewGroup = (ViewGroup) webView.getParent();
            if (parentViewGroup != null) { parentViewGroup.removeView(webView); }

            webView.removeAllViews();
            webView.destroy();
        }
        if (listener != null) listener.delete();

        super.onDestroy();
    }

    /**
     * Audio content of the CONTENT_FLUXAUDIO type must be fully downloaded before export;
     * otherwise a warning is shown and nothing else happens.
     */
    public void onExportButtonClicked(View view) {
        ContentItem item = contentItem;

        if(item.contentType() == ContentItem.ContentType.CONTENT_FLUXAUDIO && !item.isComplete()) {
            String message = getString(R.string.export_download_warning);
            AlertDialogFragment.newInstance(message, null).show(getSupportFragmentManager(), "exportNeedsDownloadDialog");
            return;
        }

        // check for sd card permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult matches; the dialog itself is
            // shown later, from onPostResume.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            PrepareFragment.newInstance(item, ContentItemData.AccessType.ACCESS_EXPORT).show(getSupportFragmentManager(), "prepareActionDialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the listener from reacting while the screen is not in the foreground.
        listener.pendingUpdate = false;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Acts here on the permission result recorded earlier, once the activity has resumed and
        // fragment dialogs can be shown again.
        switch(permissionState) {
            // restart the work from where we left it
            case 2: {
                PrepareFragment.newInstance(contentItem, ContentItemData.AccessType.ACCESS_EXPORT).show(getSupportFragmentManager(), "prepareActionDialog");
            }
            break;
            case 3: {
                String message = getString(R.string.external_storage_required_error);
                AlertDialogFragment.newInstance(message, getString(R.string.error)).show(getSupportFragmentManager(), "alertDialog");
            }
            break;
        }

        // The reset means each recorded result leads to at most one dialog.
        permissionState = DEFAULT_VALUE + 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables item change handling again; onPause turns it off.
        listener.pendingUpdate = true;
    }


    // MARK: - Options

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_detail, menu);

        // hook up MediaRoute button
        castMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }

    // The remove entry asks first; the dialog hides, removes from the device or deletes by storage.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the remove entry is handled here; every other item goes to the default handling.
        if (item.getItemId() != R.id.MENU_ITEM_REMOVE) {
            return super.onOptionsItemSelected(item);
        }
        ConfirmDeleteDialogFragment dialog = new ConfirmDeleteDialogFragment();
        Bundle args = new Bundle();
        args.putString("contentItemId", contentItem.contentID());
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "confirmDeleteDialog");
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as when the request is interrupted, counts as denied and
        // gives state 3.
        if(requestCode == 1) // WRITE_EXTERNAL_STORAGE
            permissionState = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? 2 : 3;
    }
}
