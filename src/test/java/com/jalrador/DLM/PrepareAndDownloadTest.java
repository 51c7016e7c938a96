package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrepareAndDownloadTest extends CoreTestBase {
    List<ContentItemData.Status> prepare(ContentItem item) {
        List<ContentItemData.Status> seen = new ArrayList<>();
        ContentItemData data = new ContentItemData(item, ContentItemData.AccessType.ACCESS_PLAY);
        new ContentItemDataDelegate(data) {
            @Override
            public void onStatusChanged(ContentItemData.Status status) {
                seen.add(status);
            }
        };
        data.prepare();
        waitFor(() -> seen.contains(ContentItemData.Status.DATA_LICENSE_NOT_ALLOWED) || seen.contains(ContentItemData.Status.DATA_READY));
        assertNull(data.license());
        return seen;
    }

    @Test
    public void licenceGateRefusesWithAndWithoutAccount() throws Exception {
        signIn("demo");
        ContentItem item = manager.findItemByID("v1");
        assertEquals(Arrays.asList(ContentItemData.Status.DATA_LICENSE_CHECK, ContentItemData.Status.DATA_LICENSE_ACQUISITION, ContentItemData.Status.DATA_LICENSE_NOT_ALLOWED), prepare(item));
        item.setLicense(LicenseManager.defaultManager().getLicenseFromResponse("{\"key\":\"v1\"}", AESDecryptor.DecryptionType.AES_128_CBC));
        manager.setServiceURL(service.url());
        waitFor(() -> !manager.hasUserCredentials());
        assertEquals(Arrays.asList(ContentItemData.Status.DATA_LICENSE_CHECK, ContentItemData.Status.DATA_LICENSE_NOT_ALLOWED), prepare(item));
    }

    // The gate would queue the download once a licence is granted; the test queues it itself.
    @Test
    public void downloadQueueWritesIntoTheContentPathAndCanBeSuspendedAndCanceled() throws Exception {
        signIn("demo");
        ContentItem video = manager.findItemByID("v1");
        ContentItem audio = manager.findItemByID("a1");
        manager.suspendDownloadQueue();
        manager.downloads.enqueue(video);
        assertEquals(ContentManager.QueueStatus.QUEUE_SUSPENDED, manager.queueStatus());
        assertTrue(manager.queueSuspended());
        assertEquals("Resume", manager.queueToggleText());

        manager.toggleDownloadQueue();
        waitFor(() -> manager.queueStatus() == ContentManager.QueueStatus.QUEUE_FINISHED);
        assertEquals(new File(manager.getContentPath(), "v1.flx").length(), 262144);
        assertEquals(ContentItem.StorageStatus.STORAGE_MEDIA, video.storageStatus());
        waitFor(() -> events.changes.stream().anyMatch(c -> c.type() == ContentItemChange.ChangeType.TYPE_DOWNLOAD_PROGRESS));
        assertEquals("All downloads finished", manager.queueStatusDescriptionText());

        manager.suspendDownloadQueue();
        manager.downloads.enqueue(audio);
        manager.cancelDownloadQueue();
        assertEquals(ContentManager.QueueStatus.QUEUE_FINISHED, manager.queueStatus());
        assertNull(audio.download());
        assertEquals(ContentItem.StorageStatus.STORAGE_CLOUD, audio.storageStatus());

        video.remove(false);
        assertEquals(ContentItem.StorageStatus.STORAGE_CLOUD, video.storageStatus());
    }
}
