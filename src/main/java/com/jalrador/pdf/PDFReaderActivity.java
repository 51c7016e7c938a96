/*
 * Finds the entry named by the "presentationFileName" extra in the zip at the content URL,
 * extracts it to the cache "pdf" directory and opens it with PdfRenderer. PageAdapter then renders
 * each page of a RecyclerView as it is bound. The chapter list holds one entry per page; the
 * chapter select fragment gets it from getChapters and jumps with setCurrentPage. The activity
 * owns renderer and pdfFile and closes and deletes them in onDestroy. A missing entry or I/O error
 * shows a toast and finishes.
 */
package com.jalrador.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.protectsoftware.player.R;

import app.ContentNavigator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the PDF named by the "presentationFileName" extra from the item's content container as a
 * scrolling list of pages rendered by PdfRenderer. A "secLevel" above 0 keeps the pages out of
 * screenshots. Pages are counted from 0; the chapter list offers every page.
 */
public class PDFReaderActivity extends common.ContentItemActivity {

    /**
     * page is the 0-based page index; level is 0 for every entry built here. toString returns the
     * title, so a list that displays toString shows the title.
     */
    public static class PDFDocumentChapter {
        public final String title;
        public final int page;
        public final int level;

        public PDFDocumentChapter(String title, int page, int level) {
            this.title = title;
            this.page = page;
            this.level = level;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    public File pdfFile;
    public PdfRenderer renderer;
    public RecyclerView pageList;
    public LinearLayoutManager layoutManager;
    public List<PDFDocumentChapter> chapters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before any content is shown.
        if (getIntent().getIntExtra("secLevel", 0) > 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setTitle(mContentItemData.contentItem().title());
        layoutManager = new LinearLayoutManager(this);
        pageList = new RecyclerView(this);
        pageList.setLayoutManager(layoutManager);
        setContentView(pageList);

        String name = getIntent().getStringExtra("presentationFileName");
        // The content URL must be a file: URI, because File(URI) accepts only those.
        try (ZipFile zip = new ZipFile(new File(URI.create(mContentItemData.contentURL())))) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // Matches the name at the root or at the end of any directory path, e.g. "a.pdf"
                // matches "docs/a.pdf" but not "docs/xa.pdf"; the first match wins.
                if (entry.getName().equals(name) || entry.getName().endsWith("/" + name)) {
                    pdfFile = ContentNavigator.extract(zip, entry, new File(getCacheDir(), "pdf"));
                    break;
                }
            }
            if (pdfFile == null) {
                // A missing entry lands in the same catch as read errors.
                throw new FileNotFoundException(name);
            }
            // The zip is closed by try-with-resources, but the extracted copy stays open through
            // the renderer until onDestroy.
            renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            finish();
            // Returning here means the page loop and adapter are never reached with a null
            // renderer.
            return;
        }
        for (int page = 0; page < renderer.getPageCount(); page++) {
            // Labels are 1-based and pages 0-based: page 0 is "Page 1".
            chapters.add(new PDFDocumentChapter("Page " + (page + 1), page, 0));
        }
        pageList.setAdapter(new PageAdapter());
    }

    @Override
    public void onDestroy() {
        if (renderer != null) {
            renderer.close();
        }
        if (pdfFile != null) {
            pdfFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, R.id.MENU_ITEM_CHAPTERS, Menu.NONE, R.string.MenuChapters);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MENU_ITEM_CHAPTERS) {
            // findFirstVisibleItemPosition returns -1 when nothing is laid out, so it is clamped
            // to page 0.
            PDFReaderChapterSelectFragment.newInstance(Math.max(layoutManager.findFirstVisibleItemPosition(), 0))
                    .show(getSupportFragmentManager(), "chapterSelect");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public List<PDFDocumentChapter> getChapters() {
        return chapters;
    }

    public void setCurrentPage(int page) {
        // Offset 0 puts the page's top edge at the top of the list.
        layoutManager.scrollToPositionWithOffset(page, 0);
    }

    /**
     * Renders each page when it scrolls into view, as wide as the list.
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setAdjustViewBounds(true);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PdfRenderer.Page page = renderer.openPage(position);
            // Before the first layout the list width is 0, so the screen width is used instead.
            int width = pageList.getWidth() > 0 ? pageList.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Height keeps the page's aspect ratio with integer division, e.g. a 612×792 page at
            // width 1080 gives 1080*792/612 = 1397; the max guards against a height of 0.
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(width * page.getHeight() / page.getWidth(), 1), Bitmap.Config.ARGB_8888);
            // A white background is painted first, because rendering leaves unpainted areas
            // transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next bind.
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            // Safe to read here because the adapter is set only after the renderer opened.
            return renderer.getPageCount();
        }
    }
}
