/*
 * Routes a finished preparation to its next screen. For kind 1 the PrepareFragment is removed, and
 * the item then goes to the export dialog, to a connected cast device, or to a local player chosen
 * by playback token and then by content type. Kind 3 hides the TV network overlay and starts
 * PlaybackActivity with the item's token, title and subtitle.
 */
package app.runnables;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.tvui.NetworkActivityFragment;
import app.ui.CastLoadCallback;
import app.ui.ExportDialogFragment;
import app.ui.PrepareFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastSession;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.content.VideoPlaybackActivity;
import com.jalrador.player.AudioPlaybackActivity;
import com.jalrador.player.ContentBrowserActivity;
import com.jalrador.tv.ItemDetailsFragment;
import com.jalrador.tv.PlaybackActivity;
import com.jalrador.ui.content.StreamingVideoActivity;

import util.DeviceUtils;

/**
 * The DATA_READY step of a preparation. Kind 1 takes a PrepareFragment (phone), kind 3 an
 * ItemDetailsFragment (TV).
 */
public final class FragmentRunnable implements Runnable {
    public final Object target;
    /**
     * Only 1 and 3 do anything; any other value reaches the default branch, and run() returns
     * without effect.
     */
    public final int kind;

    public FragmentRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // For kind 1, target must be a PrepareFragment, or this cast throws
                // ClassCastException.
                PrepareFragment fragment = (PrepareFragment) target;
                ContentItemData data = fragment.prepareDelegate.data;
                ContentItem item = data.contentItem();
                FragmentActivity activity = fragment.requireActivity();
                // The prepare dialog goes in this transaction: at once, with the export dialog
                // added, or when the cast load answers.
                FragmentTransaction transaction = fragment.getParentFragmentManager().beginTransaction();
                transaction.remove(fragment);
                // An export request skips playback altogether: the removal and the export dialog
                // commit together, and the dialog learns the item only from its "itemId" argument.
                if (ContentItemData.AccessType.swigToEnum(fragment.getArguments().getInt("action")) == ContentItemData.AccessType.ACCESS_EXPORT) {
                    ExportDialogFragment exportDialog = new ExportDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("itemId", item.contentID());
                    exportDialog.setArguments(args);
                    transaction.add(exportDialog, "exportDialog").commitAllowingStateLoss();
                    return;
                }
                // The same choice as the cast target in PrepareFragment.onAttach.
                CastSession castSession = fragment.castSession;
                boolean audio = item.contentType() == ContentItem.ContentType.CONTENT_FLUXAUDIO;
                // All three must hold: a connected session, an item whose storage is not
                // STORAGE_MEDIA, and either an audio item or a device reporting capability 1.
                // Example: a video item on a session whose device lacks capability 1 plays locally
                // instead.
                if (castSession != null && castSession.isConnected() && item.storageStatus() != ContentItem.StorageStatus.STORAGE_MEDIA
                        && (audio || castSession.getCastDevice().hasCapability(1))) {
                    // The receiver loads data.contentURL itself as buffered media, typed audio/mp4
                    // only for CONTENT_FLUXAUDIO and video/mp4 for everything else.
                    MediaInfo mediaInfo = new MediaInfo.Builder(data.contentURL())
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType(audio ? "audio/mp4" : "video/mp4")
                            .build();
                    // The second argument, true, asks the receiver to start playing as soon as the
                    // media loads. The transaction is handed over still uncommitted.
                    castSession.getRemoteMediaClient().load(mediaInfo, true).setResultCallback(new CastLoadCallback(fragment, transaction));
                    return;
                }
                transaction.commitAllowingStateLoss();
                // A non-empty playback token means streaming, and it wins over the content type;
                // an empty token falls through to the per-type player.
                if (data.playbackToken().length() > 0) {
                    Intent intent = new Intent(activity, StreamingVideoActivity.class);
                    intent.putExtra("playbackToken", data.playbackToken());
                    intent.putExtra("contentId", item.contentID());
                    intent.putExtra("itemTitle", item.title());
                    activity.startActivity(intent);
                    return;
                }
                Class<?> player;
                // Example: CONTENT_EPUB goes to ContentBrowserActivity with useNativePDF true, and
                // any type not listed goes to VideoPlaybackActivity with useNativePDF false.
                switch (item.contentType()) {
                    case CONTENT_FLUXAUDIO:
                        player = AudioPlaybackActivity.class;
                        break;
                    case CONTENT_EPUB:
                    case CONTENT_PACKAGE:
                        player = ContentBrowserActivity.class;
                        break;
                    default:
                        player = VideoPlaybackActivity.class;
                        break;
                }
                // The reader shows a package's PDFs in PDFReaderActivity (PdfRenderer, API 21 = minSdk).
                Intent intent = new Intent(activity, player).putExtra("useNativePDF", player == ContentBrowserActivity.class);
                DeviceUtils.getInstance(activity).startItemActivity(activity, intent, data);
                return;
            }
            case 3: {
                ItemDetailsFragment fragment = (ItemDetailsFragment) target;
                // Kind 3 has no failure path here; a failed TV preparation goes through
                // DelegateRunnable instead.
                NetworkActivityFragment.hideNetworkActivity(fragment.getParentFragmentManager());
                Intent intent = new Intent(fragment.requireActivity(), PlaybackActivity.class);
                intent.putExtra("playbackToken", fragment.itemData.playbackToken());
                intent.putExtra("itemTitle", fragment.item.title());
                // The subtitle is turned into a String so that the extra holds plain text,
                // whatever text type getContentText returns.
                intent.putExtra("itemSubtitle", DeviceUtils.getContentText(fragment.item).toString());
                fragment.startActivity(intent);
                return;
            }
            default:
                break;
        }
    }
}
