/*
 * Keeps the app's content library: it loads the account's items, shops, categories and
 * recommendations from a JSON web service, caches the library in SharedPreferences, and answers
 * list, category and search queries from the in-memory item map. Most public calls queue work on
 * one worker thread, so refreshes, sign-ins and dialog submissions run one at a time, while a
 * cached pool serves fire-and-forget posts and requests made from the main thread. Results reach
 * ContentManagerDelegate objects mostly through notifyDelegates, which posts to the main looper,
 * and deliver then holds each call until the delegate's screen is resumed. The item map, delegate
 * list, shops, dialogs and server categories are guarded by this object's monitor, while flags
 * such as token and status are volatile fields read without it. Sign-in stores a bearer token that
 * requests send while it is set, and signedOut clears it together with every item not marked usb.
 */
package com.jalrador.DLM;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

public class ContentManager {
    public enum Status { STATUS_INACTIVE, STATUS_INITIALIZING, STATUS_ACTIVE, STATUS_UPDATING }

    public enum CloudStatus { CLOUD_UNKNOWN, CLOUD_AVAILABLE, CLOUD_UNAVAILABLE }

    public enum DeviceStatus { DEVICE_UNKNOWN, DEVICE_AUTHORIZED, DEVICE_DEAUTHORIZED, DEVICE_DEVICELIMIT_REACHED }

    public enum ContentTaskResult { TASK_RESULT_SUCCEEDED, TASK_RESULT_FAILED, TASK_RESULT_NEED_ACCOUNT }

    public enum URLType { URL_SIGNIN }

    /**
     * Bit flags for the options argument of getItemList, which tests a flag by masking options
     * with swigValue.
     */
    public enum ItemListOptions {
        LIST_OPTION_ONLY_STREAMING(1);

        private final int value;

        ItemListOptions(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }
    }

    /**
     * getItemList returns LIST_RESULT_ITEMS when it filled the list, and otherwise one of the
     * other values naming why the list stayed empty.
     */
    public enum ItemListResult { LIST_RESULT_ITEMS, LIST_RESULT_EMPTY_CLOUD, LIST_RESULT_EMPTY_SEARCH, LIST_RESULT_FILTER, LIST_RESULT_NO_ACCOUNT, LIST_RESULT_EMPTY }

    public enum QueueStatus { QUEUE_FINISHED, QUEUE_ACTIVE, QUEUE_SUSPENDED, QUEUE_FAILED }

    /**
     * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000, the least gap
     * requestItemForFeedback keeps between two offered items.
     */
    static final long FEEDBACK_INTERVAL = 7L * 24 * 3600 * 1000;

    /**
     * Each constructor replaces this with the newest instance; getAvailableEnvironments reads it
     * without a lock, hence volatile.
     */
    static volatile ContentManager current;

    final Context context;
    final SharedPreferences store;
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One thread runs the queued tasks in submission order, so the refreshes, sign-ins and service
     * switches queued here never overlap each other.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("dlm-worker"));
    /**
     * Grows as needed; it runs await's requests from the main thread and fire-and-forget posts
     * such as activity reports and support requests.
     */
    final ExecutorService background = Executors.newCachedThreadPool(daemon("dlm-background"));
    final List<ContentManagerDelegate> delegates = new ArrayList<>();
    /**
     * Items keyed by id in insertion order, guarded by this object's monitor;
     * requestItemForFeedback walks them in that order.
     */
    final Map<String, ContentItem> items = new LinkedHashMap<>();
    /**
     * Prepared dialogs keyed by their type, kept from prepareDialog until executeDialog gets an
     * answer for them.
     */
    final Map<String, WebDialogFields> dialogs = new LinkedHashMap<>();
    final List<ShopInformation> shops = new ArrayList<>();
    final DownloadQueue downloads = new DownloadQueue(this);
    /**
     * Parsed once from the stored "local" string; an unreadable value yields an empty object
     * instead of an exception.
     */
    final JSONObject local;
    volatile Status status = Status.STATUS_INACTIVE;
    volatile CloudStatus cloudStatus = CloudStatus.CLOUD_UNKNOWN;
    volatile DeviceStatus deviceStatus = DeviceStatus.DEVICE_UNKNOWN;
    volatile String serviceURL;
    volatile String token;
    volatile String accountName = "";
    volatile ShopItems recommended;
    volatile VirtualFileSystem vfs;
    /**
     * The code sign-in polling thread that may keep running; a poll that no longer finds itself
     * here stops, which is how cancelCodeSignin and a newer startCodeSignin end older polls.
     */
    volatile Thread codeSignin;
    volatile String codeSigninCode = "";
    volatile String codeSigninURL = "";
    /**
     * Replaced whole by applyLibrary and setServiceURL under the monitor; categories() builds its
     * tree from it.
     */
    JSONArray serverCategories = new JSONArray();
    String discCategory = "";
    /**
     * -1 means no library has loaded since start or since setServiceURL; cloudStatus compares
     * revisions only once this is 0 or more.
     */
    int revision = -1;

    public ContentManager(Context context) {
        // Prefers the application context, so a passed activity is not kept alive by this
        // long-lived manager.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        store = this.context.getSharedPreferences("DLMCore", Context.MODE_PRIVATE);
        readServiceURL();
        token = store.getString("token", null);
        accountName = store.getString("account", "");
        local = parse(store.getString("local", "{}"));
        // The wifi preference is inverted into the mobile-download switch; with nothing stored,
        // wifi-only is assumed and mobile downloads start disallowed.
        NetworkSettings.defaultSettings().setAllowMobileDownloads(!android.preference.PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("download_restrict_to_wifi", true));
        // A deauthorization recorded by signedOut survives restarts until signedIn removes the
        // flag.
        if (store.getBoolean("deauthorized", false)) {
            deviceStatus = DeviceStatus.DEVICE_DEAUTHORIZED;
        }
        // A random device id is generated on the first start only and reused by every later start
        // through deviceId.
        if (store.getString("deviceId", null) == null) {
            store.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
        }
        current = this;
    }

    /**
     * Reads the URL from the separate FluxContent preferences; an empty value means no service, so
     * serviceURL(path) throws. A non-empty one is also kept as customServiceURL, which
     * getAvailableEnvironments offers as Local.
     */
    void readServiceURL() {
        serviceURL = context.getSharedPreferences("FluxContent", Context.MODE_PRIVATE).getString("ContentServiceURL", "");
        if (!serviceURL.isEmpty()) {
            store.edit().putString("customServiceURL", serviceURL).apply();
        }
    }

    /**
     * These tags are passed to onContentTaskFinished and onContentTaskFailed so delegates can tell
     * which request ended.
     */
    public static String getTASK_ACCOUNT_UPDATE() { return "AccountUpdate"; }
    public static String getTASK_REDEEM_CODE() { return "RedeemCode"; }
    public static String getTASK_PREPARE_DIALOG() { return "PrepareDialog"; }
    public static String getTASK_EXECUTE_DIALOG() { return "ExecuteDialog"; }
    public static String getTASK_CODE_SIGNIN_PREPARE() { return "CodeSigninPrepare"; }
    public static String getTASK_CODE_SIGNIN_RESULT() { return "CodeSigninResult"; }
    public static String getTASK_SUPPORT_REQUEST() { return "SupportRequest"; }
    public static String getTASK_API_REQUEST() { return "ApiRequest"; }

    /**
     * Example: "/mnt/usb/ABC.FLXI" gives "ABC", as the suffix check ignores case and its five
     * characters are cut; any other file name gives an empty id.
     */
    public static String getIdFromFile(String metaFileName) {
        String name = new File(metaFileName).getName();
        return name.toLowerCase(Locale.ROOT).endsWith(".flxi") ? name.substring(0, name.length() - 5) : "";
    }

    /**
     * Production always comes first with an empty URL; Local is added only when some custom URL
     * was stored earlier and an instance exists.
     */
    public static EnvironmentList getAvailableEnvironments() {
        EnvironmentList list = new EnvironmentList();
        list.add("Production", "");
        ContentManager manager = current;
        String custom = manager == null ? "" : manager.store.getString("customServiceURL", "");
        if (!custom.isEmpty()) {
            list.add("Local", custom);
        }
        return list;
    }

    /**
     * Daemon threads do not keep the JVM from exiting; every thread of one pool gets the same
     * name.
     */
    static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /**
     * Never throws on malformed JSON: it yields an empty object, so callers read defaults through
     * the opt methods.
     */
    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Besides listing the delegate, ties its deletion to the lifecycle of the screen it was
     * written in, if any.
     */
    synchronized void addDelegate(ContentManagerDelegate delegate) {
        delegates.add(delegate);
        endWithScreen(delegate, delegate::delete);
    }

    /**
     * The screens that delegates are written in, and the calls each delegate gets once its screen has
     * resumed. A destroyed screen's delegate leaves both.
     */
    static final Map<Object, Lifecycle> screens = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Both maps hold their keys weakly and are wrapped so each single call is synchronized.
     */
    static final Map<Object, List<Runnable>> held = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * A delegate written inside an activity or fragment is deleted when that screen is destroyed,
     * and while the screen is not resumed its calls wait, as a stopped screen may change no fragments.
     */
    static void endWithScreen(Object delegate, Runnable delete) {
        try {
            // this$0 is the field through which an inner or anonymous class reaches its enclosing
            // instance; a delegate class without it throws NoSuchFieldException and is left to its
            // owner.
            java.lang.reflect.Field screen = delegate.getClass().getDeclaredField("this$0");
            screen.setAccessible(true);
            // Only an enclosing LifecycleOwner, such as an androidx activity or fragment, gets
            // tracked; any other outer object is ignored.
            if (screen.get(delegate) instanceof LifecycleOwner) {
                Lifecycle lifecycle = ((LifecycleOwner) screen.get(delegate)).getLifecycle();
                screens.put(delegate, lifecycle);
                lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_RESUME && held.containsKey(delegate)) {
                        // After the resume's dispatch, which may change no fragments; held again if paused by then.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            List<Runnable> calls = held.remove(delegate);
                            // Each held call goes back through whenResumed in its original order,
                            // so if the screen paused again meanwhile they are held again rather
                            // than run.
                            if (calls != null) calls.forEach(call -> whenResumed(delegate, call));
                        });
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        // On destroy the held calls are dropped and the screen forgotten before
                        // delete runs, so none of the waiting calls reach the deleted delegate.
                        held.remove(delegate);
                        screens.remove(delegate);
                        delete.run();
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            // Not written inside a screen: its owner deletes it.
        }
    }

    // Runs a call to the delegate now, or once its screen has resumed, after the calls held before it.
    static void whenResumed(Object delegate, Runnable call) {
        Lifecycle screen = screens.get(delegate);
        // A call is also held while earlier calls still wait, even on a resumed screen, which
        // keeps delivery in order; a delegate outside any screen is called at once.
        if (screen != null && (!screen.getCurrentState().isAtLeast(Lifecycle.State.RESUMED) || held.containsKey(delegate))) {
            held.computeIfAbsent(delegate, d -> new ArrayList<>()).add(call);
        } else {
            call.run();
        }
    }

    synchronized void removeDelegate(ContentManagerDelegate delegate) {
        delegates.remove(delegate);
    }

    void notifyDelegates(Consumer<ContentManagerDelegate> call) {
        // Always posts, even from the main thread, so delegates run after the current main-thread
        // work and never on the worker.
        main.post(() -> deliver(call));
    }

    // Calls the delegates on this thread.
    void deliver(Consumer<ContentManagerDelegate> call) {
        List<ContentManagerDelegate> targets;
        synchronized (this) {
            // Copied under the lock so a delegate may add or remove delegates while it is being
            // called.
            targets = new ArrayList<>(delegates);
        }
        for (ContentManagerDelegate delegate : targets) {
            whenResumed(delegate, () -> {
                // Checked when the call finally runs, not when it was posted, so a delegate that
                // no longer points at this manager by then gets nothing.
                if (delegate.manager == this) {
                    call.accept(delegate);
                }
            });
        }
    }

    void setStatus(Status status) {
        // Stored before the asynchronous notice, so status() may already show a value that
        // delegates have not yet heard.
        this.status = status;
        notifyDelegates(d -> d.onStatusChanged(status));
    }

    void itemChanged(ContentItem item, ContentItemChange.ChangeType type) {
        ContentItemChange change = new ContentItemChange(item, type);
        notifyDelegates(d -> d.onContentItemChanged(change));
    }

    void userAction(UserAction.ActionType type, String message, String url) {
        UserAction action = new UserAction(type, message, url);
        notifyDelegates(d -> d.onUserActionRequired(action));
    }

    void taskFinished(String tag, ContentTaskResult result, String message) {
        notifyDelegates(d -> d.onContentTaskFinished(tag, result, message));
    }

    public void taskFailed(String tag, String message) {
        // Delegates hear onContentTaskFailed and then onContentTaskFinished with the failed
        // result, as posts to the main looper run in order.
        notifyDelegates(d -> d.onContentTaskFailed(tag, ContentTaskResult.TASK_RESULT_FAILED, message));
        taskFinished(tag, ContentTaskResult.TASK_RESULT_FAILED, message);
    }

    void categoriesChanged() {
        notifyDelegates(categoriesReport());
    }

    Consumer<ContentManagerDelegate> categoriesReport() {
        // Builds the tree now, on the calling thread, and reports whether its root has a
        // CATEGORY_CATEGORIES child, which categories() adds only when the service sent
        // categories.
        boolean header = false;
        ContentCategory root = categories();
        for (int i = 0; i < root.size(); i++) {
            header |= root.get(i).type() == ContentCategory.CategoryType.CATEGORY_CATEGORIES;
        }
        final boolean showIncluded = header;
        return d -> d.onCategoriesChanged(showIncluded);
    }

    // Service calls

    static class ServiceException extends IOException {
        /**
         * HTTP status of the failed answer; callers treat 401 as a lost session.
         */
        final int code;

        ServiceException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    String serviceURL(String path) throws IOException {
        if (serviceURL.isEmpty()) {
            throw new IOException("No content service is configured.");
        }
        // A path starting with "http" is used unchanged, so absolute URLs pass through; any other
        // is appended to the base, e.g. "/library".
        return path.startsWith("http") ? path : serviceURL + path;
    }

    byte[] request(String method, String path, JSONObject body) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the same request is rerun on the background pool and this thread
            // blocks for its result, since Android forbids network access on the main thread.
            return await(() -> request(method, path, body));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceURL(path)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("User-Agent", NetworkSettings.defaultSettings().getUserAgent());
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // Codes from 400 up read the error stream, which may be null and then counts as an empty
        // body.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] bytes = in == null ? new byte[0] : readAll(in);
        if (code >= 400) {
            String message = parse(new String(bytes, StandardCharsets.UTF_8)).optString("message", "");
            // The JSON message field is preferred; without one, a 503 for example gives "The
            // content service answered 503.".
            throw new ServiceException(code, message.isEmpty() ? "The content service answered " + code + "." : message);
        }
        return bytes;
    }

    JSONObject call(String method, String path, JSONObject body) throws IOException {
        try {
            // The body must be a JSON object, so an empty success body also becomes an IOException
            // here.
            return new JSONObject(new String(request(method, path, body), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("The content service sent an invalid answer.", e);
        }
    }

    <T> T await(Callable<T> call) throws IOException {
        // Blocks the calling thread until the task ends; the task's own IOException is rethrown as
        // is, and other causes or an interruption are wrapped in an IOException.
        Future<T> future = background.submit(call);
        try {
            return future.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        // The stream passed in is closed whatever happens.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static String message(Exception e) {
        // Falls back to toString, which names the exception class, when the exception has no
        // message.
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    // Lifecycle and status

    public void activate() {
        // A second call only re-announces the current status; the first loads the cached library
        // at once, so lists can show before the network answers, then finishes on the worker.
        if (status != Status.STATUS_INACTIVE) {
            setStatus(status);
            return;
        }
        readServiceURL();
        loadCachedLibrary();
        setStatus(Status.STATUS_INITIALIZING);
        worker.execute(() -> {
            if (token == null) {
                // Without a token delegates are asked to log in; a device deauthorized earlier
                // gets ACTION_REQUEST_LOGIN instead of ACTION_LOGIN.
                userAction(deviceStatus == DeviceStatus.DEVICE_DEAUTHORIZED ? UserAction.ActionType.ACTION_REQUEST_LOGIN : UserAction.ActionType.ACTION_LOGIN, "", "");
            }
            // A nonzero DisableAutoUpdate skips the network load, except while no visible item
            // exists yet.
            if (store.getInt("DisableAutoUpdate", 0) == 0 || empty()) {
                refresh(false);
            }
            setStatus(Status.STATUS_ACTIVE);
        });
    }

    public Status status() {
        return status;
    }

    public synchronized boolean empty() {
        // Hidden items do not count, so a map holding only hidden items is empty too.
        for (ContentItem item : items.values()) {
            if (!item.hidden()) {
                return false;
            }
        }
        return true;
    }

    public CloudStatus cloudStatus() {
        // Returns the status known now and starts a check on the worker; its result reaches
        // delegates through onCloudStatusChanged only if it differs.
        worker.execute(() -> {
            try {
                if (token != null) {
                    // Only the library's load moves the revision, so a missed notice is raised again.
                    JSONObject account = call("GET", "/account", null);
                    applyAccount(account);
                    // Example: stored revision 12 against an account answer of 13 raises
                    // ACTION_CLOUD_REFRESH; a missing revision field reads as equal and raises
                    // nothing.
                    if (revision >= 0 && account.optInt("revision", revision) != revision) {
                        userAction(UserAction.ActionType.ACTION_CLOUD_REFRESH, "", "");
                    }
                } else {
                    call("GET", "/shops", null);
                }
                setCloudStatus(CloudStatus.CLOUD_AVAILABLE);
            } catch (ServiceException e) {
                // Any HTTP error still proves the service reachable, so it counts as available; a
                // 401 also signs out.
                if (e.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    signedOut(UserAction.ActionType.ACTION_REAUTH);
                }
                setCloudStatus(CloudStatus.CLOUD_AVAILABLE);
            } catch (IOException e) {
                setCloudStatus(CloudStatus.CLOUD_UNAVAILABLE);
            }
        });
        return cloudStatus;
    }

    void setCloudStatus(CloudStatus status) {
        if (cloudStatus != status) {
            cloudStatus = status;
            notifyDelegates(d -> d.onCloudStatusChanged(status));
        }
    }

    public DeviceStatus deviceStatus() {
        return deviceStatus;
    }

    public void reportUserActivity() {
        // The activity time is stored even when signed out; only with a token is it also posted,
        // and failures of that post are ignored.
        store.edit().putLong("lastActivity", System.currentTimeMillis()).apply();
        if (token != null) {
            background.execute(() -> {
                try {
                    call("POST", "/activity", new JSONObject().put("device", deviceId()));
                } catch (IOException | JSONException ignored) {
                }
            });
        }
    }

    public void update() {
        update(false);
    }

    public void update(boolean all) {
        worker.execute(() -> {
            // UPDATING is announced when the task runs on the worker, so it follows any task
            // queued before it.
            setStatus(Status.STATUS_UPDATING);
            refresh(all);
            setStatus(Status.STATUS_ACTIVE);
        });
    }

    // Runs on the worker: fetches the account's library, the shops and the recommendations.
    void refresh(boolean all) {
        try {
            // A full update drops the stored library and the web cache first, so the stored copy
            // is gone even if the load then fails.
            if (all) {
                store.edit().remove("library").apply();
                webCache().reset();
            }
            // Signed out, only the shops are loaded.
            if (token != null) {
                JSONObject library = call("GET", "/library", null);
                applyAccount(library.getJSONObject("account"));
                applyLibrary(library);
                // Taken after applyLibrary succeeded, so the revision moves only with an applied
                // library; a missing field keeps the old value.
                revision = library.getJSONObject("account").optInt("revision", revision);
                // Kept for loadCachedLibrary at the next activate.
                store.edit().putString("library", library.toString()).apply();
            }
            loadShops();
            setCloudStatus(CloudStatus.CLOUD_AVAILABLE);
        } catch (ServiceException e) {
            if (e.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                signedOut(UserAction.ActionType.ACTION_REAUTH);
            }
        } catch (IOException | JSONException e) {
            // A network failure or a malformed answer marks the cloud unavailable; items already
            // loaded stay in the map.
            setCloudStatus(CloudStatus.CLOUD_UNAVAILABLE);
        }
    }

    void applyAccount(JSONObject account) {
        // A missing name keeps the current one; any deviceStatus other than "limit" or
        // "deauthorized", absent included, means authorized.
        accountName = account.optString("name", accountName);
        String device = account.optString("deviceStatus");
        DeviceStatus previous = deviceStatus;
        deviceStatus = device.equals("limit") ? DeviceStatus.DEVICE_DEVICELIMIT_REACHED : device.equals("deauthorized") ? DeviceStatus.DEVICE_DEAUTHORIZED : DeviceStatus.DEVICE_AUTHORIZED;
        store.edit().putString("account", accountName).apply();
        // Only the change into deauthorized signs out, so repeated answers do not repeat the
        // sign-out.
        if (deviceStatus == DeviceStatus.DEVICE_DEAUTHORIZED && previous != deviceStatus) {
            signedOut(UserAction.ActionType.ACTION_REQUEST_LOGIN);
        }
    }

    void loadCachedLibrary() {
        String cached = store.getString("library", null);
        // A cached copy that does not parse is ignored, leaving the items as they were.
        if (cached != null) {
            try {
                applyLibrary(new JSONObject(cached));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Diffs the service's items against the map by id: unknown ids are added, an item whose JSON
     * text differs gets the new info in place, and ids no longer sent are removed unless marked
     * usb.
     */
    void applyLibrary(JSONObject library) throws JSONException {
        JSONArray list = library.getJSONArray("items");
        List<ContentItem> added = new ArrayList<>();
        List<ContentItem> updated = new ArrayList<>();
        List<ContentItem> removed = new ArrayList<>();
        synchronized (this) {
            // Every id seen is removed from this copy, so what remains afterwards is what the
            // service no longer sends.
            Map<String, ContentItem> old = new LinkedHashMap<>(items);
            for (int i = 0; i < list.length(); i++) {
                JSONObject info = list.getJSONObject(i);
                ContentItem item = old.remove(info.getString("id"));
                if (item == null) {
                    item = new ContentItem(this, info);
                    items.put(item.id, item);
                    added.add(item);
                } else if (!item.info.toString().equals(info.toString())) {
                    item.info = info;
                    updated.add(item);
                }
            }
            for (ContentItem item : old.values()) {
                if (!item.info.optBoolean("usb")) {
                    items.remove(item.id);
                    removed.add(item);
                }
            }
            serverCategories = library.getJSONArray("categories");
        }
        // Notices go out after the lock is left: removals first, then additions, then updates.
        for (ContentItem item : removed) {
            itemChanged(item, ContentItemChange.ChangeType.TYPE_REMOVE);
        }
        for (ContentItem item : added) {
            itemChanged(item, ContentItemChange.ChangeType.TYPE_ADD);
        }
        for (ContentItem item : updated) {
            itemChanged(item, ContentItemChange.ChangeType.TYPE_UPDATE);
        }
        // Categories are re-reported only when items were added or removed.
        if (!added.isEmpty() || !removed.isEmpty()) {
            categoriesChanged();
        }
    }

    void loadShops() throws IOException, JSONException {
        JSONObject answer = call("GET", "/shops", null);
        JSONArray list = answer.getJSONArray("shops");
        // The service names the oldest app version it still serves and where a newer one is.
        if (answer.optInt("minimumVersion") > appVersion()) {
            // appVersion is 0 when the package is not found, so any positive minimum then asks for
            // an update.
            userAction(UserAction.ActionType.ACTION_UPDATE_REQUIRED, "", answer.optString("updateURL"));
        }
        List<ShopInformation> loaded = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject shop = list.getJSONObject(i);
            // Icons are fetched on this thread through the web cache; a shop without one gets an
            // empty byte array.
            byte[] icon = shop.optString("icon").isEmpty() ? new byte[0] : webCache().fetch(shop.getString("icon"));
            loaded.add(new ShopInformation(shop.getInt("id"), shop.getString("title"), shop.optString("description"), new UnsignedCharVector(icon)));
        }
        synchronized (this) {
            // The list is replaced in one locked step, so readers never see a half-filled list.
            shops.clear();
            shops.addAll(loaded);
        }
        // Recommendations come from the first shop's items with setRange(0, 9) and are kept only
        // if they have categories; while turned off, the earlier value stays as it was.
        if (!loaded.isEmpty() && store.getBoolean("recommendations", true)) {
            ShopItems items = new ShopItems(new ShopItemVendorWeb(), this, loaded.get(0).id(), 0, "");
            items.setRange(0, 9);
            items.load();
            recommended = items.categories().isEmpty() ? null : items;
        }
    }

    void signedOut(UserAction.ActionType action) {
        token = null;
        accountName = "";
        // The deauthorized flag is written from the current device status, so a restart restores
        // DEVICE_DEAUTHORIZED.
        store.edit().remove("token").remove("account").remove("library").putBoolean("deauthorized", deviceStatus == DeviceStatus.DEVICE_DEAUTHORIZED).apply();
        synchronized (this) {
            // USB items survive a sign-out; the others leave without single notices, and TYPE_ALL
            // tells delegates to reload everything.
            items.values().removeIf(item -> !item.info.optBoolean("usb"));
        }
        itemChanged(null, ContentItemChange.ChangeType.TYPE_ALL);
        // Re-sends the unchanged status so delegates get onStatusChanged after the sign-out.
        setStatus(status);
        // A deauthorized device drops its streaming downloads, which the home does on ACTION_LOGIN.
        if (deviceStatus == DeviceStatus.DEVICE_DEAUTHORIZED) {
            userAction(UserAction.ActionType.ACTION_LOGIN, "", "");
        }
        // ACTION_NONE asks for nothing beyond the above; setServiceURL and a deauthorizing dialog
        // pass it.
        if (action != UserAction.ActionType.ACTION_NONE) {
            userAction(action, "", "");
        }
    }

    String deviceId() {
        // The constructor stores an id on first start, so the empty default is not returned after
        // construction.
        return store.getString("deviceId", "");
    }

    int appVersion() {
        try {
            // The integer versionCode of this package; 0 when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // Categories and lists

    public synchronized ContentCategory categories() {
        // Built fresh on each call from serverCategories and discCategory, so each caller gets its
        // own tree.
        ContentCategory root = new ContentCategory(ContentCategory.CategoryType.CATEGORY_CATEGORIES, "/", "");
        if (serverCategories.length() > 0) {
            ContentCategory header = new ContentCategory(ContentCategory.CategoryType.CATEGORY_CATEGORIES, "/categories", "Categories");
            Map<String, ContentCategory> nodes = new LinkedHashMap<>();
            for (int i = 0; i < serverCategories.length(); i++) {
                JSONObject c = serverCategories.optJSONObject(i);
                // Type "shop" maps to CATEGORY_SHOP and any other type to CATEGORY_ITEMS; a
                // repeated path keeps the later entry at the first entry's place.
                nodes.put(c.optString("path"), new ContentCategory(c.optString("type").equals("shop") ? ContentCategory.CategoryType.CATEGORY_SHOP : ContentCategory.CategoryType.CATEGORY_ITEMS, c.optString("path"), c.optString("title")));
            }
            for (ContentCategory category : nodes.values()) {
                // Each category goes under its longest parent path among the service's categories, in any order.
                String parent = category.path;
                ContentCategory node = null;
                // Example: "/a/b/c" tries "/a/b" and then "/a"; the loop stops before an empty
                // prefix, so a top-level path like "/a" goes under the header.
                while (node == null && parent.lastIndexOf('/') > 0) {
                    parent = parent.substring(0, parent.lastIndexOf('/'));
                    node = nodes.get(parent);
                }
                (node == null ? header : node).children.add(category);
            }
            root.children.add(header);
        }
        // Recent, Titles and Artists always follow the service's categories; the disc entry
        // appears only while discCategory is set.
        root.children.add(new ContentCategory(ContentCategory.CategoryType.CATEGORY_ITEMS, "/recent", "Recent"));
        root.children.add(new ContentCategory(ContentCategory.CategoryType.CATEGORY_ITEMS, "/titles", "Titles"));
        root.children.add(new ContentCategory(ContentCategory.CategoryType.CATEGORY_ITEMS, "/artists", "Artists"));
        if (!discCategory.isEmpty()) {
            root.children.add(new ContentCategory(ContentCategory.CategoryType.CATEGORY_ITEMS, "/disc", discCategory));
        }
        return root;
    }

    public synchronized ItemListResult getItemList(String search, String categoryPath, int options, SectionedContentItemList list) {
        // The caller's list is cleared first, so on every empty result it is left empty.
        list.entries.clear();
        List<ContentItem> all = new ArrayList<>();
        for (ContentItem item : items.values()) {
            if (!item.hidden()) {
                all.add(item);
            }
        }
        // With no visible item at all, the answer depends only on whether a token exists.
        if (all.isEmpty()) {
            return token == null ? ItemListResult.LIST_RESULT_NO_ACCOUNT : ItemListResult.LIST_RESULT_EMPTY_CLOUD;
        }
        List<ContentItem> inCategory = new ArrayList<>();
        for (ContentItem item : all) {
            if (item.inCategory(categoryPath)) {
                inCategory.add(item);
            }
        }
        String query = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<ContentItem> found = new ArrayList<>();
        for (ContentItem item : inCategory) {
            boolean streamable = item.info.optBoolean("streaming");
            // While the cloud is unavailable, items stored only in the cloud are left out.
            boolean available = cloudStatus != CloudStatus.CLOUD_UNAVAILABLE || item.storageStatus() != ContentItem.StorageStatus.STORAGE_CLOUD;
            // The streaming-only flag is tested by mask; with it clear, every item passes that
            // part.
            if (item.matches(query) && available && ((options & ItemListOptions.LIST_OPTION_ONLY_STREAMING.swigValue()) == 0 || streamable)) {
                found.add(item);
            }
        }
        if (found.isEmpty()) {
            // A non-empty search gives EMPTY_SEARCH; otherwise, if the category had items and the
            // cloud is unavailable, FILTER; otherwise EMPTY.
            return !query.isEmpty() ? ItemListResult.LIST_RESULT_EMPTY_SEARCH : !inCategory.isEmpty() && cloudStatus == CloudStatus.CLOUD_UNAVAILABLE ? ItemListResult.LIST_RESULT_FILTER : ItemListResult.LIST_RESULT_EMPTY;
        }
        // Recent keeps the 20 newest by the added field, newest first; other paths sort by title,
        // ignoring case.
        if (categoryPath.equals("/recent")) {
            found.sort((a, b) -> Integer.compare(b.info.optInt("added"), a.info.optInt("added")));
            found = found.subList(0, Math.min(found.size(), 20));
        } else {
            found.sort((a, b) -> a.title().compareToIgnoreCase(b.title()));
        }
        String section = null;
        for (ContentItem item : sortedForSections(categoryPath, found, list.sectionType)) {
            String title = item.sectionTitle(categoryPath);
            // In expanded mode a header entry with a null item opens each new section title;
            // otherwise entries only carry their title.
            if (list.sectionType == SectionedContentItemList.SectionType.SECTION_EXPANDED && !title.equals(section)) {
                section = title;
                list.entries.add(new ManagedSectionedContentItemListEntry(title, null));
            }
            list.entries.add(new ManagedSectionedContentItemListEntry(title, item));
        }
        return ItemListResult.LIST_RESULT_ITEMS;
    }

    /**
     * In expanded mode items are grouped by section title while keeping their order inside each
     * group, since List.sort is stable. Titles sort ignoring case with the unknown group last, but
     * on Recent they keep first-seen order so the newest items stay first.
     */
    static List<ContentItem> sortedForSections(String path, List<ContentItem> found, SectionedContentItemList.SectionType type) {
        List<ContentItem> sorted = new ArrayList<>(found);
        if (type == SectionedContentItemList.SectionType.SECTION_EXPANDED) {
            List<String> order = new ArrayList<>();
            for (ContentItem item : found) {
                if (!order.contains(item.sectionTitle(path))) {
                    order.add(item.sectionTitle(path));
                }
            }
            if (!path.equals("/recent")) {
                Collections.sort(order, (a, b) -> a.equals(GroupedContentItemList.getGROUP_UNKNOWN()) ? 1 : b.equals(GroupedContentItemList.getGROUP_UNKNOWN()) ? -1 : a.compareToIgnoreCase(b));
            }
            sorted.sort((a, b) -> Integer.compare(order.indexOf(a.sectionTitle(path)), order.indexOf(b.sectionTitle(path))));
        }
        return sorted;
    }

    public synchronized ContentItem findItemByID(String contentID) {
        // A null id yields null without touching the map.
        return contentID == null ? null : items.get(contentID);
    }

    public synchronized ContentItem requestItemForFeedback() {
        long now = System.currentTimeMillis();
        // At most one item per interval; the first call ever passes, as lastFeedback defaults to
        // 0.
        if (now - store.getLong("lastFeedback", 0) < FEEDBACK_INTERVAL) {
            return null;
        }
        for (ContentItem item : items.values()) {
            JSONObject state = item.state();
            // An item qualifies if visible, not ignored, never offered, unrated and with a
            // non-empty resume bookmark; the first in insertion order is marked offered, so it is
            // not returned again.
            if (!item.hidden() && !state.optBoolean("feedbackIgnore") && !state.optBoolean("feedbackOffered") && state.optDouble("rating", 0) == 0 && !item.getResumeBookmark().empty()) {
                item.setState("feedbackOffered", true);
                store.edit().putLong("lastFeedback", now).apply();
                return item;
            }
        }
        return null;
    }

    public ShopItems getRecommendedItems() {
        // While turned off, null is returned even if recommendations were loaded.
        return store.getBoolean("recommendations", true) ? recommended : null;
    }

    public void setRecommendationsEnabled(boolean enabled) {
        store.edit().putBoolean("recommendations", enabled).apply();
        // Turning on with nothing loaded schedules a refresh; turning off keeps what was loaded.
        if (enabled && recommended == null) {
            worker.execute(() -> refresh(false));
        }
    }

    // Account, sign-in, device

    public boolean hasUserCredentials() {
        return token != null;
    }

    public String getDisplayUserCredentials() {
        // The account name is shown only while a token exists.
        return token == null ? "" : accountName;
    }

    public String getURL(URLType type) {
        // The type is not consulted; without a service the page is about:blank.
        return serviceURL.isEmpty() ? "about:blank" : serviceURL + "/signin?device=" + deviceId();
    }

    public void authenticateFromURL(String url) {
        // Only URLs under the service's signin paths matter: a register URL asks for sign-up, and
        // a result URL with a non-empty token signs in on the worker.
        if (!serviceURL.isEmpty() && url.startsWith(serviceURL + "/signin/register")) {
            userAction(UserAction.ActionType.ACTION_REQUEST_SIGNUP, "", url);
        }
        if (serviceURL.isEmpty() || !url.startsWith(serviceURL + "/signin/result")) {
            return;
        }
        String newToken = Uri.parse(url).getQueryParameter("token");
        if (newToken != null && !newToken.isEmpty()) {
            worker.execute(() -> signedIn(newToken, getTASK_ACCOUNT_UPDATE()));
        }
    }

    // Runs on the worker: stores the session, registers this device and loads the account's library.
    void signedIn(String newToken, String tag) {
        token = newToken;
        store.edit().putString("token", newToken).remove("deauthorized").apply();
        // Unknown until the next account answer in refresh sets it.
        deviceStatus = DeviceStatus.DEVICE_UNKNOWN;
        try {
            // Registers this device with its model and stored push token before the library loads.
            call("POST", "/device", new JSONObject().put("device", deviceId()).put("model", android.os.Build.MODEL).put("pushToken", store.getString("pushToken", "")));
            setStatus(Status.STATUS_UPDATING);
            refresh(false);
            // refresh absorbs its own failures, so success is still reported here, with the
            // account name as the message.
            taskFinished(tag, ContentTaskResult.TASK_RESULT_SUCCEEDED, accountName);
            userAction(UserAction.ActionType.ACTION_REGISTER_DEVICE, "", "");
            // A redeem code kept while signed out is retried now that an account exists.
            if (store.contains("actionToken")) {
                activateActionToken(store.getString("actionToken", ""));
            }
        } catch (IOException | JSONException e) {
            taskFailed(tag, message(e));
        }
        // Reached on success and on failure alike, so status does not stay UPDATING.
        setStatus(Status.STATUS_ACTIVE);
    }

    public void startCodeSignin() {
        // Any earlier poll is stopped first, so only one thread polls.
        cancelCodeSignin();
        Thread thread = new Thread(() -> {
            try {
                JSONObject start = call("POST", "/codesignin", new JSONObject().put("device", deviceId()));
                codeSigninCode = start.getString("code");
                codeSigninURL = start.getString("url");
                taskFinished(getTASK_CODE_SIGNIN_PREPARE(), ContentTaskResult.TASK_RESULT_SUCCEEDED, codeSigninCode);
                // Polls once a second while this thread is still the current one; a cancel ends
                // the loop at the next check or by interrupting the sleep.
                while (codeSignin == Thread.currentThread()) {
                    JSONObject result = call("GET", "/codesignin/result?code=" + codeSigninCode, null);
                    if (result.optString("status").equals("ok")) {
                        // Cleared before the handoff, so a later cancel does not interrupt a
                        // finished poll; the token is applied on the worker.
                        codeSignin = null;
                        worker.execute(() -> signedIn(result.optString("token"), getTASK_CODE_SIGNIN_RESULT()));
                        return;
                    }
                    Thread.sleep(1000);
                }
            } catch (IOException | JSONException e) {
                // Failures of a poll that was cancelled or replaced are not reported.
                if (codeSignin == Thread.currentThread()) {
                    taskFailed(getTASK_CODE_SIGNIN_PREPARE(), message(e));
                }
            } catch (InterruptedException ignored) {
            }
        }, "dlm-code-signin");
        thread.setDaemon(true);
        // Set before start, as the loop runs only while codeSignin names this thread.
        codeSignin = thread;
        thread.start();
    }

    public void cancelCodeSignin() {
        Thread thread = codeSignin;
        codeSignin = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public String getCodeSigninCode() {
        return codeSigninCode;
    }

    public String getCodeSigninURL() {
        return codeSigninURL;
    }

    public void registerDeviceAsync(String deviceModel, String pushToken) {
        // The push token is stored even when signed out, so signedIn can send it later; after
        // registering, the account is reread to pick up the device status.
        store.edit().putString("pushToken", pushToken == null ? "" : pushToken).apply();
        if (token == null) {
            return;
        }
        worker.execute(() -> {
            try {
                call("POST", "/device", new JSONObject().put("device", deviceId()).put("model", deviceModel).put("pushToken", pushToken));
                applyAccount(call("GET", "/account", null));
            } catch (IOException | JSONException ignored) {
            }
        });
    }

    // The token is kept until the service has answered it for an account; signedIn activates it again.
    public void activateActionToken(String actionToken) {
        store.edit().putString("actionToken", actionToken).apply();
        worker.execute(() -> {
            try {
                JSONObject result = call("POST", "/redeem", new JSONObject().put("code", actionToken));
                // need_account keeps the stored token and asks for a login; any other answer drops
                // it, and only ok reloads the library. Network failures keep it too.
                if (result.optString("result").equals("need_account")) {
                    userAction(UserAction.ActionType.ACTION_REQUEST_LOGIN, result.optString("message"), "");
                    return;
                }
                store.edit().remove("actionToken").apply();
                if (result.optString("result").equals("ok")) {
                    refresh(false);
                }
            } catch (IOException | JSONException ignored) {
            }
        });
    }

    public void redeemCode(String code) {
        worker.execute(() -> {
            String tag = getTASK_REDEEM_CODE();
            try {
                JSONObject result = call("POST", "/redeem", new JSONObject().put("code", code));
                // ok reloads the library and succeeds, need_account finishes with
                // TASK_RESULT_NEED_ACCOUNT, and any other result fails with the service's message.
                switch (result.optString("result")) {
                    case "ok":
                        refresh(false);
                        taskFinished(tag, ContentTaskResult.TASK_RESULT_SUCCEEDED, result.optString("message"));
                        break;
                    case "need_account":
                        taskFinished(tag, ContentTaskResult.TASK_RESULT_NEED_ACCOUNT, result.optString("message"));
                        break;
                    default:
                        taskFailed(tag, result.optString("message"));
                }
            } catch (IOException | JSONException e) {
                taskFailed(tag, message(e));
            }
        });
    }

    public void setServiceURL(String url) {
        worker.execute(() -> {
            // Switching services resets all learned from the old one, statuses, revision, session,
            // non-USB items, shops and categories, then loads from the new one; null means no
            // service.
            serviceURL = url == null ? "" : url;
            if (!serviceURL.isEmpty()) {
                store.edit().putString("customServiceURL", serviceURL).apply();
            }
            cloudStatus = CloudStatus.CLOUD_UNKNOWN;
            deviceStatus = DeviceStatus.DEVICE_UNKNOWN;
            revision = -1;
            signedOut(UserAction.ActionType.ACTION_NONE);
            synchronized (this) {
                shops.clear();
                serverCategories = new JSONArray();
            }
            recommended = null;
            categoriesChanged();
            refresh(false);
        });
    }

    public String getDisplayEnvironment() {
        EnvironmentList environments = getAvailableEnvironments();
        // Index 0 is Production with an empty URL and is skipped, so an unmatched or empty URL
        // gives an empty name.
        for (int i = 1; i < environments.size(); i++) {
            if (environments.get(i).getSecond().equals(serviceURL)) {
                return environments.get(i).getFirst();
            }
        }
        return "";
    }

    // Server-built web dialogs

    public void prepareDialog(String dialogType) {
        worker.execute(() -> {
            try {
                JSONObject dialog = call("GET", "/dialog/" + Uri.encode(dialogType), null);
                WebDialogFields fields = new WebDialogFields(dialog.getString("id"));
                fields.title = dialog.optString("title");
                fields.buttonText = dialog.optString("button");
                JSONArray list = dialog.getJSONArray("fields");
                for (int i = 0; i < list.length(); i++) {
                    fields.add(WebDialogField.fromJSON(list.getJSONObject(i)));
                }
                synchronized (this) {
                    // Stored under the dialog's type, which is also the task message, so delegates
                    // can then fetch the fields through getDialogFields.
                    dialogs.put(fields.type(), fields);
                }
                taskFinished(getTASK_PREPARE_DIALOG(), ContentTaskResult.TASK_RESULT_SUCCEEDED, fields.type());
            } catch (IOException | JSONException e) {
                taskFailed(getTASK_PREPARE_DIALOG(), message(e));
            }
        });
    }

    public synchronized WebDialogFields getDialogFields(String dialogId) {
        WebDialogFields fields = dialogs.get(dialogId);
        // An unknown id yields a new empty dialog rather than null.
        return fields == null ? new WebDialogFields(dialogId) : fields;
    }

    public void executeDialog(WebDialogFields fields) {
        worker.execute(() -> {
            String tag = getTASK_EXECUTE_DIALOG();
            try {
                JSONObject values = new JSONObject();
                for (int i = 0; i < fields.size(); i++) {
                    // Values are sent keyed by field id.
                    values.put(fields.get(i).id, fields.get(i).getValue());
                }
                JSONObject result = call("POST", "/dialog/" + Uri.encode(fields.type()) + "/submit", new JSONObject().put("fields", values));
                synchronized (this) {
                    // The prepared dialog is dropped once the service answered, whether ok or not.
                    dialogs.remove(fields.type());
                }
                if (!result.optString("result").equals("ok")) {
                    taskFailed(tag, result.optString("message"));
                    return;
                }
                // A returned token signs in, which reports its own account update; a deauthorized
                // answer signs out with no further action.
                if (result.has("token")) {
                    signedIn(result.getString("token"), getTASK_ACCOUNT_UPDATE());
                } else if (result.optBoolean("deauthorized")) {
                    deviceStatus = DeviceStatus.DEVICE_DEAUTHORIZED;
                    signedOut(UserAction.ActionType.ACTION_NONE);
                }
                taskFinished(tag, ContentTaskResult.TASK_RESULT_SUCCEEDED, result.optString("message"));
                // A device or title freed on the account: what waits for the account's update (a sign-in
                // at the device limit) gets it.
                if (token != null && !result.has("token")) {
                    refresh(false);
                    taskFinished(getTASK_ACCOUNT_UPDATE(), ContentTaskResult.TASK_RESULT_SUCCEEDED, accountName);
                }
            } catch (IOException | JSONException e) {
                taskFailed(tag, message(e));
            }
        });
    }

    // Download queue

    public QueueStatus queueStatus() {
        return downloads.status();
    }

    public boolean queueSuspended() {
        // Suspended counts only while downloads are pending.
        return downloads.suspended && downloads.pending() > 0;
    }

    public String queueStatusDescriptionText() {
        return downloads.description();
    }

    public String queueStatusDetailText() {
        return downloads.detail();
    }

    public boolean queueCanBeToggled() {
        return downloads.pending() > 0;
    }

    public String queueToggleText() {
        // Label for the action toggleDownloadQueue would take.
        return downloads.suspended ? "Resume" : "Suspend";
    }

    public void toggleDownloadQueue() {
        if (downloads.suspended) {
            resumeDownloadQueue();
        } else {
            suspendDownloadQueue();
        }
    }

    public void suspendDownloadQueue() {
        downloads.suspend(true);
    }

    public void resumeDownloadQueue() {
        downloads.suspend(false);
    }

    public void cancelDownloadQueue() {
        downloads.cancel();
    }

    // USB media

    public void registerVirtualFileSystem(VirtualFileSystem vfs) {
        this.vfs = vfs;
    }

    public ContentItem requestItemForFileName(String metaFile) {
        FluxMetaFile meta = FluxMetaFile.read(new File(metaFile));
        // The meta file's content id is preferred; without one the id comes from the file name as
        // in getIdFromFile and may be empty.
        String id = meta.contentID.isEmpty() ? getIdFromFile(metaFile) : meta.contentID;
        boolean onMedium = false;
        VirtualFileSystem fileSystem = vfs;
        // The medium counts as present only if a registered file system can open the referenced
        // file; that stream is closed at once.
        SWIGTYPE_p_std__istream stream = fileSystem == null || meta.file.isEmpty() ? null : fileSystem.createReadStream(fileSystem.getRootPath() + "/" + meta.file);
        if (stream != null) {
            onMedium = true;
            stream.close();
        }
        ContentItem item;
        boolean added = false;
        synchronized (this) {
            item = items.get(id);
            if (item == null) {
                JSONObject info = new JSONObject();
                try {
                    // USB items are built locally: marked usb so library loads and sign-outs keep
                    // them, placed in /disc, and locked when the meta action is digitalcopy, case
                    // ignored.
                    info.put("id", id).put("title", meta.title.isEmpty() ? id : meta.title).put("type", meta.type).put("usb", true)
                            .put("locked", meta.action.equalsIgnoreCase("digitalcopy")).put("onMedium", onMedium).put("categories", new JSONArray().put("/disc"));
                } catch (JSONException ignored) {
                }
                item = new ContentItem(this, info);
                items.put(id, item);
                added = true;
            }
            // The first USB item also switches on the disc category as "USB", so categories are
            // re-reported even for an item that existed.
            if (discCategory.isEmpty()) {
                discCategory = "USB";
                added = true;
            }
        }
        // Notices go out after the lock is left.
        if (added) {
            itemChanged(item, ContentItemChange.ChangeType.TYPE_ADD);
            categoriesChanged();
        }
        return item;
    }

    public void activateDiscCategory(String name) {
        List<ContentItem> removed = new ArrayList<>();
        synchronized (this) {
            discCategory = name;
            // An empty name ends USB mode: the file system is dropped and every usb item removed;
            // a non-empty name only renames the category.
            if (name.isEmpty()) {
                vfs = null;
                for (ContentItem item : new ArrayList<>(items.values())) {
                    if (item.info.optBoolean("usb")) {
                        items.remove(item.id);
                        removed.add(item);
                    }
                }
            }
        }
        for (ContentItem item : removed) {
            itemChanged(item, ContentItemChange.ChangeType.TYPE_REMOVE);
        }
        // Reported during the call, on the caller's thread, which still holds its USB state.
        deliver(categoriesReport());
    }

    // Item web page

    public String getScriptItemUpdate(ContentItem item) {
        // A null item sends an empty object; the page's onItemUpdate runs only if the page defined
        // it.
        JSONObject json = item == null ? new JSONObject() : item.toPageJSON();
        return "window.fpItem = " + json + "; if (typeof window.onItemUpdate === 'function') { window.onItemUpdate(window.fpItem); }";
    }

    public String getScriptUserScript() {
        return "window.fpConfig = " + AppConfig.instance().toJSON();
    }

    public void apiRequest(String request) {
        worker.execute(() -> {
            // Answers a page request with its id echoed; only getItem is known and others get an
            // error. The reply is a script sent as the message of a successful ApiRequest task,
            // even when building it threw.
            JSONObject in = parse(request);
            JSONObject response = new JSONObject();
            try {
                response.put("id", in.opt("id"));
                JSONObject params = in.optJSONObject("params") == null ? new JSONObject() : in.optJSONObject("params");
                ContentItem item = findItemByID(params.optString("contentID"));
                switch (in.optString("method")) {
                    case "getItem":
                        response.put("result", item == null ? JSONObject.NULL : item.toPageJSON());
                        break;
                    default:
                        response.put("error", "Unknown method");
                }
            } catch (JSONException ignored) {
            }
            taskFinished(getTASK_API_REQUEST(), ContentTaskResult.TASK_RESULT_SUCCEEDED,
                    "if (typeof window.onNativeResponse === 'function') { window.onNativeResponse(" + response + "); }");
        });
    }

    // Settings, storage, misc

    public Preferences preferences() {
        return new Preferences(store);
    }

    public WebCache webCache() {
        // A new WebCache object on each call.
        return new WebCache(this);
    }

    public String getContentPath() {
        // Defaults to a content folder in the app's files directory.
        return store.getString("contentPath", new File(context.getFilesDir(), "content").getAbsolutePath());
    }

    public void setContentPath(String path) {
        store.edit().putString("contentPath", path).apply();
        // All items are reported as changed with TYPE_ALL after the path moves.
        itemChanged(null, ContentItemChange.ChangeType.TYPE_ALL);
    }

    public int getThumbSize() {
        // 160 density-independent pixels in physical pixels, e.g. 320 at density 2.0.
        return Math.round(160 * context.getResources().getDisplayMetrics().density);
    }

    public void sendSupportRequest(String email, String subject, String text, SupportReportCreator report) {
        background.execute(() -> {
            String tag = getTASK_SUPPORT_REQUEST();
            try {
                JSONObject request = new JSONObject().put("email", email).put("subject", subject).put("text", text).put("device", deviceId()).put("model", android.os.Build.MODEL);
                if (report != null) {
                    // The report, if given, is zipped by its creator and sent as unwrapped Base64
                    // inside the JSON.
                    request.put("report", android.util.Base64.encodeToString(report.writeZip(), android.util.Base64.NO_WRAP));
                }
                taskFinished(tag, ContentTaskResult.TASK_RESULT_SUCCEEDED, call("POST", "/support", request).optString("message"));
            } catch (IOException | JSONException e) {
                taskFailed(tag, message(e));
            }
        });
    }

    // Runs on a background thread: writes the content file of an item into the content path.
    void downloadFile(String url, File target, Download download) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceURL(url)).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("User-Agent", NetworkSettings.defaultSettings().getUserAgent());
        // Only 200 counts; any other code raises a ServiceException carrying it.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new ServiceException(connection.getResponseCode(), "The content file is not available (" + connection.getResponseCode() + ").");
        }
        // An unknown length (-1) becomes 0.
        download.total = Math.max(connection.getContentLengthLong(), 0);
        // Bytes go to the target name plus ".part" and take the final name only when complete, so
        // a partial file never has it.
        File part = new File(target.getPath() + ".part");
        target.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                // stopped is checked per chunk, so a stop takes effect at the next read of up to
                // 16 KB and deletes the part file.
                if (download.stopped) {
                    throw new IOException("stopped");
                }
                out.write(buffer, 0, n);
                download.bytes += n;
                download.status = Download.Status.DOWNLOAD_ACTIVE;
                // A progress notice is posted for every chunk written.
                itemChanged(download.item, ContentItemChange.ChangeType.TYPE_DOWNLOAD_PROGRESS);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(target)) {
            throw new IOException("The content file could not be stored.");
        }
    }
}
