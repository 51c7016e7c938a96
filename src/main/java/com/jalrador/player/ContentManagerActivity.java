/*
 * Shows the local content collection as tabbed category pages and hosts a navigation drawer,
 * store-review and feedback prompts, Cast state handling and a flow for reading content from
 * removable storage. The USB flow moves through usbState: the drawer item or an insertion event
 * sets it to 1 and shows an explain dialog, onConfirm opens a document-tree picker, and
 * onActivityResult finds the zdata and license folders, copies license and metadata files into a
 * cache folder and posts the result to handleStorageInfo. handleStorageInfo registers a virtual
 * filesystem and reads each metadata file, which sets the state to 2; a null result in state 2
 * ejects and returns it to 0. onResume activates the controller and any pending action token, and
 * defers the USB refresh until onTaskStatus reports STATUS_ACTIVE. controller.pendingAction is
 * cleared before every dialog this activity opens.
 */
package com.jalrador.player;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrador.DLM.ContentCategory;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.FluxMetaFile;
import com.jalrador.DLM.ProtectedMediaHelper;
import com.jalrador.DLM.ShopList;
import com.jalrador.DLM.UserAction;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.protectsoftware.player.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import review.AppReviewRequestDialog;
import review.StoreReview;
import app.ui.ActivityContentDelegate;
import app.ui.AlertDialogFragment;
import app.ui.ActionClearClickListener;
import app.ui.BaseContentActivity;
import app.ui.CastIntroRunnable;
import app.ui.FeedbackDialogFragment;
import app.ui.OpenUrlClickListener;
import app.ui.PrepareFragment;
import app.ui.ProgressDialogFragment;
import app.ui.RedeemCodeDialogFragment;
import app.ui.ResetActionClickListener;
import app.ui.SignInDialogFragment;
import ui.StatusHelper;
import app.ui.UpdateClickListener;
import app.ui.WebDialogFragment;
import app.usb.UsbDeviceMonitor;
import util.DeviceUtils;

// User interface for local content management
public class ContentManagerActivity extends BaseContentActivity implements UsbDeviceMonitor.UsbExplainDialog.ExplainDialogListener {
    public static final int placeholderValue = 0;

    // This is the central delegate object that handles the actual processing of content
    // management actions.
    public ActivityContentDelegate controller;

    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread; it is used for the delayed USB dialog removal and for posting picker results to
     * handleStorageInfo.
     */
    public Handler handler = new Handler();
    /**
     * Defers usbManager.refreshState until onTaskStatus sees STATUS_ACTIVE.
     */
    public boolean pendingUsbRefresh = false;

    /**
     * Registered with InstallBroadcastReceiver.observable in onCreate and removed in onDestroy;
     * each notification rechecks the stored pending token, so a token saved while the activity is
     * alive is activated without waiting for onResume.
     */
    public Observer actionTokenObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            activatePendingActionToken();
        }
    };

    // Content Category list Adapter
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page order of the pager; when hasCategoryHeader is true, index 0 holds the header
         * category's path.
         */
        public ArrayList<String> categoryPaths = new ArrayList<String>();
        public boolean hasCategoryHeader = false;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
            loadCategories();
        }

        /**
         * Rebuilds the page list from contentManager.categories(): a CATEGORY_CATEGORIES entry is
         * inserted at the front and every other entry is appended in order. Example: categories
         * [A, header, B] give [header, A, B] with hasCategoryHeader true. Since the constructor
         * calls this, the list reflects the categories at construction; later changes need another
         * call and the usual notifyDataSetChanged for the pager to notice them.
         */
        public final void loadCategories() {
            categoryPaths.clear();
            hasCategoryHeader = false;

            for (int i = 0; i < contentManager.categories().size(); ++i) {
                ContentCategory category = contentManager.categories().get(i);

                // If there are multiple categories, we should add the category header page
                if (category.type() == ContentCategory.CategoryType.CATEGORY_CATEGORIES) {
                    categoryPaths.add(0, category.path());
                    hasCategoryHeader = true;
                }
                else {
                    // Otherwise, only add content categories
                    categoryPaths.add(category.path());
                }
            }
        }

        /**
         * Position 0 gets a CategoryListFragment only when a header exists and at least one other
         * page does; with the header as the only page (count 1) it is shown as an ordinary
         * ContentListFragment. Each fragment receives its category path under the "category"
         * argument.
         */
        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Don't show the category header if it's the only view
            if ((position == 0) && hasCategoryHeader && (getCount() > 1)) {
                CategoryListFragment fragment = new CategoryListFragment();
                Bundle args = new Bundle();
                args.putString("category", categoryPaths.get(0));
                fragment.setArguments(args);
                return fragment;
            }
            else {
                ContentListFragment fragment = new ContentListFragment();
                Bundle args = new Bundle();
                args.putString("category", categoryPaths.get(position));
                fragment.setArguments(args);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return categoryPaths.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks the category up again by path on every call, so each stored path is expected
            // to still resolve through findByPath.
            return contentManager.categories().findByPath(categoryPaths.get(position)).title();
        }
    }

    public ViewPager pager;
    public CategoryPagerAdapter adapter;
    public TabLayout tabLayout;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ViewSwitcher contentSwitcher;
    public CastContext castContext;
    public IntroductoryOverlay introOverlay;
    public CastStateListener castStateListener;
    public MenuItem mediaRouteMenuItem;

    /**
     * 0 means no USB storage in use, 1 means a selection is in progress (explain dialog or
     * picker), 2 means a USB filesystem has been registered. It is saved in onSaveInstanceState
     * and restored through setUsbState.
     */
    public int usbState = 0;
    public UsbDeviceMonitor usbManager = null;
    /**
     * Assigned only when handleStorageInfo registers a USB filesystem with the content manager.
     */
    public UsbDeviceMonitor.UsbTreeFileSystem usbFileSystem;

    /**
     * While the prepareActionDialog fragment exists, every item is ignored, yet the drawer still
     * closes and the selection is reported as handled.
     */
    public NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            int menuId = menuItem.getItemId();
            Fragment prepareDialog = getSupportFragmentManager().findFragmentByTag("prepareActionDialog");

            // Make sure controller isn't in UI action cycle
            if (prepareDialog == null) {
                if (menuId == R.id.MENU_ITEM_ACCOUNT) {
                    Intent accountIntent = new Intent(ContentManagerActivity.this, AccountActivity.class);
                    startActivity(accountIntent);
                }
                else if (menuId == R.id.MENU_ITEM_SHOP) {
                    Intent shopIntent = new Intent(ContentManagerActivity.this, ShopActivity.class);
                    startActivity(shopIntent);
                }
                else if (menuId == R.id.MENU_ITEM_SIGNIN) {
                    showSignInDialog();
                }
                else if (menuId == R.id.MENU_ITEM_REDEEM) {
                    showRedeemCodeDialog();
                }
                else if (menuId == R.id.MENU_ITEM_USB) {
                    // In state 0 this starts a selection; in state 1 or 2 it calls
                    // handleStorageInfo(null), which ejects only in state 2. In state 1 that call
                    // changes nothing, so the item just closes the drawer.
                    if (usbState == 0) {
                        // Popup error if no removable drive present
                        if (usbManager.countRemovableStorage() == 0) {
                            // No removable volume: a message dialog tagged usbConnectDialog is
                            // shown and removed 2000 ms later, and usbState stays 0.
                            ProgressDialogFragment.newInstance(getString(R.string.usb_storage_not_found)).show(getSupportFragmentManager(), "usbConnectDialog");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clear progress dialog after a short time
                                    dismissUsbDialogs();
                                }
                            }, 2000);
                            return true;
                        }

                        // The state is set before the dialog so that onCancel, onConfirm and the
                        // picker result all see a selection in progress.
                        setUsbState(1);
                        new UsbDeviceMonitor.UsbExplainDialog().show(getSupportFragmentManager(), "usbSelectionExplainDialog");
                    }
                    else {
                        handleStorageInfo(null);
                    }
                }
                else if (menuId == R.id.MENU_ITEM_ABOUT) {
                    AboutDialogFragment.newInstance().show(getSupportFragmentManager(), "aboutDialog");
                }
                else if (menuId == R.id.MENU_ITEM_SETTINGS) {
                    Intent settingsIntent = new Intent(ContentManagerActivity.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                }
                else if (menuId == R.id.MENU_ITEM_SYSTEM_TEST) {
                    SystemTestFragment.newInstance().show(getSupportFragmentManager(), "systemTestDialog");
                }
            }

            drawerLayout.closeDrawer(navigationView, true);
            return true;
        }
    };

    /**
     * The default method forwards onUsbStateChanged to onStateChanged, so the anonymous listener
     * below only needs to implement onStateChanged.
     */
    public interface UsbListener extends UsbDeviceMonitor.UsbStateListener {
        default void onUsbStateChanged(boolean connected) {
            onStateChanged(connected);
        }
    }

    // Usb insertion event handler
    public UsbDeviceMonitor.UsbStateListener usbListener = new UsbListener() {
        @Override
        public void onStateChanged(final boolean connected) {
            // Shows a connected or disconnected message, then after 750 ms clears it and acts. A
            // connect starts a new selection unless storage is already registered, and restarts
            // the explain dialog if one was in progress. A disconnect ejects only in state 2; in
            // states 0 and 1 it only clears dialogs.
            ProgressDialogFragment.newInstance(getString(connected ? R.string.usb_device_connected : R.string.usb_device_disconnected)).show(getSupportFragmentManager(), "usbConnectDialog");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissUsbDialogs();
                    if (connected && (usbState != 2)) {
                        setUsbState(1);
                        new UsbDeviceMonitor.UsbExplainDialog().show(getSupportFragmentManager(), "usbSelectionExplainDialog");
                    }
                    else if (!connected && (usbState == 2)) {
                        handleStorageInfo(null);
                    }
                }
            }, 750);
        }
    };

    /**
     * Removes both USB dialogs in one transaction, and commits only when at least one of the two
     * tags is present.
     */
    public void dismissUsbDialogs() {
        Fragment connectDialog = getSupportFragmentManager().findFragmentByTag("usbConnectDialog");
        Fragment explainDialog = getSupportFragmentManager().findFragmentByTag("usbSelectionExplainDialog");
        if ((connectDialog != null) || (explainDialog != null)) {
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (connectDialog != null)
                ft.remove(connectDialog);
            if (explainDialog != null)
                ft.remove(explainDialog);
            ft.commit();
        }
    }

    /**
     * Explain dialog callback for cancel: drops back to state 0 and removes both USB dialogs.
     */
    @Override
    public void onCancel() {
        // Cancel USB selection
        setUsbState(0);
        dismissUsbDialogs();
    }

    /**
     * On API 29 and later, walks the volumes from last to first and builds the tree intent from
     * the first removable one found, so the picker opens on that volume. Example: [primary, sd,
     * usb] checks index 2 first and uses usb; index 0 is never checked. With no removable volume,
     * or on older versions, a generic ACTION_OPEN_DOCUMENT_TREE intent is used. Request code 1 is
     * what onActivityResult handles.
     */
    @Override
    public void onConfirm() {
        // Initiate file browser for selecting source of DVD content
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<StorageVolume> storageVolumes = ((StorageManager) usbManager.context.getSystemService(STORAGE_SERVICE)).getStorageVolumes();

            // Look for a removable volume from the end of the list, the first entry is not checked
            for (int index = storageVolumes.size() - 1; index > 0; index--) {
                StorageVolume volume = storageVolumes.get(index);
                if (volume.isRemovable()) {
                    intent = volume.createOpenDocumentTreeIntent();
                    break;
                }
            }
        }
        startActivityForResult(intent == null ? new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE) : intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_manager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        // If the log file cannot be created, cachePath and logWriter are left unchanged (a log
        // from before is closed) and startup continues.
        try {
            // A recreated activity closes the log of the one before it and removes its file.
            if (UsbDeviceMonitor.logWriter != null) {
                UsbDeviceMonitor.logWriter.close();
                if (UsbDeviceMonitor.cachePath != null)
                    new File(UsbDeviceMonitor.cachePath).delete();
            }
            // createTempFile gives a unique name in the cache directory; the path is kept
            // statically so that a later instance can delete this file.
            File cacheFile = File.createTempFile("usb", ".log", getCacheDir());
            UsbDeviceMonitor.cachePath = cacheFile.getAbsolutePath();
            UsbDeviceMonitor.logWriter = new BufferedWriter(new FileWriter(cacheFile));
        } catch (IOException e) {
            // Unable to create log file
        }

        // onResume, onPause, onDestroy and the USB handlers all dereference usbManager without a
        // null check, so it is created early in onCreate.
        usbManager = new UsbDeviceMonitor(this);

        contentSwitcher = (ViewSwitcher) findViewById(R.id.MainContentView);
        // Child 1 (the message view with its progress bar) is shown until updateContentView picks
        // the view from the content manager status.
        contentSwitcher.setDisplayedChild(1);

        adapter = new CategoryPagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Skips the header page when there is one, and one more page when usbState is 2. Example:
        // header present and usbState 0 selects page 1, the first content tab; with no header it
        // is page 0.
        pager.setCurrentItem(adapter.hasCategoryHeader ? (usbState == 2 ? 2: 1) : (usbState == 2 ? 1 : 0));

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(pager);
        // The tabs start hidden; updateContentView shows them only when the content list is
        // displayed.
        tabLayout.setVisibility(View.GONE);

        // Create ActivityContentDelegate after creating UI parts
        controller = new ActivityContentDelegate(this);

        // If we've launched ourselves by redeeming a coupon, show the redeem code dialog
        handleIntent(getIntent());

        // Check for pending action tokens
        InstallBroadcastReceiver.observable.addObserver(actionTokenObserver);

        // handleIntent above already needs controller, which is why the delegate is constructed
        // before it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // On open, the options menu is rebuilt so onPrepareOptionsMenu hides search, and the
        // account line is filled and shown only when credentials exist.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                supportInvalidateOptionsMenu();
                syncState();

                TextView accountInfo = (TextView) findViewById(R.id.account_info_text);
                int visibility = View.INVISIBLE;
                if (contentManager.hasUserCredentials()) {
                    accountInfo.setText(contentManager.getDisplayUserCredentials());
                    visibility = View.VISIBLE;
                }
                accountInfo.setVisibility(visibility);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                supportInvalidateOptionsMenu();

                // Allow navigation menu to be slid open automatically the first time user views the collection
                syncState();
                // Set on every close, including closes made by code such as updateContentView or a
                // menu selection, so onResume stops forcing the drawer open after the first close.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContentManagerActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("DrawerUsed", true);
                editor.apply();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(navigationListener);

        // Query the cloud status
        contentManager.cloudStatus();
        // Needs contentSwitcher, tabLayout, drawerLayout, navigationView and controller, all
        // assigned above; it also opens the drawer when there is nothing to show.
        updateContentView();

        // Listen for USB storage events
        usbManager.stateListener = usbListener;

        // Listen for Chromecast connection events
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                // Any state other than NO_DEVICES_AVAILABLE, with credentials present, replaces an
                // existing intro overlay with a new one, but only while the route button is
                // visible.
                if (state != CastState.NO_DEVICES_AVAILABLE) {
                    // Don't do anything if user hasn't logged in
                    if (contentManager.hasUserCredentials()) {

                        // Remove any overlay that is already showing
                        if (introOverlay != null)
                            introOverlay.remove();

                        // If we can see chromecast button, show the intro overlay
                        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
                            // Posted to a new main-thread Handler rather than run inside the Cast
                            // callback.
                            new Handler().post(new CastIntroRunnable(ContentManagerActivity.this));
                        }
                    }
                }
            }
        };

        // When this throws, castContext stays null, which is why onResume and onPause check it
        // before adding or removing the listener.
        try {
            // Initialize ChromeCast system
            castContext = CastContext.getSharedInstance(this);
        } catch (RuntimeException e) {
            // If there isn't a compatible Google Cast provider present on the device, this error will occur
            Log.w("ACE", "Chromecast initialization failed");
        }
    }

    @Override
    public void onDestroy() {
        // Unregister our usb device monitor
        usbManager.context.unregisterReceiver(usbManager.usbReceiver);

        // Remove observer that handles action tokens
        InstallBroadcastReceiver.observable.deleteObserver(actionTokenObserver);

        // Cleanup controller object
        controller.delete();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Close the navigation drawer first if it's showing
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the navigation drawer
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed here in both cases, so the superclass never sees it.
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView, true);
            } else {
                drawerLayout.openDrawer(navigationView, true);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        // The Cast listener is added before super.onResume and removed in onPause, so it only
        // reacts while the activity is in the foreground.
        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
        }

        super.onResume();

        // A feedback item triggers a review prompt first. If DontShowReview is not set and the
        // store package is installed, the in-app review dialog replaces the feedback dialog. If
        // the package is missing, StoreReview.request runs and the feedback dialog still follows.
        // If DontShowReview is set, only the feedback dialog is shown.
        final ContentItem feedbackItem = contentManager.requestItemForFeedback();
        if (feedbackItem != null) {
            boolean proceed = true;

            // Check if we've ever suppressed the app feedback dialog.  The user can opt to disable this
            SharedPreferences prefs = getSharedPreferences("AppReview", MODE_PRIVATE);
            if (!prefs.getBoolean("DontShowReview", false)) {
                boolean googlePlayInstalled = false;
                PackageManager packageManager = getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which is how its presence is tested.
                    packageManager.getPackageInfo("com.android.vending", 0);
                    googlePlayInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    googlePlayInstalled = false;
                }

                if (googlePlayInstalled) {
                    // Show our in-app custom dialog to ask for store review
                    new AppReviewRequestDialog().show(getSupportFragmentManager(), "appReviewRequestDialog");
                    proceed = false;
                } else {
                    // There isn't a GooglePlay store installed, ask for a review another way
                    StoreReview.request(this);
                }
            }

            if (proceed)
                FeedbackDialogFragment.newInstance(feedbackItem, true).show(getSupportFragmentManager(), "itemFeedbackDialog");
        }

        /* Activate content manager */
        controller.activate();

        /* Check for a pending action token */
        activatePendingActionToken();

        // Refresh the USB state now, or once the content manager becomes active
        if (contentManager.status() != ContentManager.Status.STATUS_ACTIVE) {
            // The refresh is left for onTaskStatus, which runs it once the status becomes
            // STATUS_ACTIVE.
            pendingUsbRefresh = true;
        }
        else {
            usbManager.refreshState();
        }

        // If user hasn't used the menu, show it.  If the menu hasn't been used, drawerUsed should be false
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean drawerUsed = prefs.getBoolean("DrawerUsed", false);
        // The drawer opens on resume until it has been closed once, and also whenever there are no
        // credentials and the collection is empty.
        if (!drawerUsed || (!contentManager.hasUserCredentials() && contentManager.empty())) {
            drawerLayout.openDrawer(navigationView, true);
        }

        contentManager.reportUserActivity();
    }

    /**
     * Reads the token saved under "pending_action_token"; the empty default means there is none.
     * The key is removed before activation, and apply updates the in-memory preferences at once,
     * so a second call from onResume or the observer does not activate the same token again.
     */
    public void activatePendingActionToken() {
        SharedPreferences prefs = getSharedPreferences("ActionTokens", MODE_PRIVATE);
        String pendingAction = prefs.getString("pending_action_token", "");

        if (pendingAction.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("pending_action_token");
            editor.apply();
            contentManager.activateActionToken(pendingAction);
        }
    }

    // Stop listening for events while activity is paused
    @Override
    public void onPause() {
        // Pausing stops the Cast listener and the delegate, and on ChromeOS removes queued
        // storagePoller runs from the monitor's handler.
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }

        // Stop all content management activity
        controller.active = false;

        // Cancel pending usb events
        if (UsbDeviceMonitor.isChromeOs() && usbManager.handler != null)
            usbManager.handler.removeCallbacks(usbManager.storagePoller);

        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore previous Usb state
        setUsbState(savedInstanceState.getInt("USBStatus"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current Usb state
        outState.putInt("USBStatus", usbState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The menu is redrawn only when the value actually changes and on ChromeOS, the only case
     * where updateNavigationMenu reads usbState. The field is assigned first because
     * updateNavigationMenu reads it.
     */
    public final void setUsbState(int state) {
        // Refresh the navigation menu if usb is being used
        boolean menuUpdateRequired = (usbState != state);

        // Set usb state before updating menu
        usbState = state;
        if (menuUpdateRequired && UsbDeviceMonitor.isChromeOs())
            updateNavigationMenu();
    }

    @Override
    public void showPrepareActionDialog(ContentItem item, ContentItemData.AccessType access) {
        // Clears any waiting action; the dialog tag prepareActionDialog is what makes
        // navigationListener ignore menu selections while it is open.
        controller.pendingAction = UserAction.ActionType.ACTION_NONE;
        PrepareFragment.newInstance(item, access).show(getSupportFragmentManager(), "prepareActionDialog");
    }

    // Handle results from the USB folder browser
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the tree picker started by onConfirm, is handled; both USB dialogs
        // are dismissed on every result.
        if(requestCode == 1) {
            dismissUsbDialogs();

            if(resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                UsbDeviceMonitor.writeLog("Getting storage info from: %s", treeUri.toString());
                UsbDeviceMonitor.ItemInfo storageInfo = new UsbDeviceMonitor.ItemInfo();
                // flags starts at 2, which makes handleStorageInfo show the explain dialog again.
                // It becomes 1 only after a cache folder is created. Example: missing license
                // folder leaves flags 2, so the user is asked to choose again while usbState stays
                // 1.
                storageInfo.flags = 2;
                // Below Lollipop the result is null; in state 1 handleStorageInfo(null) does
                // nothing, so the state stays 1.
                if (!UsbDeviceMonitor.isBelowLollipop()) {
                    String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
                    // The selected tree must contain zdata and license children directly; the
                    // content folder is then looked up inside zdata.
                    Uri dataUri = usbManager.findChildDocument(treeUri, treeDocumentId, "zdata");
                    Uri licenseUri = usbManager.findChildDocument(treeUri, treeDocumentId, "license");
                    if (dataUri == null || licenseUri == null) {
                        UsbDeviceMonitor.writeLog("Data or license folder not found");
                    } else {
                        ContentResolver contentResolver = usbManager.context.getContentResolver();

                        // Read capacity, creation time and removable volumes of the selected storage
                        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(licenseUri, "r")) {
                            StructStatVfs vfs = Os.fstatvfs(descriptor.getFileDescriptor());
                            // Total capacity of the filesystem holding the license folder,
                            // computed as block count times block size. Example: 1,000,000 blocks
                            // of 4096 bytes give 4,096,000,000 bytes.
                            storageInfo.size = vfs.f_blocks * vfs.f_bsize;
                            // st_ctime is the status change time of the license folder, in seconds
                            // since the epoch.
                            storageInfo.timestamp = Os.fstat(descriptor.getFileDescriptor()).st_ctime;
                            // Descriptions are collected from every removable volume on the
                            // device, not only the selected one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ArrayList<String> descriptions = new ArrayList<>();
                                List<StorageVolume> storageVolumes = ((StorageManager) usbManager.context.getSystemService(STORAGE_SERVICE)).getStorageVolumes();
                                for (int index = 0; index < storageVolumes.size(); index++) {
                                    StorageVolume volume = storageVolumes.get(index);
                                    if (volume.isRemovable()) {
                                        String description = volume.getDescription(usbManager.context);
                                        UsbDeviceMonitor.writeLog("volumeDesc: %s", description);
                                        descriptions.add(description);
                                    }
                                }
                                UsbDeviceMonitor.writeLog("%d removable storage volume(s) found", descriptions.size());
                                storageInfo.paths = descriptions.toArray(new String[descriptions.size()]);
                            }
                        } catch (Exception e) {
                            // Continue without the storage details
                        }

                        // The content folder is searched under zdata's document id, using the same
                        // tree uri.
                        Uri contentUri = usbManager.findChildDocument(treeUri, DocumentsContract.getDocumentId(dataUri), "content");
                        if (contentUri == null) {
                            UsbDeviceMonitor.writeLog("Could not find content folder");
                        } else {
                            storageInfo.uri = contentUri;

                            // Copy license and metadata files into a temporary cache folder
                            File tempDir = null;
                            try {
                                // createTempFile reserves a unique name, and deleting it and
                                // calling mkdir turn that name into a directory.
                                tempDir = File.createTempFile("usb", null, usbManager.context.getCacheDir());
                                tempDir.delete();
                                tempDir.mkdir();
                                usbManager.copyDocuments(licenseUri, tempDir, "License", "");
                                // Only names ending in .flxi or .lic are copied, matched without
                                // regard to case. Example: "Movie.LIC" is copied and "movie.mp4"
                                // is not. The copy goes under zdata/content, which contentPath
                                // below points to.
                                usbManager.copyDocuments(contentUri, tempDir, "zdata/content", "(?i:.*\\.(flxi|lic)$)");
                            } catch (IOException e) {
                                // Keep whatever was copied
                            }

                            // tempDir is null only if createTempFile itself threw; a failure
                            // during copying still returns flags 1 with whatever was copied.
                            if (tempDir != null) {
                                storageInfo.contentPath = tempDir.getAbsolutePath() + "/zdata/content";
                                storageInfo.tempPath = tempDir.getAbsolutePath();
                                storageInfo.flags = 1;
                                // The date text is only used for the log, and java.time needs API
                                // 26. Example: timestamp 0 formats as 1970-01-01T00:00:00.
                                String date = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                        ? LocalDateTime.ofEpochSecond(storageInfo.timestamp, 0, ZoneOffset.UTC)
                                        .format(DateTimeFormatter.ISO_DATE_TIME) : "Unknown";
                                UsbDeviceMonitor.writeLog("Returning Storage Info (Capacity: %d, Date: %s)", storageInfo.size, date);
                                // A successful result is also kept statically on
                                // UsbDeviceMonitor.pendingInfo.
                                UsbDeviceMonitor.pendingInfo = storageInfo;
                            } else {
                                storageInfo = null;
                            }
                        }
                    }
                } else {
                    storageInfo = null;
                }

                final UsbDeviceMonitor.ItemInfo result = storageInfo;
                // Posted so that handleStorageInfo runs on a later main-loop turn instead of
                // inside the result callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleStorageInfo(result);
                    }
                });
            }
            else if (resultCode == RESULT_CANCELED) {
                // Only a cancel resets the state to 0; other non-OK result codes leave usbState
                // unchanged.
                setUsbState(0);
            }
        }
    }

    /**
     * Non-null with flags 2 reshows the explain dialog. Non-null otherwise registers storage, but
     * only in state 1; in states 0 and 2 it is ignored. Null ejects in state 2 and does nothing in
     * states 0 and 1.
     */
    public void handleStorageInfo(UsbDeviceMonitor.ItemInfo storageInfo) {
        if (storageInfo != null) {
            if (storageInfo.flags == 2) {
                new UsbDeviceMonitor.UsbExplainDialog().show(getSupportFragmentManager(), "usbSelectionExplainDialog");
            }
            else if (usbState == 1) {
                // Register USB filesystem provider with the content manager
                setUsbState(2);

                // storageInfo.uri is the content folder found inside zdata, which becomes the root
                // of the virtual filesystem.
                usbFileSystem = new UsbDeviceMonitor.UsbTreeFileSystem(ContentManagerActivity.this, storageInfo.uri);
                contentManager.registerVirtualFileSystem(usbFileSystem);

                // Prepare filesystem for registering USB metadata files
                ProtectedMediaHelper mediaHelper = new ProtectedMediaHelper(contentManager, storageInfo.contentPath, usbFileSystem.getRootPath());

                String metaFile;
                // metaData is reused: each getNextMetaFile call fills it for the returned file
                // name, and an empty name ends the loop.
                FluxMetaFile metaData = new FluxMetaFile();
                int newDiscCount = 0;

                for (metaFile = mediaHelper.getNextMetaFile(metaData); metaFile.length() > 0; metaFile = mediaHelper.getNextMetaFile(metaData))
                {
                    String action = metaData.action();

                    // Every "play" entry opens its own prepare dialog for play access.
                    if (action.equalsIgnoreCase("play"))
                    {
                        // jump user directly to play action
                        ContentItem item = contentManager.requestItemForFileName(metaFile);
                        showPrepareActionDialog(item, ContentItemData.AccessType.ACCESS_PLAY);
                    }
                    else if (action.equalsIgnoreCase("digitalcopy"))
                    {
                        /* see if item exists in our collection */
                        String titleId = ContentManager.getIdFromFile(metaFile);

                        boolean itemCached = false;
                        boolean itemExists = titleId.length() > 0;
                        if (itemExists)
                        {
                            ContentItem existingItem = contentManager.findItemByID(titleId);
                            if (existingItem != null)
                            {
                                itemCached = (existingItem.storageStatus() != ContentItem.StorageStatus.STORAGE_CLOUD);
                            }
                        }

                        if (!itemCached)
                        {
                            contentManager.requestItemForFileName(metaFile);
                            ++newDiscCount;
                        }
                    }
                }

                // Ask user for redeem code to access digitalcopy content
                if (newDiscCount > 0) {
                    showRedeemCodeDialog();
                }
            }
        }
        else if (usbState == 2) {
            // If USB was removed, remove USB disc categories
            contentManager.activateDiscCategory("");
            setUsbState(0);
        }
    }

    /**
     * Builds at most one snackbar, anchored on the pager. Login shows only when the collection is
     * not empty; reauth and update-required stay up until acted on, while login and cloud-refresh
     * are long snackbars. Login and signup requests open dialogs instead of a snackbar.
     */
    public void handleUserAction(UserAction.ActionType action) {
        Snackbar pendingSnackbar = null;

        switch (action) {
            case ACTION_LOGIN:
                if (!contentManager.empty()) {
                    pendingSnackbar = Snackbar.make(pager, R.string.UserActionLogin, Snackbar.LENGTH_LONG);
                    pendingSnackbar.setAction(R.string.MenuSignIn, new ResetActionClickListener(this));
                    pendingSnackbar.setDuration(Snackbar.LENGTH_LONG);
                }
                break;
            case ACTION_REAUTH:
                pendingSnackbar = Snackbar.make(pager, R.string.UserActionReauth, Snackbar.LENGTH_LONG);
                pendingSnackbar.setAction(R.string.MenuSignIn, new ActionClearClickListener(this));
                pendingSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                break;
            case ACTION_CLOUD_REFRESH:
                pendingSnackbar = Snackbar.make(pager, R.string.UserActionCloudRefresh, Snackbar.LENGTH_LONG);
                pendingSnackbar.setAction(R.string.MenuRefresh, new UpdateClickListener(this));
                pendingSnackbar.setDuration(Snackbar.LENGTH_LONG);
                break;
            case ACTION_UPDATE_REQUIRED:
                pendingSnackbar = Snackbar.make(pager, R.string.UserActionUpdateRequired, Snackbar.LENGTH_LONG);
                pendingSnackbar.setAction(R.string.MenuUpdate, new OpenUrlClickListener(this));
                pendingSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                break;

            case ACTION_REQUEST_LOGIN:
                showSignInDialog();

                // A deauthorized device gets an alert on top of the sign-in dialog.
                if (contentManager.deviceStatus() == ContentManager.DeviceStatus.DEVICE_DEAUTHORIZED) {
                    // Ask the user whether they want to authorize this device
                    AlertDialogFragment.newInstance(getString(R.string.AlertMessageDeauthorized), getString(R.string.AlertTitleDeauthorized)).show(getSupportFragmentManager(), "deauthDialog");
                }
                break;
            case ACTION_REQUEST_SIGNUP:
                controller.pendingAction = UserAction.ActionType.ACTION_NONE;
                androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Sign-up takes over from an open sign-in dialog, as its own Create account button does.
                Fragment signIn = getSupportFragmentManager().findFragmentByTag("signInDialog");
                if (signIn != null) transaction.remove(signIn);
                // DialogFragment.show with a transaction adds the dialog and commits that
                // transaction, so removing the sign-in dialog and adding the signup dialog take
                // effect together.
                WebDialogFragment.newInstance("Register").show(transaction, "signupDialog");
                break;
            default:
                break;
        }

        if (pendingSnackbar != null) {
            // Hand the snackbar over to the snackbar manager for display
            pendingSnackbar.show();
        }
    }

    public final void showRedeemCodeDialog() {
        // Clears any waiting action before the keypad dialog opens.
        controller.pendingAction = UserAction.ActionType.ACTION_NONE;
        RedeemCodeDialogFragment redeemDialog = new RedeemCodeDialogFragment();

        // Show the keypad to enter in the redeem code
        redeemDialog.show(getSupportFragmentManager(), "redeemCodeDialog");
    }

    public final void showSignInDialog() {
        // Clears any waiting action; false is passed to the sign-in dialog's factory method.
        controller.pendingAction = UserAction.ActionType.ACTION_NONE;
        SignInDialogFragment.newInstance(false).show(getSupportFragmentManager(), "signInDialog");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden while the drawer is open; the drawer callbacks invalidate the menu so
        // this runs again on each open and close.
        MenuItem searchItem = menu.findItem(R.id.MENU_ITEM_SEARCH);
        if (searchItem != null) {
            boolean navigationOpen = drawerLayout.isDrawerOpen(navigationView);
            searchItem.setVisible(!navigationOpen);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.content_manager, menu);
        // The route item is kept so the Cast listener can check that the button is visible before
        // showing the overlay.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // If we've launched ourselves by redeeming a coupon, show the redeem code dialog
        handleIntent(intent);
    }

    // Handle the extras of an intent sent to the content manager
    public final void handleIntent(Intent intent) {
        // Dereferences controller, so it must run after the delegate is created in onCreate. The
        // redeem extra is removed and the intent stored back with setIntent, so a later getIntent
        // call does not show the dialog again. The "update" action goes through the DeviceUtils
        // instance's content manager.
        if (intent != null) {
            if (intent.hasExtra("redeemCode")) {
                // Clear any pending user action
                controller.pendingAction = UserAction.ActionType.ACTION_NONE;
                RedeemCodeDialogFragment redeemDialog = new RedeemCodeDialogFragment();
                Bundle args = new Bundle();
                args.putString("redeemCode", intent.getStringExtra("redeemCode"));
                redeemDialog.setArguments(args);

                redeemDialog.show(getSupportFragmentManager(), "redeemCodeDialog");

                // Remove the intent from the current activity
                intent.removeExtra("redeemCode");
                setIntent(intent);
            }
            // Check for updates when requested by the intent
            else if (intent.hasExtra("action") && intent.getStringExtra("action").equals("update")) {
                DeviceUtils.getInstance(this).contentManager.update();
            }
        }
    }

    /**
     * Sign-in is shown only without credentials. Shop is shown only while the status is
     * STATUS_ACTIVE and ShopList has items. On ChromeOS the USB item is shown, with the eject
     * title in state 2 and the use title otherwise.
     */
    public void updateNavigationMenu() {
        Menu navigationMenu = navigationView.getMenu();
        navigationMenu.findItem(R.id.MENU_ITEM_SIGNIN).setVisible(!contentManager.hasUserCredentials());

        boolean itemsWithPricing = false;
        if (contentManager.status() == ContentManager.Status.STATUS_ACTIVE) {
            ShopList itemsShop = new ShopList(contentManager);
            itemsWithPricing = itemsShop.getCount() > 0;
        }
        navigationMenu.findItem(R.id.MENU_ITEM_SHOP).setVisible(itemsWithPricing);

        // If chromeos device, show USB menu item
        if (UsbDeviceMonitor.isChromeOs()) {
            MenuItem usbItem = navigationMenu.findItem(R.id.MENU_ITEM_USB);
            usbItem.setVisible(true);
            if (usbState == 2) {
                usbItem.setTitle(getString(R.string.MenuEjectUSB));
            } else {
                usbItem.setTitle(R.string.MenuUseUSB);
            }
        }
    }

    public void updateContentView() {
        ContentManager.Status status = contentManager.status();
        // The message view shows when the collection is active but empty, initializing or
        // inactive. Example: STATUS_UPDATING selects the content list and shows the tabs, whatever
        // the collection holds.
        boolean showMessage = ((status == ContentManager.Status.STATUS_ACTIVE) && contentManager.empty())
                || (status == ContentManager.Status.STATUS_INITIALIZING) || (status == ContentManager.Status.STATUS_INACTIVE);

        contentSwitcher.setDisplayedChild(showMessage ? 1 : 0);
        tabLayout.setVisibility(showMessage ? View.GONE : View.VISIBLE);

        if (showMessage) {
            // Stop all waiting actions
            controller.pendingAction = UserAction.ActionType.ACTION_NONE;

            // Slide out drawer if it's closed
            if (!drawerLayout.isDrawerVisible(navigationView)) {
                drawerLayout.openDrawer(navigationView, true);
                drawerToggle.syncState();
            }
        }
        else {
            // Close the menu if it's open
            if (drawerLayout.isDrawerVisible(navigationView)) {
                drawerLayout.closeDrawer(navigationView, true);
                drawerToggle.syncState();
            }
        }

        updateNavigationMenu();
    }

    @Override
    public void onTaskStatus(ContentManager.Status status) {
        // Reads contentManager.status() rather than the status argument; the cloud query, view
        // refresh, deferred USB refresh and StatusHelper refresh run only while the status is
        // STATUS_ACTIVE.
        supportInvalidateOptionsMenu();

        if (contentManager.status() == ContentManager.Status.STATUS_ACTIVE)
        {
            contentManager.cloudStatus();

            /* Update the view whenever the content status changes */
            updateContentView();

            // Run the USB refresh that was deferred while the content manager was not active
            if (pendingUsbRefresh) {
                pendingUsbRefresh = false;
                usbManager.refreshState();
            }

            StatusHelper.refresh(this);
        }

        // The progress bar is touched only while the message view is displayed, and is visible
        // only during STATUS_UPDATING.
        if (contentSwitcher.getDisplayedChild() == 1) {
            // Show progress bar while the content manager is updating
            ProgressBar progressView = (ProgressBar) findViewById(R.id.logoProgressBar);
            progressView.setVisibility((contentManager.status() == ContentManager.Status.STATUS_UPDATING) ? View.VISIBLE : View.GONE);
        }
    }
}
