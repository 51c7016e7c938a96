/*
 * Drives the home activity, the settings screen and the deep-link handler through Robolectric
 * against a ContentService that AppHost starts before each case and stops after it. The cases
 * cover the drawer, sign-in and the device limit, the web-form dialogs (register, password reset,
 * deauthorize), code redemption, deep links, the update prompt and the user-action snackbars. A
 * case builds an activity, taps a menu item or a dialog button, then polls with AppHost.waitFor
 * until a fragment tag, a toast or a core state appears. Helpers find dialogs by tag, finish the
 * sign-in WebView by feeding onPageFinished a URL taken from the service's HTML, and pump the main
 * looper so the drawer and snackbars settle.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.UserAction;
import com.protectsoftware.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.streaming.DownloadService;
import app.streaming.StreamingPlayer;
import app.ui.RedeemCodeDialogFragment;
import app.ui.SignInDialogFragment;
import app.ui.WebDialogFragment;
import contentservice.ContentService;
import n5.c_2;
import n5.k_2;
import n5.o_2;
import start.AppHost;

/** P2-P8: the drawer, sign-in, account web dialogs, redeem, deep links, update and the user-action snackbars. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Fresh for each case, so no server state carries over; its url() prefixes every HTTP path
     * used here, and homeBeforeAnswer locks on this object.
     */
    ContentService service;

    @Before
    public void startService() throws Exception {
        service = AppHost.start();
        // The core reports about:blank for the sign-in URL until it knows its addresses; waiting
        // here lets finishSignInPage compare the WebView's last loaded URL with the real one.
        AppHost.waitFor(() -> !AppHost.contentManager().getURL(ContentManager.URLType.URL_SIGNIN).equals("about:blank"));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * setup() runs create, start and resume with the given intent (null gives the default one),
     * and the 200 ms of AppHost idling lets startup work finish before any assertion.
     */
    static ContentManagerActivity home(Intent intent) {
        ContentManagerActivity activity = Robolectric.buildActivity(ContentManagerActivity.class, intent).setup().get();
        AppHost.idle(200);
        return activity;
    }

    static Fragment fragment(FragmentActivity activity, String tag) {
        // show() commits asynchronously, so without flushing the pending transactions a dialog
        // that was just shown would not yet be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Fragment waitFor(FragmentActivity activity, String tag) {
        // The fragment is looked up again after the wait, so the caller gets the one present at
        // that moment.
        AppHost.waitFor(() -> fragment(activity, tag) != null);
        return fragment(activity, tag);
    }

    static WebDialogFragment.WebDialog form(FragmentActivity activity, String type) {
        // Every web form uses the tag webDisplayDialog, so the match also checks the dialogType
        // argument; after RequestResetPassword is confirmed, this waits for ExecuteResetPassword
        // rather than returning the old form.
        AppHost.waitFor(() -> fragment(activity, "webDisplayDialog") != null && type.equals(fragment(activity, "webDisplayDialog").requireArguments().getString("dialogType")));
        return (WebDialogFragment.WebDialog) fragment(activity, "webDisplayDialog");
    }

    static View field(WebDialogFragment.WebDialog form, int index) {
        // Index is the child position in the form's dialogView; in Register, 0 is the e-mail
        // field, 1 the password and 2 the terms check box. The cast needs dialogView to be a
        // ViewGroup.
        return ((ViewGroup) form.dialogView).getChildAt(index);
    }

    /**
     * The fragment must be a DialogFragment whose dialog is an androidx AlertDialog; otherwise the
     * casts throw ClassCastException.
     */
    static void confirm(Fragment dialog) {
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void choose(ContentManagerActivity activity, int item) {
        // performIdentifierAction runs the item's handler as a tap on the drawer entry would, and
        // settle then lets the drawer finish closing before the caller checks it.
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        settle(activity);
    }

    // Runs the main looper with its clock and the drawer's frames, so its animation ends
    static void settle(ContentManagerActivity activity) {
        // 20 steps of 50 ms move the clock by one second in all, with one computeScroll call per
        // step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.drawerLayout.computeScroll();
        }
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Consumes one intent from the shadow's queue. For an explicit intent the package prefix
        // is removed, so com.jalrador.player.AccountActivity becomes ".AccountActivity"; an intent
        // with no component, such as a VIEW of a URL, gives its data string; no started intent
        // gives null.
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName().replace("com.jalrador.player", "");
    }

    // The stand-in's sign-in form leads to this result page
    void finishSignInPage(Fragment dialog, String account) throws Exception {
        SignInDialogFragment signIn = (SignInDialogFragment) dialog;
        WebView webView = signIn.dialogView.findViewById(R.id.webView);
        // Checks that the dialog loaded the core's sign-in address before the result page is
        // reported.
        assertEquals(AppHost.contentManager().getURL(ContentManager.URLType.URL_SIGNIN), shadowOf(webView).getLastLoadedUrl());
        // The submit page is fetched over plain HTTP, outside the WebView.
        String page = AppHost.get(service.url() + "/signin/submit?account=" + account);
        // The regex keeps the text after url= up to the next quote; for a page holding url=/p" it
        // yields "/p", and onPageFinished is called with service.url() + "/p", as if the WebView
        // had arrived there.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, service.url() + page.replaceAll("(?s).*url=([^\"]*)\".*", "$1"));
    }

    // The sign-in page's link with this text, as its WebView follows it
    void followSignInLink(Fragment dialog, String text) throws Exception {
        WebView webView = ((SignInDialogFragment) dialog).dialogView.findViewById(R.id.webView);
        // Keeps the href of the anchor whose text is exactly text; Pattern.quote keeps the "?" in
        // "Forgotten password?" literal rather than making it a regex quantifier.
        String href = AppHost.get(service.url() + "/signin").replaceAll("(?s).*href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(text) + "<.*", "$1");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, service.url() + href);
    }

    // The core's own notice of an action a server answer asks for
    static void userAction(UserAction.ActionType type, String url) throws Exception {
        // ContentManager.userAction is reached by reflection (getDeclaredMethod plus
        // setAccessible) and is invoked with an empty middle argument.
        java.lang.reflect.Method notify = ContentManager.class.getDeclaredMethod("userAction", UserAction.ActionType.class, String.class, String.class);
        notify.setAccessible(true);
        notify.invoke(AppHost.contentManager(), type, "", url);
        // AppHost idling and then one second of main-looper time let the snackbar or dialog that
        // the action leads to be shown before the caller checks.
        AppHost.idle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Another device of the account asks the stand-in, with its own session
    int post(String account, String path, String json) throws Exception {
        // The submit page carries a token= value up to the next quote; it is sent as the Bearer
        // session, so the request counts as a separate client of the same account.
        String session = AppHost.get(service.url() + "/signin/submit?account=" + account).replaceAll("(?s).*token=([^\"]*)\".*", "$1");
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(service.url() + path).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer " + session);
        post.getOutputStream().write(json.getBytes());
        // getResponseCode sends the request and returns the HTTP status; callers expect 200.
        return post.getResponseCode();
    }

    static void signIn(ContentService service, String account) throws Exception {
        AppHost.signIn(service, account);
        LibraryHomeTest.drain();
    }

    static void clickSnackbar(ContentManagerActivity activity) {
        ((View) snackbar(activity.pager).getParent()).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppHost.idle(100);
    }

    static TextView snackbar(View view) {
        View text = view.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Searches from the root view, so the pager only serves as an anchor; it returns null when
        // no snackbar text exists or it is not shown, which lets callers assert absence with
        // assertNull.
        return text != null && text.isShown() ? (TextView) text : null;
    }

    @Test
    public void drawerEntries() throws Exception {
        // With the device name set to eve_cheets, the USB entry must carry the MenuUseUSB title.
        ShadowBuild.setDevice("eve_cheets");
        signIn(service, "demo");
        ContentManagerActivity activity = home(null);
        assertEquals(activity.getString(R.string.MenuUseUSB), activity.navigationView.getMenu().findItem(R.id.MENU_ITEM_USB).getTitle());
        Object[][] entries = {{R.id.MENU_ITEM_ACCOUNT, ".AccountActivity"}, {R.id.MENU_ITEM_SHOP, ".ShopActivity"}, {R.id.MENU_ITEM_SETTINGS, ".SettingsActivity"},
                {R.id.MENU_ITEM_ABOUT, "aboutDialog"}, {R.id.MENU_ITEM_SYSTEM_TEST, "systemTestDialog"}, {R.id.MENU_ITEM_REDEEM, "redeemCodeDialog"}, {R.id.MENU_ITEM_USB, "usbConnectDialog"}};
        // An entry starting with "." names an activity that must be the next one started; any
        // other is a fragment tag that must be present. In either case the drawer must be closed
        // afterwards.
        for (Object[] entry : entries) {
            choose(activity, (Integer) entry[0]);
            String name = (String) entry[1];
            assertTrue(name, name.startsWith(".") ? name.equals(started(activity)) : fragment(activity, name) != null);
            assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
        }
    }

    @Test
    public void drawerRules() throws Exception {
        signIn(service, "demo");
        ContentManagerActivity activity = home(null);
        // While a dialog tagged prepareActionDialog is showing, choosing Account must start no
        // activity.
        new DialogFragment().show(activity.getSupportFragmentManager(), "prepareActionDialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        choose(activity, R.id.MENU_ITEM_ACCOUNT);
        assertNull(started(activity));
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.navigationView));
        // Back with the drawer open closes the drawer without finishing the activity.
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
        assertFalse(activity.isFinishing());
        // Two menu-key presses toggle the drawer open and then closed.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
        settle(activity);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
    }

    @Test
    public void signIn() throws Exception {
        // No sign-in before the home is built here, so the sign-in entry is visible at the start.
        ContentManagerActivity activity = home(null);
        choose(activity, R.id.MENU_ITEM_SIGNIN);
        finishSignInPage(fragment(activity, "signInDialog"), "demo");
        // Sign-in is complete once the dialog is gone and the tab layout shows; after that the
        // sign-in entry is hidden and the drawer header shows the account name.
        AppHost.waitFor(() -> fragment(activity, "signInDialog") == null && activity.tabLayout.getVisibility() == View.VISIBLE);
        assertFalse(activity.navigationView.getMenu().findItem(R.id.MENU_ITEM_SIGNIN).isVisible());
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(activity);
        assertEquals("demo", ((TextView) activity.findViewById(R.id.account_info_text)).getText().toString());
    }

    @Test
    public void signInAtDeviceLimit() throws Exception {
        // Two other clients of demo are registered first, with distinct ids phone-0 and phone-1,
        // so this client's sign-in ends with DEVICE_DEVICELIMIT_REACHED and the ManageDevices
        // form.
        for (int i = 0; i < 2; i++) {
            assertEquals(200, post("demo", "/device", "{\"device\":\"phone-" + i + "\",\"model\":\"Phone " + i + "\"}"));
        }
        ContentManagerActivity activity = home(null);
        choose(activity, R.id.MENU_ITEM_SIGNIN);
        finishSignInPage(fragment(activity, "signInDialog"), "demo");
        WebDialogFragment.WebDialog devices = form(activity, "ManageDevices");
        assertEquals(ContentManager.DeviceStatus.DEVICE_DEVICELIMIT_REACHED, AppHost.contentManager().deviceStatus());
        assertEquals(4, ((Spinner) field(devices, 1)).getCount());
        ((Spinner) field(devices, 1)).setSelection(1);
        confirm(devices);
        // the account's update after the freed device ends the waiting sign-in dialog
        AppHost.waitFor(() -> fragment(activity, "webDisplayDialog") == null && fragment(activity, "signInDialog") == null);
        assertEquals(ContentManager.DeviceStatus.DEVICE_AUTHORIZED, AppHost.contentManager().deviceStatus());
    }

    @Test
    public void webDialogs() throws Exception {
        // An ActivityController is kept so the lifecycle can be driven by hand later.
        ActivityController<ContentManagerActivity> home = Robolectric.buildActivity(ContentManagerActivity.class).setup();
        ContentManagerActivity activity = home.get();
        // Back from Register, then Home: it doesn't open again on return
        choose(activity, R.id.MENU_ITEM_SIGNIN);
        followSignInLink(fragment(activity, "signInDialog"), "Create an account");
        ((DialogFragment) form(activity, "Register")).getDialog().cancel();
        // pause, stop, restart and resume act like Home followed by a return; the cancelled
        // Register form must not be restored.
        home.pause().stop().restart().resume();
        AppHost.idle(200);
        assertNull(fragment(activity, "webDisplayDialog"));
        choose(activity, R.id.MENU_ITEM_SIGNIN);
        followSignInLink(fragment(activity, "signInDialog"), "Create an account");
        WebDialogFragment.WebDialog register = form(activity, "Register");
        // controller.url must hold the register page that the sign-in link led to.
        assertEquals(service.url() + "/signin/register", activity.controller.url);
        ((TextView) field(register, 0)).setText("new@example.com");
        ((TextView) field(register, 1)).setText("secret");
        // the keyboard offers e-mail and password text
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((TextView) field(register, 0)).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((TextView) field(register, 1)).getInputType());
        // The first confirm has no terms check box ticked, so the form stays and the validation
        // toast is shown.
        confirm(register);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Enter an e-mail address, a password of at least 4 characters and accept the terms.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) field(register, 2)).setChecked(true);
        confirm(register);
        // Confirming with the terms ticked closes both dialogs and leaves the core with user
        // credentials.
        AppHost.waitFor(() -> fragment(activity, "webDisplayDialog") == null && fragment(activity, "signInDialog") == null && AppHost.contentManager().hasUserCredentials());
        LibraryHomeTest.drain();
        // a streaming download, as LicenseDownloadHandler adds one; deauthorizing the device removes it
        DownloadService.instance = null;
        List<String> removed = new ArrayList<>();
        // The listener records download.a.e for each call of its e callback; the case later waits
        // until "s1/0" has been recorded.
        StreamingPlayer.getDownloadManager(activity).e.add(new k_2.d_2() {
            @Override public void e(k_2 manager, c_2 download) { removed.add(download.a.e); }
        });
        StreamingPlayer.getDownloadManager(activity).c.obtainMessage(6, new o_2("s1/0", Uri.parse(service.url() + "/dash/s1/0.mpd"), "application/dash+xml", new ArrayList<>(), new byte[]{1}, null, null)).sendToTarget();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((androidx.preference.PreferenceFragmentCompat) fragment(settings, "settings")).findPreference("device_deauthorize").performClick();
        WebDialogFragment.WebDialog deauthorize = form(settings, "DeauthorizeDevice");
        ((CheckBox) field(deauthorize, 0)).setChecked(true);
        confirm(deauthorize);
        // After confirming, the credentials are gone, the status is DEVICE_DEAUTHORIZED and the
        // queued download for s1/0 is removed.
        AppHost.waitFor(() -> fragment(settings, "webDisplayDialog") == null && !AppHost.contentManager().hasUserCredentials());
        assertEquals(ContentManager.DeviceStatus.DEVICE_DEAUTHORIZED, AppHost.contentManager().deviceStatus());
        AppHost.waitFor(() -> removed.contains("s1/0"));

        // After deauthorization, ACTION_REQUEST_LOGIN shows both signInDialog and deauthDialog;
        // the end of userActions shows the same action without deauthDialog.
        userAction(UserAction.ActionType.ACTION_REQUEST_LOGIN, "");
        assertNotNull(waitFor(activity, "signInDialog"));
        assertNotNull(waitFor(activity, "deauthDialog"));
    }

    @Test
    public void resetPassword() throws Exception {
        ActivityController<ContentManagerActivity> home = Robolectric.buildActivity(ContentManagerActivity.class).setup();
        ContentManagerActivity activity = home.get();
        choose(activity, R.id.MENU_ITEM_SIGNIN);
        // The page of the reset way finishes while the screen is stopped: the form shows on return
        home.pause().stop();
        followSignInLink(fragment(activity, "signInDialog"), "Forgotten password?");
        home.restart().resume();
        WebDialogFragment.WebDialog request = form(activity, "RequestResetPassword");
        ((TextView) field(request, 1)).setText("demo@example.com");
        confirm(request);
        WebDialogFragment.WebDialog execute = form(activity, "ExecuteResetPassword");
        // The code goes to the account's e-mail: one the service never sent is refused and the form stays
        ((TextView) field(execute, 0)).setText("0");
        ((TextView) field(execute, 1)).setText("changed");
        // Code "0" with a new password must be refused with the toast, and the sign-in dialog
        // stays.
        confirm(execute);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The reset code is not valid.", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment(activity, "signInDialog"));
    }

    @Test
    public void redeem() throws Exception {
        ContentManagerActivity activity = home(null);
        choose(activity, R.id.MENU_ITEM_REDEEM);
        RedeemCodeDialogFragment redeem = (RedeemCodeDialogFragment) fragment(activity, "redeemCodeDialog");
        // Confirming with an empty code shows the code_can_not_be_empty toast.
        confirm(redeem);
        assertEquals(activity.getString(R.string.code_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) redeem.dialogView.findViewById(R.id.code)).setText("WELCOME-2024");
        // Signed out, confirming a code brings up the sign-in dialog; after signing in as demo the
        // redeem dialog closes and item a2 is present.
        confirm(redeem);
        finishSignInPage(waitFor(activity, "signInDialog"), "demo");
        AppHost.waitFor(() -> fragment(activity, "redeemCodeDialog") == null && AppHost.contentManager().findItemByID("a2") != null);
    }

    // The sign-in page's register link takes over from the sign-in dialog, and the new account redeems the code once
    @Test
    public void redeemThroughSignUp() throws Exception {
        ContentManagerActivity activity = home(null);
        choose(activity, R.id.MENU_ITEM_REDEEM);
        RedeemCodeDialogFragment redeem = (RedeemCodeDialogFragment) fragment(activity, "redeemCodeDialog");
        ((TextView) redeem.dialogView.findViewById(R.id.code)).setText("WELCOME-2024");
        confirm(redeem);
        followSignInLink(waitFor(activity, "signInDialog"), "Create an account");
        WebDialogFragment.WebDialog register = form(activity, "Register");
        // The Register form replaces the sign-in dialog, which must be gone once Register shows.
        assertNull(fragment(activity, "signInDialog"));
        ((TextView) field(register, 0)).setText("new@example.com");
        ((TextView) field(register, 1)).setText("secret");
        ((CheckBox) field(register, 2)).setChecked(true);
        confirm(register);
        AppHost.waitFor(() -> fragment(activity, "redeemCodeDialog") == null && AppHost.contentManager().findItemByID("a2") != null);
        AppHost.idle(300);
        // The trailing space in the prefix keeps other paths that begin with /redeem out of the
        // count; exactly two such requests and no toast are expected.
        assertEquals(2, service.requests().stream().filter(r -> r.startsWith("POST /redeem ")).count());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // Home before each answer: the sign-in that the code needs shows on return, and after it the code is redeemed
    @Test
    public void redeemInTheBackground() throws Exception {
        ActivityController<ContentManagerActivity> home = Robolectric.buildActivity(ContentManagerActivity.class).setup();
        ContentManagerActivity activity = home.get();
        choose(activity, R.id.MENU_ITEM_REDEEM);
        RedeemCodeDialogFragment redeem = (RedeemCodeDialogFragment) fragment(activity, "redeemCodeDialog");
        ((TextView) redeem.dialogView.findViewById(R.id.code)).setText("WELCOME-2024");
        // Both the redeem confirm and the sign-in result happen while the screen is sent Home.
        homeBeforeAnswer(home, () -> confirm(redeem));
        WebView webView = ((SignInDialogFragment) waitFor(activity, "signInDialog")).dialogView.findViewById(R.id.webView);
        // The result URL is built the same way as in finishSignInPage, before homeBeforeAnswer
        // takes the service lock.
        String result = service.url() + AppHost.get(service.url() + "/signin/submit?account=demo").replaceAll("(?s).*url=([^\"]*)\".*", "$1");
        homeBeforeAnswer(home, () -> shadowOf(webView).getWebViewClient().onPageFinished(webView, result));
        AppHost.waitFor(() -> fragment(activity, "redeemCodeDialog") == null && fragment(activity, "signInDialog") == null && AppHost.contentManager().findItemByID("a2") != null);
    }

    // Home is pressed before the service answers the action, and the screen comes back once it has answered
    void homeBeforeAnswer(ActivityController<?> screen, Runnable action) {
        // The action runs and the screen is paused and stopped while this thread holds the service
        // object's monitor; after release, 300 ms of AppHost idling pass with the screen stopped,
        // then restart and resume bring it back.
        synchronized (service) {
            action.run();
            screen.pause().stop();
        }
        AppHost.idle(300);
        screen.restart().resume();
    }

    @Test
    public void deepLinks() throws Exception {
        Activity link = Robolectric.buildActivity(AuthProtocolHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("fpauth://redeem?code=DISC-0001"))).setup().get();
        // The handler activity finishes at once and passes on an intent, which then starts the
        // home.
        assertTrue(link.isFinishing());
        ActivityController<ContentManagerActivity> home = Robolectric.buildActivity(ContentManagerActivity.class, shadowOf(link).getNextStartedActivity()).setup();
        RedeemCodeDialogFragment redeem = (RedeemCodeDialogFragment) fragment(home.get(), "redeemCodeDialog");
        assertEquals("DISC-0001", ((TextView) redeem.dialogView.findViewById(R.id.code)).getText().toString());
        // The home shows the redeem dialog filled with DISC-0001, and the redeemCode extra must no
        // longer be in its intent.
        assertFalse(home.get().getIntent().hasExtra("redeemCode"));

        link = Robolectric.buildActivity(AuthProtocolHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("fpauth://action?token=WELCOME-2024"))).setup().get();
        // singleTop: the running home gets the intent; signed out, the token waits for the sign-in, asked for on return from Home
        Intent action = shadowOf(link).getNextStartedActivity();
        // newIntent is delivered to the running home between pause and resume, inside
        // homeBeforeAnswer so the screen is stopped while the service answers.
        homeBeforeAnswer(home, () -> home.pause().newIntent(action).resume());
        finishSignInPage(waitFor(home.get(), "signInDialog"), "demo");
        AppHost.waitFor(() -> AppHost.contentManager().findItemByID("a2") != null);
        // Once the token is used, pending_action_token must be empty; an empty default means the
        // key is absent.
        assertEquals("", link.getSharedPreferences("ActionTokens", 0).getString("pending_action_token", ""));
    }

    @Test
    public void update() throws Exception {
        signIn(service, "demo");
        // The title is added from a separate session before the home is built.
        assertEquals(200, post("demo", "/redeem", "{\"code\":\"WELCOME-2024\"}"));
        // this app's version is below the oldest that the service still serves
        Application app = RuntimeEnvironment.getApplication();
        // versionCode is set to 0 in the shadow package manager's record before the home reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        ContentManagerActivity activity = home(new Intent().putExtra("action", "update"));
        AppHost.waitFor(() -> AppHost.contentManager().findItemByID("a2") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.UserActionUpdateRequired), snackbar(activity.pager).getText().toString());
        // Tapping the snackbar action starts a VIEW of the update address, which started returns
        // as its data string.
        clickSnackbar(activity);
        assertEquals("https://example.com/player/update", started(activity));
    }

    @Test
    public void userActions() throws Exception {
        ActivityController<ContentManagerActivity> home = Robolectric.buildActivity(ContentManagerActivity.class).setup();
        ContentManagerActivity activity = home.get();
        AppHost.idle(200);
        // Signed out, ACTION_LOGIN shows no snackbar.
        userAction(UserAction.ActionType.ACTION_LOGIN, "");
        assertNull(snackbar(activity.pager));

        signIn(service, "demo");
        int[] texts = {R.string.UserActionLogin, R.string.UserActionReauth};
        UserAction.ActionType[] actions = {UserAction.ActionType.ACTION_LOGIN, UserAction.ActionType.ACTION_REAUTH};
        // After sign-in, LOGIN and REAUTH each show their own text; the action opens the sign-in
        // dialog, and dismissing that dialog leaves pendingAction at ACTION_NONE.
        for (int i = 0; i < actions.length; i++) {
            userAction(actions[i], "");
            assertEquals(activity.getString(texts[i]), snackbar(activity.pager).getText().toString());
            clickSnackbar(activity);
            ((DialogFragment) waitFor(activity, "signInDialog")).dismiss();
            assertEquals(UserAction.ActionType.ACTION_NONE, activity.controller.pendingAction);
        }

        // another device adds a title; back on the home, the core finds the account's new revision, and a
        // home started anew finds it again while the library has not been loaded
        assertEquals(200, post("demo", "/redeem", "{\"code\":\"WELCOME-2024\"}"));
        // The title is redeemed from a separate session; pause and resume on the same home lead to
        // the UserActionCloudRefresh snackbar.
        home.pause().resume();
        AppHost.idle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.UserActionCloudRefresh), snackbar(activity.pager).getText().toString());
        // The home is destroyed and a new one built; it shows the same snackbar again, and its
        // action loads a2.
        home.pause().stop().destroy();
        activity = home(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.UserActionCloudRefresh), snackbar(activity.pager).getText().toString());
        clickSnackbar(activity);
        AppHost.waitFor(() -> AppHost.contentManager().findItemByID("a2") != null);

        // Signed in and not deauthorized, ACTION_REQUEST_LOGIN shows only the sign-in dialog.
        userAction(UserAction.ActionType.ACTION_REQUEST_LOGIN, "");
        assertNotNull(waitFor(activity, "signInDialog"));
        assertNull(fragment(activity, "deauthDialog"));
    }

}
