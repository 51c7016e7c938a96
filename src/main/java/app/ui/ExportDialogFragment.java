/*
 * Exports one content item to public external storage while a horizontal progress dialog is shown.
 * onAttach builds the destination path and starts an asynchronous export through
 * ContentExportHelper. Progress and completion callbacks are posted to a Handler, and completion
 * runs finishRunnable. finishRunnable asks the media scanner to index the exported files, removes
 * this dialog and then shows an error alert, a success alert, or an EPUB opened in a viewer app.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.DeviceUtils;

import com.jalrador.DLM.ContentExportHelper;
import com.jalrador.DLM.ContentExportHelperDelegate;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.FluxContent;
import com.jalrador.DLM.StringVector;
import com.protectsoftware.player.R;

import java.io.File;
import java.util.ArrayList;

public class ExportDialogFragment extends DialogFragment {

    public ContentExportHelper exportHelper;

    /**
     * Bound to the looper of the thread that creates the fragment, so export callbacks reach the
     * dialog on that thread.
     */
    public Handler handler = new Handler();

    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (exportHelper != null) {
                // The delegate is detached first, so no further progress or completion callbacks
                // arrive.
                exportHelper.setDelegate(null);

                final StringVector vec = exportHelper.exportedFiles();
                String[] paths;
                // The exported paths are copied into a plain array, and an empty vector gives an
                // empty array.
                if (vec.isEmpty()) {
                    paths = new String[0];
                } else {
                    ArrayList<String> pathList = new ArrayList<String>();
                    vec.reserve(vec.size());
                    for (int i = 0; i < vec.size(); i++) {
                        pathList.add(vec.get(i));
                    }
                    paths = pathList.toArray(new String[pathList.size()]);
                }

                // Scan the exported files so the media store picks them up
                MediaScannerConnection.scanFile(
                        getActivity(),
                        paths,
                        null, null);
            }

            // Removal of this dialog is queued here but committed last, after the result alert is
            // added.
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();

            ft.remove(ExportDialogFragment.this);

            DialogFragment dialog = null;
            // An empty error, for example the "" sent when the file already exists, counts as
            // success.
            if (exportError != null && exportError.length() > 0) {
                dialog = AlertDialogFragment.newInstance(
                        exportError,
                        getString(R.string.error));
            } else {
                String message = "";
                String title = "";

                final Activity activity = getActivity();

                ContentManager contentManager = DeviceUtils.getInstance(activity).contentManager;

                final ContentItem item = contentManager.findItemByID(getArguments().getString("itemId"));
                // For an EPUB, success means opening the file in a viewer instead of showing an
                // alert.
                if (item.contentType() == ContentItem.ContentType.CONTENT_EPUB) {

                    final Intent readIntent = new Intent();
                    readIntent.setAction(Intent.ACTION_VIEW);
                    readIntent.setData(Uri.fromFile(new File(exportPath)));
                    try {
                        startActivity(readIntent);
                        // The reader app opened the book, so no dialog is shown
                        ft.commitAllowingStateLoss();
                        // With a viewer found, no alert is shown, but the removal is still
                        // committed.
                        return;
                    } catch (ActivityNotFoundException ex) {
                        message = getActivity().getString(R.string.missing_reader_app);
                        title = getString(R.string.error);
                    }
                } else {
                    // The success alert keeps an empty title.
                    message = getString(R.string.export_success);
                }
                dialog = AlertDialogFragment.newInstance(message, title);
            }
            // The alert is added in its own transaction, committed with state loss allowed, so it
            // still appears if state was already saved.
            ExportDialogFragment.this.getFragmentManager().beginTransaction().add(dialog, "alertDialog").commitAllowingStateLoss();

            ft.commitAllowingStateLoss();
        }
    };

    /**
     * The error message passed to onCompleted; null or empty means the export succeeded.
     */
    public String exportError = null;
    /**
     * Both callbacks go through handler, so dialog updates never run on the caller's thread.
     */
    public ContentExportHelperDelegate exportDelegate = new ContentExportHelperDelegate() {
        @Override
        public void onProgress(int progress) {
            // Progress is expected in 0 to 100 to match setMax(100).
            final int progressVal = progress;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog dialog = (ProgressDialog) getDialog();
                    if (dialog != null) {
                        dialog.setProgress(progressVal);
                    }
                }
            });
        }

        @Override
        public void onCompleted(String errorMessage) {
            exportError = errorMessage;
            // The error is stored before the runnable is posted, so finishRunnable sees it.
            handler.post(finishRunnable);
        }
    };

    public String exportPath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ContentManager contentManager = DeviceUtils.getInstance(context).contentManager;

        final Bundle arguments = getArguments();
        final ContentItem item = contentManager.findItemByID(arguments.getString("itemId"));
        try {
            String ext = "";
            String dest = Environment.DIRECTORY_MUSIC;
            if (item.contentType() == ContentItem.ContentType.CONTENT_EPUB) {
                ext = ".epub";
                dest = Environment.DIRECTORY_DOWNLOADS;
            }
            final File exportDir = Environment.getExternalStoragePublicDirectory(dest);
            String path = exportDir.toString();
            path += "/" + FluxContent.buildFileNameFromStr(item.title()) + ext;
            exportPath = path;

            final File exportFile = new File(exportPath);

            // An existing file is reported as a successful export without being exported again.
            if (exportFile.exists()) {
                exportDelegate.onCompleted("");
                return;
            }

            // The helper is set only when an export actually starts, so finishRunnable skips
            // scanning when it is null.
            exportHelper = item.prepareExport();
            exportHelper.setDelegate(exportDelegate);

            exportHelper.exportContentAsync(exportPath);
        } catch (Exception ex) {
            // Any failure while preparing or starting the export is reported with its message as
            // the error, or with the exception itself when it carries none.
            exportDelegate.onCompleted(ContentManager.message(ex));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.export_exporting));
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the "current/max" number text.
        dialog.setProgressNumberFormat(null);
        return dialog;
    }
}
