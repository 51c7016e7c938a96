/*
 * Shows the PDF reader activity's chapter list as a dialog. Each entry is indented by its level,
 * the list opens scrolled to the first chapter at or after the page passed to newInstance, and
 * tapping an entry moves the reader to that chapter's page.
 */
package com.jalrador.pdf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.BaseDialogFragment;

import java.util.List;

public class PDFReaderChapterSelectFragment extends BaseDialogFragment {

  private ChapterListAdapter mChapterListAdapter;
  /**
   * Pixels of indent per chapter level. onCreateDialog replaces the initial 10 with 16dp converted
   * for the screen density.
   */
  public int mIndentPixels = 10;
  private DialogInterface.OnClickListener mChapterListItemClickListener = new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int item) {
      // The tapped index is looked up in the activity's chapter list, the same list the adapter
      // shows.
      PDFReaderActivity.PDFDocumentChapter tocEntry = PDFReaderChapterSelectFragment.this.getReaderAct().getChapters().get(item);
      PDFReaderChapterSelectFragment.this.getReaderAct().setCurrentPage(tocEntry.page);
    }
  };
  private PDFReaderActivity getReaderAct() {
    return (PDFReaderActivity)getActivity();
  }

  public static PDFReaderChapterSelectFragment newInstance(int currentPage) {
    PDFReaderChapterSelectFragment f = new PDFReaderChapterSelectFragment();
    Bundle args = new Bundle();
    args.putInt("currentPage", currentPage);
    f.setArguments(args);
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    mIndentPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    mChapterListAdapter = new ChapterListAdapter(
        getActivity(),
        android.R.layout.simple_list_item_1,
        android.R.id.text1,
        getReaderAct().getChapters()
      );
    // Must run before the dialog shows, because onShow reads the scroll position that this call
    // computes.
    mChapterListAdapter.setCurrentPage(getArguments().getInt("currentPage"));
    builder.setAdapter(mChapterListAdapter, mChapterListItemClickListener);
    final AlertDialog dlg = builder.create();
    dlg.setCanceledOnTouchOutside(true);
    dlg.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // The list is scrolled once the dialog is shown, to the index chosen by setCurrentPage.
        dlg.getListView().setSelection(mChapterListAdapter.getInitialScrollPos());
      }
    });
    return dlg;
  }

  public class ChapterListAdapter extends ArrayAdapter<PDFReaderActivity.PDFDocumentChapter> {
    public int mInitialScrollPos = 0;
    public int getInitialScrollPos() {
      return mInitialScrollPos;
    }

    /**
     * Finds the first chapter whose page is at or after the given page. For chapters on pages 1, 5
     * and 12 and current page 7, the index is 2. If every chapter lies before the page, the scroll
     * position stays 0.
     */
    public void setCurrentPage(int currentPage) {
      List<PDFReaderActivity.PDFDocumentChapter> chapters = getReaderAct().getChapters();
      int i = 0;
      for (PDFReaderActivity.PDFDocumentChapter chapter : chapters) {
        if (chapter.page >= currentPage) {
          mInitialScrollPos = i;
          break;
        }
        ++i;
      }
    }
    public ChapterListAdapter(Context context, int layout, int viewResourceId, List<PDFReaderActivity.PDFDocumentChapter> chapters) {
      super(context, layout, viewResourceId, chapters);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View itemView = super.getView(position, convertView, parent);
      TextView tv = itemView.findViewById(android.R.id.text1);
      PDFReaderActivity.PDFDocumentChapter tocEntry = getReaderAct().getChapters().get(position);
      // Left padding grows with the level: level 2 at a density of 2 gives 2 × 32 = 64 pixels.
      tv.setPadding(tocEntry.level * mIndentPixels, 0, 0, 0);
      return itemView;
    }
  }
}
