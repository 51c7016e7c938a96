/*
 * Methods marked @JavascriptInterface can be called from the page's JavaScript. postMessage hands
 * the raw JSON to the content manager's apiRequest. share builds an ACTION_SEND chooser.
 * writeTextToClipboard puts plain text on the clipboard.
 */
package com.jalrador.player;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import util.DeviceUtils;

/**
 * The item page's "nativeui_android". Messages become content manager API requests, whose
 * results ItemDetailListener hands back to the page.
 */
public class JavascriptBridge {
    public final ItemDetailActivity activity;

    public JavascriptBridge(ItemDetailActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void postMessage(String json) {
        // The string is passed on unparsed; apiRequest sees exactly what the page sent.
        DeviceUtils.getInstance(activity).contentManager.apiRequest(json);
    }

    /** Takes the page's navigator.share data: title, text and url. */
    @JavascriptInterface
    public void share(String json) {
        JSONObject data;
        try {
            // Malformed JSON is dropped without any reply to the page.
            data = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String text = data.optString("text");
        // optString gives "" for missing keys. Text "Look" with url "u" becomes "Look\n\nu"; with
        // no text, it is just the url.
        if (data.has("url")) {
            text += (text.isEmpty() ? "" : "\n\n") + data.optString("url");
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, data.optString("title"));
        sendIntent.setType("text/plain");
        // The title serves as both the mail subject and the chooser heading.
        activity.startActivity(Intent.createChooser(sendIntent, data.optString("title")));
    }

    @JavascriptInterface
    public void writeTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label; only the text matters.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
