/*
 * Drives ItemDetailActivity under Robolectric against a local content service that each test
 * starts with AppHost and signs in as "demo", then stops afterwards. The helper open builds the
 * page for a content ID and fires onPageFinished by hand, because the shadow WebView never loads
 * the page on its own. script reads the last JavaScript the page evaluated, which is how the tests
 * see what was pushed into the web UI. remove takes the remove menu entry through its confirm
 * dialog, and the last test uses it for each storage case.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.PlayerTestBase;
import com.jalrador.DLM.SectionedContentItemList;
import com.protectsoftware.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.ui.PrepareFragment;
import contentservice.ContentService;
import start.AppHost;

/** P14 the item page and P17 its remove entry, on the content-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ItemPageTest {
    /**
     * Replaced for each test by startService and stopped in stopService, so no test sees another
     * test's service.
     */
    ContentService service;

    @Before
    public void startService() throws Exception {
        service = AppHost.start();
        // The tests open items from this account's library by content ID: v1, a1, b1 and c1.
        AppHost.signIn(service, "demo");
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Returns the controller rather than the activity so a caller can take the page through pause,
     * stop and destroy, as the collection check does.
     */
    static ActivityController<ItemDetailActivity> open(String contentID) {
        ActivityController<ItemDetailActivity> page = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent().putExtra("contentItemId", contentID)).setup();
        // the page has loaded, as the WebView reports it
        shadowOf(page.get().webView).getWebViewClient().onPageFinished(page.get().webView, "file:///android_asset/commonui/index.html");
        return page;
    }

    /**
     * Only the latest evaluation is kept, so each check sees the most recent script pushed into
     * the page and earlier ones are overwritten.
     */
    static String script(ItemDetailActivity page) {
        return shadowOf(page.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void itemPageShowsTheItemThroughTheCoreScriptsAndOpensLinksAndExport() {
        // v1 is the item that the last test shows to be in the cloud only.
        ItemDetailActivity page = open("v1").get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("Harbour Lights", page.getTitle().toString());
        // The HTML is loaded with the asset index as its base URL, so relative paths in the
        // injected markup resolve against commonui.
        assertEquals("file:///android_asset/commonui/index.html", web.getLastLoadDataWithBaseURL().baseUrl);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<script type='text/javascript'>window.fpConfig = {"));
        assertTrue(html, html.contains("window.onItemUpdate = function (item) {"));
        // The item is assigned to window.fpItem as JSON and then passed to onItemUpdate; only the
        // prefix, the suffix and the share text are checked, so other fields can change without
        // breaking this test.
        assertTrue(script(page), script(page).startsWith("window.fpItem = {\"id\":\"v1\",\"title\":\"Harbour Lights\""));
        assertTrue(script(page).endsWith("window.onItemUpdate(window.fpItem); }"));
        assertTrue(script(page), script(page).contains("\"share\":{\"text\":\"I am watching Harbour Lights.\""));

        // what the page's Share and Copy link send with the item's share text and link
        JavascriptBridge bridge = (JavascriptBridge) web.getJavascriptInterface("nativeui_android");
        String link = service.url() + "/title/v1";
        bridge.share("{\"title\":\"Harbour Lights\",\"text\":\"I am watching Harbour Lights.\",\"url\":\"" + link + "\"}");
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I am watching Harbour Lights.\n\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
        bridge.writeTextToClipboard(link);
        assertEquals(link, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // a collection's page asks the core for each member, and the answer comes back into the page, not into a closed one
        ActivityController<ItemDetailActivity> closed = open("a1");
        // The a1 page is opened and destroyed first, so a reply routed to every page ever opened
        // would reach its WebView and the last assertion in this block would fail.
        closed.pause().stop().destroy();
        ItemDetailActivity collection = open("c1").get();
        assertTrue(script(collection), script(collection).contains("\"members\":[\"v1\",\"a1\"]"));
        ((JavascriptBridge) shadowOf(collection.webView).getJavascriptInterface("nativeui_android")).postMessage("{\"id\":\"a1\",\"method\":\"getItem\",\"params\":{\"contentID\":\"a1\"}}");
        // The request id "a1" is echoed in the response, which is wrapped in a typeof guard so a
        // page without onNativeResponse ignores it; waitFor is needed because the core answers on
        // another thread.
        AppHost.waitFor(() -> script(collection).startsWith("if (typeof window.onNativeResponse === 'function') { window.onNativeResponse({\"id\":\"a1\",\"result\":{\"id\":\"a1\",\"title\":\"Night Songs\""));
        // The destroyed page's last script must not be a response.
        assertFalse(script(closed.get()).contains("onNativeResponse"));

        // web links open in the browser; the local server and the page's own files stay in the page
        WebViewClient client = web.getWebViewClient();
        // True means the client handled the URL itself and started an activity with it as data,
        // which the next line reads.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/about"));
        assertEquals("https://example.com/about", shadowOf(page).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "http://127.0.0.1:8080/title/v1"));
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "file:///android_asset/commonui/more.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void exportButtonWarnsForAudioNotDownloadedAndAsksForStorageFirst() {
        // a1 is audio that isn't downloaded, so export shows the needs-download dialog instead of
        // asking for storage.
        ItemDetailActivity audio = open("a1").get();
        audio.onExportButtonClicked(null);
        // Dialog fragments are committed asynchronously; running the pending transactions lets
        // findFragmentByTag see them.
        audio.getSupportFragmentManager().executePendingTransactions();
        assertTrue(audio.getSupportFragmentManager().findFragmentByTag("exportNeedsDownloadDialog") != null);

        ActivityController<ItemDetailActivity> controller = open("b1");
        ItemDetailActivity book = controller.get();
        book.onExportButtonClicked(null);
        // For the book, export asks for write permission first, and no prepare dialog appears
        // before the result arrives.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(book).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(book.getSupportFragmentManager().findFragmentByTag("prepareActionDialog"));
        // The result is delivered while the page is paused and then the page is resumed, the order
        // the platform uses when a permission prompt covers the activity.
        controller.pause();
        book.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        book.getSupportFragmentManager().executePendingTransactions();
        PrepareFragment prepare = (PrepareFragment) book.getSupportFragmentManager().findFragmentByTag("prepareActionDialog");
        // The prepare dialog gets the export action in its arguments, as the swig value of
        // ACCESS_EXPORT.
        assertEquals(com.jalrador.DLM.ContentItemData.AccessType.ACCESS_EXPORT.swigValue(), prepare.getArguments().getInt("action"));
    }

    /** Presses the remove entry and confirms; returns the dialog's message and button. */
    static String remove(ItemDetailActivity page) {
        assertTrue(shadowOf(page).clickMenuItem(R.id.MENU_ITEM_REMOVE));
        page.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("confirmDeleteDialog")).getDialog();
        // Message and positive button are joined with "|" before the click, since the dialog is
        // dismissed afterwards; callers compare against string resources joined the same way.
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText() + "|" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the core time to finish the removal before callers check files and the page's
        // state.
        AppHost.idle(100);
        return text;
    }

    @Test
    public void removeEntryHidesRemovesFromDeviceOrDeletesByStorage() throws Exception {
        ContentManager manager = AppHost.contentManager();
        // only in the cloud: hidden from the library, and its page closes
        ItemDetailActivity page = open("v1").get();
        // For the cloud-only v1 the dialog offers Hide; afterwards a search for its title in
        // /titles gives LIST_RESULT_EMPTY_SEARCH, so hiding takes it out of the library list.
        assertEquals(page.getString(R.string.confirm_item_hide) + "|" + page.getString(R.string.MenuHide), remove(page));
        assertTrue(page.isFinishing());
        assertEquals(ContentManager.ItemListResult.LIST_RESULT_EMPTY_SEARCH, manager.getItemList("harbour lights", "/titles", 0, new SectionedContentItemList().getBase()));

        // downloaded and in the cloud: the copy goes, the page stays and shows the new state
        PlayerTestBase.download("b1");
        // The downloaded copy is b1.flx under the content path, and it must be gone after the
        // removal.
        File copy = new File(manager.getContentPath(), "b1.flx");
        page = open("b1").get();
        // Storage reads STORAGE_MEDIA before the removal and STORAGE_CLOUD after it, so the page
        // pushed a fresh item script instead of closing.
        assertTrue(script(page).contains("\"storage\":\"STORAGE_MEDIA\""));
        assertEquals(page.getString(R.string.are_you_sure_you_want_to_remove_this_item) + "|" + page.getString(R.string.remove_from_device), remove(page));
        assertFalse(copy.exists());
        assertFalse(page.isFinishing());
        assertTrue(script(page), script(page).contains("\"storage\":\"STORAGE_CLOUD\""));

        // a title from a USB drive, kept on external storage: deleted
        File meta = new File(Files.createTempDirectory("usb").toFile(), "u1.flxi");
        // A metadata file with title and type lines is what requestItemForFileName is given to
        // create the item.
        Files.write(meta.toPath(), "title=Drive Film\ntype=video\n".getBytes(StandardCharsets.UTF_8));
        ContentItem usb = manager.requestItemForFileName(meta.getPath());
        // Per the case comment above, being on external storage makes the dialog offer Delete
        // rather than Hide or Remove.
        usb.setExternalStorage(true);
        page = open(usb.contentID()).get();
        assertEquals(page.getString(R.string.confirm_item_delete) + "|" + page.getString(R.string.MenuDelete), remove(page));
        assertTrue(page.isFinishing());
        // After deletion the manager no longer finds the item by its ID.
        assertNull(manager.findItemByID(usb.contentID()));
    }
}
