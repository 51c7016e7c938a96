/*
 * Tests the packaged-content browser and the PDF reader, using PlayerTestBase to download item b1
 * and register it in the content store before each activity starts. The first test follows links
 * through the WebView's client. It checks which links are opened in other activities and which
 * stay in the page, and that the unpacked pages are deleted when the browser is destroyed. The
 * second test checks that a prepared licence's level reaches the PDF reader's intent. The third
 * drives the chapter picker with chapters and a layout manager set by hand.
 */
package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrador.pdf.PDFReaderActivity;
import com.jalrador.pdf.PDFReaderChapterSelectFragment;
import com.jalrador.player.ContentBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;

import start.AppHost;

public class ReaderTest extends PlayerTestBase {

    // The WebView calls its client for each page it starts and each link the user follows.
    @Test
    public void readsThePackagedPagesAndFollowsTheirLinks() {
        ContentItemData data = ready("b1");
        ActivityController<ContentBrowserActivity> controller = Robolectric.buildActivity(ContentBrowserActivity.class,
                register(ContentBrowserActivity.class, data).putExtra("useNativePDF", true)).setup();
        ContentBrowserActivity activity = controller.get();
        // The first page loaded must be an existing index.html file inside the unpacked item,
        // given as a file URI.
        String start = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(new File(URI.create(start)).getName().equals("index.html") && new File(URI.create(start)).isFile());
        assertEquals("The Quiet Atlas", activity.getTitle().toString());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The shadow WebView does not call its client itself, so the test starts the page and
        // pushes history by hand. Once a page has started, the action bar is hidden.
        client.onPageStarted(activity.webView, start, null);
        shadowOf(activity.webView).pushEntryToHistory(start);
        assertFalse(activity.getSupportActionBar().isShowing());

        // A web link is taken from the WebView (the client returns true) and passed on in an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());

        // A PDF next to index.html is also taken. It is opened in PDFReaderActivity by its file
        // name, with detachedItemData set to true.
        String pdf = start.replace("index.html", "maps.pdf");
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, pdf));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("maps.pdf", reader.getStringExtra("presentationFileName"));
        assertTrue(reader.getBooleanExtra("detachedItemData", false));

        // A fragment link on the same page stays in the WebView (the client returns false). With
        // that entry in the history, Back goes back a page instead of finishing the activity.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, start + "#notes"));
        shadowOf(activity.webView).pushEntryToHistory(start + "#notes");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Up is taken: it leads back to the library
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "fpreader://close"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(new File(URI.create(start)).exists());
    }

    // With a licence for the e-book (registered as the licence server would grant it), the prepared
    // item holds it, and the reader opens its PDF at the licence's protection level.
    @Test
    public void thePreparedLicenceSetsThePdfProtectionLevel() {
        // The licence stays in the manager only until prepare completes and is then removed. So
        // the 100 read from secLevel can only come from the licence the prepared data kept.
        ContentItemData data = new ContentItemData(download("b1"), ContentItemData.AccessType.ACCESS_PLAY);
        LicenseManager.defaultManager().licenses.put("b1", new License("b1", 0, 100, License.getACTION_PLAY()));
        data.prepare();
        AppHost.waitFor(() -> data.status == ContentItemData.Status.DATA_READY);
        LicenseManager.defaultManager().removeAllLicenses();
        ContentBrowserActivity activity = Robolectric.buildActivity(ContentBrowserActivity.class,
                register(ContentBrowserActivity.class, data).putExtra("useNativePDF", true)).setup().get();
        String pdf = shadowOf(activity.webView).getLastLoadedUrl().replace("index.html", "maps.pdf");
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, pdf);
        assertEquals(100, shadowOf(activity).getNextStartedActivity().getIntExtra("secLevel", 0));
    }

    // PdfRenderer has no native library under Robolectric, so no page is rendered here: the reader
    // is given a name its container lacks (a toast, and it closes), then the chapters and the page
    // list the renderer would give.
    @Test
    public void pdfReaderChapterPicker() {
        // missing.pdf is not in the item's container, so the reader toasts the name and finishes.
        // Its fields can still be set afterwards.
        PDFReaderActivity reader = Robolectric.buildActivity(PDFReaderActivity.class,
                register(PDFReaderActivity.class, ready("b1")).putExtra("presentationFileName", "missing.pdf")).setup().get();
        assertEquals("missing.pdf", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
        int[] shown = {-1};
        // This layout manager records the position it is asked to scroll to instead of scrolling.
        reader.layoutManager = new LinearLayoutManager(reader) {
            @Override
            public void scrollToPositionWithOffset(int position, int offset) {
                shown[0] = position;
            }
        };
        // The second argument is the position scrolled to when a chapter is picked, as the click
        // on South giving 9 shows. North, which has 1 as its third argument, is drawn with a left
        // padding of 16.
        reader.chapters.add(new PDFReaderActivity.PDFDocumentChapter("Maps", 0, 0));
        reader.chapters.add(new PDFReaderActivity.PDFDocumentChapter("North", 4, 1));
        reader.chapters.add(new PDFReaderActivity.PDFDocumentChapter("South", 9, 1));
        // The picker opens at page 5, which lies after North's 4 and before South's 9, and the
        // adapter must report 2 as its initial scroll position.
        PDFReaderChapterSelectFragment.newInstance(5).show(reader.getSupportFragmentManager(), "chapterSelect");
        AppHost.idle(50);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        PDFReaderChapterSelectFragment.ChapterListAdapter adapter = (PDFReaderChapterSelectFragment.ChapterListAdapter) list.getAdapter();
        assertEquals(2, adapter.getInitialScrollPos());
        assertEquals("North", ((TextView) adapter.getView(1, null, list)).getText().toString());
        assertEquals(16, adapter.getView(1, null, list).getPaddingLeft());
        // Clicking the third row scrolls the reader to South's position, 9.
        shadowOf(list).performItemClick(2);
        assertEquals(9, shown[0]);
    }
}
