/*
 * Robolectric tests of the support request screen and the report it sends. The signed-out test
 * reaches the screen from the About dialog, steps through the form's checks in their order
 * (address, description, consent) by reading the toast after each send, and then reads the stored
 * request, whose report is a base64 zip that is unpacked into a map of entry name to text. The
 * UsbDeviceMonitor static paths point at temporary files so the report carries them, and tearDown
 * clears the paths. The signed-in test checks that the address field is hidden, that the account
 * is sent, and that a failed send ends the progress while the screen is stopped.
 */
package com.jalrador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.ui.misc.SupportRequestActivity;
import com.protectsoftware.player.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.usb.UsbDeviceMonitor;
import contentservice.ContentService;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    ContentService service;

    @Before
    public void setUp() throws Exception {
        service = AppHost.start();
    }

    @After
    public void tearDown() {
        // These are static fields, so they are cleared after each test instead of keeping the
        // temporary paths set by the signed-out test.
        UsbDeviceMonitor.cachePath = UsbDeviceMonitor.licensePath = null;
        service.stop();
    }

    /**
     * Clicks the send menu item and returns the latest toast; if this click showed no toast, the
     * text is the one from an earlier send.
     */
    static String send(SupportRequestActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.MENU_ITEM_SEND);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signedOutRequestSendsTheReport() throws Exception {
        // The home screen hosts the About dialog, whose neutral button starts the support screen
        // used below.
        ContentManagerActivity home = Robolectric.buildActivity(ContentManagerActivity.class).setup().get();
        AboutDialogFragment about = AboutDialogFragment.newInstance();
        about.show(home.getSupportFragmentManager(), "about");
        // Runs the pending show so getDialog is not null on the next line.
        home.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) about.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // The licence file is created in the same temporary folder as the log; the report names
        // the log entry "USBProtect.log" and keeps the licence's own file name, as the assertions
        // below show.
        File log = File.createTempFile("usb", ".log");
        Files.writeString(log.toPath(), "disc found");
        File licence = new File(log.getParent(), "disc.lic");
        Files.writeString(licence.toPath(), "licence");
        UsbDeviceMonitor.cachePath = log.getPath();
        UsbDeviceMonitor.licensePath = licence.getPath();

        SupportRequestActivity activity = Robolectric.buildActivity(SupportRequestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Signed out, the address field is shown and must be filled first.
        assertEquals(View.VISIBLE, activity.emailInput.getVisibility());
        // Each send stops at the first failing check, so every assertion here needs the fields
        // before it already set.
        assertEquals("Please enter your e-mail address.", send(activity));
        activity.emailInput.setText("me@example.com");
        assertEquals("Please describe your issue", send(activity));
        activity.issueInput.setText("It does not play");
        assertEquals("You need to allow collection of support information.", send(activity));
        activity.agreeCheckBox.performClick();
        // This send passes every check; its toast is read only once the request has finished.
        send(activity);
        // The progress dialog is set as the send starts and set back to null when the answer
        // arrives.
        assertNotNull(activity.progressDialog);
        AppHost.waitFor(() -> activity.progressDialog == null);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Request \\d+ received"));

        JSONObject request = service.supportRequests().get(0);
        assertEquals("me@example.com", request.getString("email"));
        assertEquals("Player: Contact Support", request.getString("subject"));
        assertEquals("It does not play", request.getString("text"));
        Map<String, String> report = new HashMap<>();
        // Flag 0 is Base64.DEFAULT; the decoded bytes are read as a zip archive.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.decode(request.getString("report"), 0)));
        // readAllBytes on a ZipInputStream stops at the end of the current entry, so each map
        // value holds only its own entry.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            report.put(entry.getName(), new String(zip.readAllBytes()));
        }
        assertEquals("disc found", report.get("USBProtect.log"));
        assertEquals("licence", report.get("disc.lic"));
        // The info file uses CRLF line endings.
        assertTrue(report.get("FluxInfo.txt").startsWith("Operating System: Android\r\nOS Version: "));
        assertTrue(report.get("FluxInfo.txt").contains("Executable Version: 1.0.1\r\n"));
    }

    @Test
    public void signedInNeedsNoEmailAndAFailedSendEndsTheProgress() throws Exception {
        AppHost.signIn(service, "demo");
        ActivityController<SupportRequestActivity> screen = Robolectric.buildActivity(SupportRequestActivity.class).setup();
        SupportRequestActivity activity = screen.get();
        // Signed in, the address field is gone and the first check is the description.
        assertEquals(View.GONE, activity.emailInput.getVisibility());
        assertEquals("Please describe your issue", send(activity));
        activity.issueInput.setText("Sound is missing");
        activity.agreeCheckBox.performClick();
        send(activity);
        AppHost.waitFor(() -> activity.progressDialog == null);
        assertEquals("demo", service.supportRequests().get(0).getString("account"));

        // Home before the failure: the progress is gone on return
        service.stop();
        send(activity);
        assertNotNull(activity.progressDialog);
        screen.pause().stop();
        // The wait runs while the screen is stopped, so the progress is cleared without a resume.
        AppHost.waitFor(() -> activity.progressDialog == null);
        screen.restart().resume();
        // After the return no progress fragment is left, and the failed send added no request.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sendProgress"));
        assertEquals(1, service.supportRequests().size());
    }
}
