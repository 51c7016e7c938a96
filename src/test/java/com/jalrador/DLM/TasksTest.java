package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TasksTest extends CoreTestBase {
    @Test
    public void redeemNeedsAnAccountThenAddsTitlesOnce() throws Exception {
        String tag = ContentManager.getTASK_REDEEM_CODE();
        manager.redeemCode("WELCOME-2024");
        waitFor(() -> events.finished(tag) != null);
        assertTrue(events.finished(tag).startsWith("TASK_RESULT_NEED_ACCOUNT:"));

        signIn("demo");
        events.finished.clear();
        manager.redeemCode("welcome-2024");
        waitFor(() -> events.finished(tag) != null);
        assertTrue(events.finished(tag).startsWith("TASK_RESULT_SUCCEEDED:"));
        assertNotNull(manager.findItemByID("a2"));
        assertTrue(events.changes.stream().anyMatch(c -> c.type() == ContentItemChange.ChangeType.TYPE_ADD && c.item().contentID().equals("a2")));

        events.finished.clear();
        manager.redeemCode("WELCOME-2024");
        waitFor(() -> events.finished(tag) != null);
        assertEquals("TASK_RESULT_FAILED:The code has already been redeemed.", events.finished(tag));
        assertEquals(tag + ":The code has already been redeemed.", events.failed.get(0));
    }

    @Test
    public void registerDialogRoundTripSignsTheNewAccountIn() {
        String prepare = ContentManager.getTASK_PREPARE_DIALOG();
        String execute = ContentManager.getTASK_EXECUTE_DIALOG();
        manager.prepareDialog("Register");
        waitFor(() -> events.finished(prepare) != null);
        String dialogId = events.finished(prepare).substring("TASK_RESULT_SUCCEEDED:".length());
        WebDialogFields form = manager.getDialogFields(dialogId);
        assertEquals("Register", form.buttonText());

        WebDialogFields answer = new WebDialogFields(form.type());
        for (int i = 0; i < form.size(); i++) {
            WebDialogField field = new WebDialogField(form.get(i));
            if (field.type() == WebDialogField.FieldType.TYPE_EMail) field.setValues("new@example.com");
            if (field.type() == WebDialogField.FieldType.TYPE_Password) field.setValues("secret");
            answer.add(field);
        }
        manager.executeDialog(answer);
        waitFor(() -> events.finished(execute) != null);
        assertTrue(events.finished(execute).startsWith("TASK_RESULT_FAILED:"));

        events.finished.clear();
        manager.prepareDialog("Register");
        waitFor(() -> events.finished(prepare) != null);
        WebDialogFields again = manager.getDialogFields(events.finished(prepare).substring("TASK_RESULT_SUCCEEDED:".length()));
        WebDialogFields filled = new WebDialogFields(again.type());
        for (int i = 0; i < again.size(); i++) {
            WebDialogField field = new WebDialogField(again.get(i));
            field.setValues(field.type() == WebDialogField.FieldType.TYPE_CheckBox ? "1" : field.type() == WebDialogField.FieldType.TYPE_EMail ? "new@example.com" : "secret");
            filled.add(field);
        }
        manager.executeDialog(filled);
        waitFor(() -> events.finished(execute) != null);
        assertEquals("TASK_RESULT_SUCCEEDED:Your account has been created.", events.finished(execute));
        assertEquals("new@example.com", manager.getDisplayUserCredentials());
    }

    @Test
    public void accountDialogsFailWithoutAccount() {
        manager.prepareDialog("ManageDevices");
        waitFor(() -> events.finished(ContentManager.getTASK_PREPARE_DIALOG()) != null);
        assertEquals("TASK_RESULT_FAILED:Please sign in first.", events.finished(ContentManager.getTASK_PREPARE_DIALOG()));
        assertEquals(1, events.failed.size());
    }
}
