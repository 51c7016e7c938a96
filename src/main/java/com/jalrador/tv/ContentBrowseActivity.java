/*
 * TV entry screen that chooses between the browse fragment and the sign-in fragment depending on
 * whether the content manager holds user credentials. On devices below API 25 it shows only an
 * error fragment and skips everything else. Otherwise it shows network activity, creates a
 * ContentStateDelegate and activates the content manager. Each status change after initialization
 * recomputes the state, and only when that state differs from currentState does it post a
 * DispatchRunnable with the matching fragment class and tag to the UI thread.
 */
package com.jalrador.tv;

import android.os.Build;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.ErrorSupportFragment;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;
import com.protectsoftware.player.R;

import util.DeviceUtils;

import app.tvui.DispatchClickListener;
import app.tvui.DispatchRunnable;
import app.tvui.MainBrowseFragment;
import app.tvui.NetworkActivityFragment;
import app.tvui.SignInFragment;

public class ContentBrowseActivity extends FragmentActivity {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0x0;
    }

    /**
     * NONE is only the starting value, so the first non-initializing status always leads to a
     * dispatch.
     */
    public enum ContentState {
        CONTENT_STATE_NONE,
        CONTENT_STATE_BROWSE,
        CONTENT_STATE_SIGNIN
    }

    public ContentState currentState = ContentState.CONTENT_STATE_NONE;

    public ContentStateDelegate delegate;

    public class ContentStateDelegate extends ContentManagerDelegate {
        public final ContentBrowseActivity activity = ContentBrowseActivity.this;

        public ContentStateDelegate(ContentManager contentManager)
        {
            super(contentManager, true, false);
        }

        @Override
        public void onStatusChanged(ContentManager.Status status)
        {
            // Initializing statuses are skipped, so credentials are only checked once the manager
            // has moved past that phase.
            if (status == ContentManager.Status.STATUS_INITIALIZING)
                return;

            ContentState state;

            if (DeviceUtils.getInstance(ContentBrowseActivity.this).contentManager.hasUserCredentials()) {
                state = ContentState.CONTENT_STATE_BROWSE;
            } else {
                state = ContentState.CONTENT_STATE_SIGNIN;
            }

            // A repeat of the current state dispatches nothing.
            if (state != ContentBrowseActivity.this.currentState) {
                Class fragClass;
                String fragTag;

                switch (state) {
                case CONTENT_STATE_BROWSE:
                    fragClass = MainBrowseFragment.class;
                    fragTag = "ContentBrowseFragment";
                    break;

                case CONTENT_STATE_SIGNIN:
                    fragClass = SignInFragment.class;
                    fragTag = "SignInFragment";
                    break;

                default:
                    // state is only ever BROWSE or SIGNIN here, so this branch is never reached.
                    throw new IllegalStateException("Unexpected value: " + state);
                }

                // Updated before posting, so a status that arrives before the runnable runs
                // already sees the new state.
                ContentBrowseActivity.this.currentState = state;

                ContentBrowseActivity.this.runOnUiThread(new DispatchRunnable(this, fragClass, fragTag, 0));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_browse);
        // Becomes false when the error screen is shown, which skips content manager setup.
        boolean go = true;

        // Older TV OS versions are not supported: show an error screen instead.
        if (Build.VERSION.SDK_INT < 25) {
            ErrorSupportFragment f = new ErrorSupportFragment();

            f.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.lb_ic_sad_cloud, null));

            String message = getString(R.string.error_tv_os_version_required);

            f.setMessage(message);

            String okButtonText = getString(R.string.BtnOK);

            f.setButtonText(okButtonText);
            go = false;
            f.setButtonClickListener(new DispatchClickListener(this, 0));

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(android.R.id.content, f);
            tx.commit();
        }

        if (go) {
            NetworkActivityFragment.showNetworkActivity(getSupportFragmentManager());

            ContentManager contentManager = DeviceUtils.getInstance(this).contentManager;

            // Built with the manager before activate() is called. The field keeps the delegate
            // referenced for the activity's lifetime.
            this.delegate = new ContentStateDelegate(contentManager);
            contentManager.activate();
        }

    }

}
