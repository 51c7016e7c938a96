package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class ServicesTest extends CoreTestBase {
    @Test
    public void purchaseStaysAtCheckoutUntilPaid() throws Exception {
        signIn("demo");
        assertEquals(2, new ShopList(manager).getCount());
        List<ShopItems.Status> statuses = new ArrayList<>();
        ShopItems shop = new ShopItems(new ShopItemVendorWeb(), manager, 1, 0, "");
        shop.setDelegate(new ShopItemsDelegate() {
            @Override
            public void onStatusChanged(ShopItems.Status status) {
                statuses.add(status);
            }
        });
        shop.update();
        waitFor(() -> statuses.contains(ShopItems.Status.STATUS_READY));
        ShopItemPtr item = shop.categories().get(0).items().get(0);
        assertEquals("s1", item.projectID());

        List<String> purchase = new ArrayList<>();
        shop.startPurchase(new ShopItemPurchase(item, item.licenseInfos().get(0), new ShopItemPurchaseDelegate() {
            @Override
            public void onPurchaseStatusChanged(ShopItemPurchase.Status status, String message) {
                purchase.add(status + " " + message);
            }
        }));
        waitFor(() -> purchase.size() == 3);
        Thread.sleep(1500);
        assertEquals(3, purchase.size());
        assertTrue(purchase.get(2).startsWith("PURCHASE_DISPLAY_URL " + service.url() + "/checkout/"));
        service.markPaid(purchase.get(2).substring("PURCHASE_DISPLAY_URL ".length()));
        waitFor(() -> manager.findItemByID("s1") != null);
        assertEquals(3, purchase.size());
    }

    @Test
    public void supportRequestUploadsTheReportZip() throws Exception {
        File info = File.createTempFile("info", ".txt");
        Files.write(info.toPath(), "Model: test".getBytes(StandardCharsets.UTF_8));
        File zip = File.createTempFile("SupportReport", ".zip");
        zip.delete();
        SupportReportCreator report = SupportReportCreator.createInstance(zip.getAbsolutePath());
        report.add(info.getAbsolutePath(), "FluxInfo.txt");
        report.add(new File(info.getParent(), "missing.lic").getAbsolutePath());
        manager.sendSupportRequest("", "Help", "It does not play.", report);
        waitFor(() -> events.finished(ContentManager.getTASK_SUPPORT_REQUEST()) != null);
        assertTrue(events.finished(ContentManager.getTASK_SUPPORT_REQUEST()).startsWith("TASK_RESULT_SUCCEEDED:"));
        byte[] sent = android.util.Base64.decode(service.supportRequests().get(0).getString("report"), 0);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(sent))) {
            assertEquals("FluxInfo.txt", in.getNextEntry().getName());
            assertEquals(null, in.getNextEntry());
        }
        assertTrue(zip.isFile());
    }

    @Test
    public void exportSplitsDownloadedAudioIntoChapterFiles() throws Exception {
        signIn("demo");
        ContentItem audio = manager.findItemByID("a1");
        try {
            audio.prepareExport();
            fail();
        } catch (Exception expected) {
        }
        manager.downloads.enqueue(audio);
        waitFor(audio::isComplete);
        ContentExportHelper helper = audio.prepareExport();
        String[] result = new String[1];
        helper.setDelegate(new ContentExportHelperDelegate() {
            @Override
            public void onCompleted(String errorMessage) {
                result[0] = errorMessage;
            }
        });
        File target = new File(Files.createTempDirectory("Music").toFile(), FluxContent.buildFileNameFromStr("Night/Songs"));
        helper.exportContentAsync(target.getAbsolutePath());
        waitFor(() -> result[0] != null);
        assertEquals("", result[0]);
        assertEquals(4, helper.exportedFiles().size());
        long total = 0;
        for (File file : target.listFiles()) total += file.length();
        assertEquals(131072, total);
        assertTrue(new File(target, "04 Track 4.m4a").isFile());
    }

    @Test
    public void usbMetaFilesAddDiscItemsUntilEjected() throws Exception {
        File dir = Files.createTempDirectory("zdata").toFile();
        Files.write(new File(dir, "d7.flxi").toPath(), "title=Castle Tour\ntype=dvd\naction=digitalcopy\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "readme.txt").toPath(), new byte[1]);
        VirtualFileSystem vfs = new VirtualFileSystem();
        manager.registerVirtualFileSystem(vfs);
        ProtectedMediaHelper helper = new ProtectedMediaHelper(manager, dir.getAbsolutePath(), vfs.getRootPath());
        FluxMetaFile meta = new FluxMetaFile();
        String name = helper.getNextMetaFile(meta);
        assertEquals("digitalcopy", meta.action());
        assertEquals("d7", ContentManager.getIdFromFile(name));
        assertEquals("", helper.getNextMetaFile(meta));

        ContentItem item = manager.requestItemForFileName(name);
        assertEquals(ContentItem.Visibility.VISIBILITY_LOCKED, item.getVisibility());
        assertEquals(ContentItem.StorageStatus.STORAGE_CLOUD, item.storageStatus());
        assertNotNull(manager.categories().findByPath("/disc"));
        SectionedContentItemList list = new SectionedContentItemList();
        manager.getItemList("", "/disc", 0, list.getBase());
        assertEquals(1, list.size());

        manager.activateDiscCategory("");
        assertEquals(null, manager.findItemByID("d7"));
        assertEquals(null, manager.categories().findByPath("/disc"));
    }

    @Test
    public void streamingInfoComesOnlyForAnIssuedToken() {
        assertEquals(3, StreamingMediaInfo.getForToken(service.issuePlaybackToken("v1")).getPlaylistCount());
        StreamingMediaInfo unknown = StreamingMediaInfo.getForToken("pt-unknown");
        assertEquals(0, unknown.getPlaylistCount());
        assertEquals("", unknown.getLicenseURLWidevine());
    }
}
