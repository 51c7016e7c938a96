/*
 * Turns the dialog's fields into guided actions, one per field plus a final continue action, each
 * carrying the field's current value. Combo-box picks are stored in choices as they happen,
 * because a sub-action keeps only its label. reloadContent builds a new WebDialogFields from each
 * field and its action's current state, then runs the execute-dialog task on it. onCreateGuidance
 * and both handlers read fields, so onCreateActions must already have run.
 */
package app.tvui;

import android.os.Bundle;
import android.text.InputType;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.EnvironmentList;
import com.jalrador.DLM.WebDialogField;
import com.jalrador.DLM.WebDialogFields;

import util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Guided-step form of the web dialog named by the "dialogId" argument. Field i becomes the action
 * with id i; the continue action submits the entered values through executeDialog, and the task's
 * end closes the step.
 */
public class WebDialogFragment extends BaseContentFragment {
    /**
     * Loaded in onCreateActions; every other method here reads it.
     */
    public WebDialogFields fields;
    /**
     * The chosen value of each combo box, by action id. A combo box starts on its first entry.
     */
    public Map<Long, String> choices = new HashMap<>();

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The arguments must carry "dialogId".
        fields = DeviceUtils.getInstance(getActivity()).contentManager.getDialogFields(getArguments().getString("dialogId"));
        for (int i = 0; i < fields.size(); i++) {
            WebDialogField field = fields.get(i);
            // The action id equals the field's index, which is how reloadContent and
            // onSubGuidedActionClicked find the field again.
            GuidedAction.Builder builder = new GuidedAction.Builder(getContext()).id(i).title(field.name());
            switch (field.type()) {
                case TYPE_EMail:
                    builder.description(field.getValue()).descriptionEditable(true)
                            .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                // descriptionInputType masks the value while it is shown, and the edit type masks
                // it while it is typed. The email case sets only the edit type, so an email
                // address shows in plain text.
                case TYPE_Password:
                    builder.description(field.getValue()).descriptionEditable(true)
                            .descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case TYPE_Text:
                    builder.description(field.getValue()).descriptionEditable(true);
                    break;
                case TYPE_CheckBox:
                    // Only the value "1" checks the box; any other value leaves it unchecked.
                    builder.checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked("1".equals(field.getValue()));
                    break;
                case TYPE_ComboBox: {
                    EnvironmentList values = field.getUnsortedValues();
                    List<GuidedAction> entries = new ArrayList<>();
                    for (int j = 0; j < values.size(); j++) {
                        // Each entry's id is its index j. getSecond() is the label shown, and
                        // getFirst() is the value that is sent.
                        entries.add(new GuidedAction.Builder(getContext()).id(j).title(values.get(j).getSecond()).build());
                    }
                    // With no entries there is no description and no choice, so reloadContent
                    // keeps the field's original value.
                    if (values.size() > 0) {
                        builder.description(values.get(0).getSecond());
                        choices.put((long) i, values.get(0).getFirst());
                    }
                    // With one entry or none the action is disabled, since there is nothing to
                    // pick. Example: three entries give an enabled action that starts on entry 0.
                    builder.subActions(entries).enabled(values.size() > 1);
                    break;
                }
                // Links and unknown types are info-only, so they take no input.
                case TYPE_Link:
                    builder.description(field.getValue()).infoOnly(true);
                    break;
                default:
                    builder.infoOnly(true);
                    break;
            }
            actions.add(builder.build());
        }
        // Added after all the fields, with the dialog's own button label.
        actions.add(new GuidedAction.Builder(getContext()).id(GuidedAction.ACTION_ID_CONTINUE).title(fields.buttonText()).build());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Only the title is set; the description and breadcrumb are empty, and there is no icon.
        return new GuidanceStylist.Guidance(fields.title(), "", "", null);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction entry) {
        // The clicked entry doesn't name its parent, so every action is scanned. Example: entry 2
        // under action 1 stores values.get(2).getFirst() under key 1 and shows that entry's title.
        for (GuidedAction action : getActions()) {
            if (action.hasSubActions() && action.getSubActions().contains(entry)) {
                EnvironmentList values = fields.get((int) action.getId()).getUnsortedValues();
                choices.put(action.getId(), values.get((int) entry.getId()).getFirst());
                action.setDescription(entry.getTitle());
                notifyActionChanged(findActionPositionById(action.getId()));
            }
        }
        // Returning true closes the sub-action list.
        return true;
    }

    /**
     * Sends the entered values. A check box is sent as "1" or "0"; labels and links keep their
     * values.
     */
    @Override
    public void reloadContent() {
        WebDialogFields result = new WebDialogFields(fields.type());
        for (int i = 0; i < fields.size(); i++) {
            // Each value is set on a new WebDialogField built from the original, not on the
            // original itself.
            WebDialogField field = new WebDialogField(fields.get(i));
            GuidedAction action = findActionById(i);
            switch (field.type()) {
                case TYPE_EMail:
                case TYPE_Password:
                case TYPE_Text:
                    // Typed text lives in the action's description, which is sent as a String.
                    field.setValues(String.valueOf(action.getDescription()));
                    break;
                case TYPE_CheckBox:
                    field.setValues(action.isChecked() ? "1" : "0");
                    break;
                case TYPE_ComboBox:
                    // Only a combo box with entries has a choice; an empty one keeps the value it
                    // was built with.
                    if (choices.containsKey((long) i)) {
                        field.setValues(choices.get((long) i));
                    }
                    break;
                default:
                    break;
            }
            result.add(field);
        }
        taskTag = ContentManager.getTASK_EXECUTE_DIALOG();
        // The tag is set before the task starts, and failed is cleared so that a failure from an
        // earlier submit doesn't carry into this one.
        if (delegate == null) {
            delegate = new BaseContentFragment.ContentDelegate();
        } else {
            delegate.failed = false;
        }
        DeviceUtils.getInstance(getActivity()).contentManager.executeDialog(result);
    }
}
