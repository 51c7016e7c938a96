/*
 * TV screen for sending a support message, built as a guided step with an editable multiline
 * message field and a Send action. When reloadContent runs, an empty message shows an error;
 * otherwise it sets the support-request task tag, prepares the delegate and sends the message
 * through SupportRequestActivity. The activity only installs the fragment as the root step.
 */
package com.jalrador.tv;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.jalrador.DLM.ContentManager;
import com.jalrador.ui.misc.SupportRequestActivity;
import com.protectsoftware.player.R;

import java.util.List;

import app.tvui.BaseContentFragment;
import app.tvui.NetworkActivityFragment;

public class ContactSupportActivity extends FragmentActivity {

    public static class ContactSupportFragment extends BaseContentFragment {

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState)
        {
            String messageLabel = getString(R.string.LabelMessage);

            // Message action; its text is read back in reloadContent().
            GuidedAction action = new GuidedAction.Builder(getContext()).id(1L).title(messageLabel).description("").descriptionEditable(true).descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE).multilineDescription(true).build();

            actions.add(action);

            String sendTitle = getString(R.string.BtnSend);

            // ACTION_ID_CONTINUE marks Send as the step's continue action.
            action = new GuidedAction.Builder(getContext()).id(GuidedAction.ACTION_ID_CONTINUE).title(sendTitle).build();

            actions.add(action);
        }

        @Override
        public void reloadContent()
        {
            // Converts the description CharSequence to a String before the emptiness check.
            String note = String.valueOf(findActionById(1L).getDescription());

            if (note.isEmpty()) {
                NetworkActivityFragment.showErrorMessage(requireContext(), getParentFragmentManager(), getString(R.string.LabelIssue));
                return;
            }

            // Always sent with an empty email; the message is the whole request.
            String email = "";
            // The task tag is set before sending; an existing delegate has its failed flag reset
            // so a new attempt starts unfailed, and a fresh delegate is created on the first send.
            taskTag = ContentManager.getTASK_SUPPORT_REQUEST();

            if (this.delegate == null) {
                delegate = new BaseContentFragment.ContentDelegate();
            } else {
                delegate.failed = false;
            }

            SupportRequestActivity.sendSupportRequest(getContext(), email, note);
        }

        /**
         * Supplies the title, breadcrumb and icon for the guidance pane; the description is left
         * empty.
         */
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            Resources res = getResources();

            Drawable icon = ResourcesCompat.getDrawable(res, R.drawable.tv_contact, null);

            String titleStr = getString(R.string.MenuContact);
            String breadcrumbStr = getString(R.string.LabelIssue);
            String descrStr = "";

            return new GuidanceStylist.Guidance(titleStr, breadcrumbStr, descrStr, icon);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GuidedStepSupportFragment.addAsRoot(this, new ContactSupportFragment(), android.R.id.content);
    }
}
