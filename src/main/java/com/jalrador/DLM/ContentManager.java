package com.jalrador.DLM;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ContentManager {
    public enum Status { STATUS_INACTIVE, STATUS_INITIALIZING, STATUS_ACTIVE, STATUS_UPDATING }

    public enum CloudStatus { CLOUD_UNKNOWN, CLOUD_AVAILABLE, CLOUD_UNAVAILABLE }

    public enum DeviceStatus { DEVICE_UNKNOWN, DEVICE_AUTHORIZED, DEVICE_DEAUTHORIZED, DEVICE_DEVICELIMIT_REACHED }

    public enum ContentTaskResult { TASK_RESULT_SUCCEEDED, TASK_RESULT_FAILED, TASK_RESULT_NEED_ACCOUNT, TASK_RESULT_CANCELED }

    public enum URLType { URL_SIGNIN }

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

    public enum ItemListResult { LIST_RESULT_ITEMS, LIST_RESULT_EMPTY_CLOUD, LIST_RESULT_EMPTY_SEARCH, LIST_RESULT_FILTER, LIST_RESULT_NO_ACCOUNT, LIST_RESULT_EMPTY }

    public enum QueueStatus { QUEUE_FINISHED, QUEUE_ACTIVE, QUEUE_SUSPENDED, QUEUE_FAILED, QUEUE_CANCELED }

    final Context context;
    final List<ContentManagerDelegate> delegates = new ArrayList<>();
    Status status = Status.STATUS_INACTIVE;

    public ContentManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getTASK_ACCOUNT_UPDATE() { return "AccountUpdate"; }
    public static String getTASK_REDEEM_CODE() { return "RedeemCode"; }
    public static String getTASK_PREPARE_DIALOG() { return "PrepareDialog"; }
    public static String getTASK_EXECUTE_DIALOG() { return "ExecuteDialog"; }
    public static String getTASK_CODE_SIGNIN_PREPARE() { return "CodeSigninPrepare"; }
    public static String getTASK_CODE_SIGNIN_RESULT() { return "CodeSigninResult"; }
    public static String getTASK_SUPPORT_REQUEST() { return "SupportRequest"; }
    public static String getTASK_API_REQUEST() { return "ApiRequest"; }

    public static String getIdFromFile(String metaFileName) { return ""; }

    public static EnvironmentList getAvailableEnvironments() { return new EnvironmentList(); }

    synchronized void addDelegate(ContentManagerDelegate delegate) { delegates.add(delegate); }

    synchronized void removeDelegate(ContentManagerDelegate delegate) { delegates.remove(delegate); }

    public void activate() {}
    public Status status() { return status; }
    public boolean empty() { return true; }
    public CloudStatus cloudStatus() { return CloudStatus.CLOUD_UNKNOWN; }
    public DeviceStatus deviceStatus() { return DeviceStatus.DEVICE_UNKNOWN; }
    public void reportUserActivity() {}
    public void update() {}
    public void update(boolean all) {}

    public ContentCategory categories() { return new ContentCategory(ContentCategory.CategoryType.CATEGORY_CATEGORIES, "/", ""); }
    public ItemListResult getItemList(String search, String categoryPath, int options, SectionedContentItemList list) { return ItemListResult.LIST_RESULT_NO_ACCOUNT; }
    public ContentItem findItemByID(String contentID) { return null; }
    public ContentItem requestItemForFeedback() { return null; }
    public ShopItems getRecommendedItems() { return null; }
    public void setRecommendationsEnabled(boolean enabled) {}

    public boolean hasUserCredentials() { return false; }
    public String getDisplayUserCredentials() { return ""; }
    public String getURL(URLType type) { return ""; }
    public void authenticateFromURL(String url) {}
    public void startCodeSignin() {}
    public void cancelCodeSignin() {}
    public String getCodeSigninCode() { return ""; }
    public String getCodeSigninURL() { return ""; }
    public void registerDeviceAsync(String deviceModel, String pushToken) {}
    public void activateActionToken(String token) {}
    public void redeemCode(String code) {}
    public void setServiceURL(String url) {}
    public String getDisplayEnvironment() { return ""; }

    public void prepareDialog(String dialogType) {}
    public WebDialogFields getDialogFields(String dialogId) { return new WebDialogFields(dialogId); }
    public void executeDialog(WebDialogFields fields) {}

    public QueueStatus queueStatus() { return QueueStatus.QUEUE_FINISHED; }
    public boolean queueSuspended() { return false; }
    public String queueStatusDescriptionText() { return ""; }
    public String queueStatusDetailText() { return ""; }
    public boolean queueCanBeToggled() { return false; }
    public String queueToggleText() { return ""; }
    public void toggleDownloadQueue() {}
    public void suspendDownloadQueue() {}
    public void resumeDownloadQueue() {}
    public void cancelDownloadQueue() {}

    public void registerVirtualFileSystem(VirtualFileSystem vfs) {}
    public ContentItem requestItemForFileName(String metaFile) { return null; }
    public void activateDiscCategory(String name) {}

    public String getScriptItemUpdate(ContentItem item) { return ""; }
    public String getScriptUserScript() { return ""; }
    public void apiRequest(String request) {}

    public Preferences preferences() { return new Preferences(); }
    public WebCache webCache() { return new WebCache(); }
    public String getContentPath() { return ""; }
    public void setContentPath(String path) {}
    public int getThumbSize() { return 256; }
    public void sendSupportRequest(String email, String subject, String text, SupportReportCreator report) {}
}
