/*
 * Shows a refuse-or-accept dialog for a group invite or a join application, chosen by the
 * "MessgeType" intent extra. It finishes at once when the extras are missing, empty or of an
 * unknown type. Each dialog button gets a listener built with this activity and the id from the
 * extras. handleMessage takes messages with what 1 to 4 on the handler created in onCreate. Each
 * one dismisses the loading dialog, and a TRUE result shows a toast and closes the activity.
 * Pausing also closes it, so the dialog exists only while the screen stays in front.
 */
package com.galvorix.ptt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.R;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.MessageDialog;
import com.galvorix.ptt.widget.ToastUtil;

public class HandleMsgActivity extends BasicActivity implements android.os.Handler.Callback
{
    /**
     * Built in onCreate with this activity as its callback, so every message sent to it is handled
     * by handleMessage on the thread that ran onCreate.
     */
    Handler handler;
    /**
     * Created in onCreate before the extras are checked, because handleMessage and onDestroy call
     * isShowing on it without a null check.
     */
    LoadingDialog loadingDialog;
    MessageDialog confirmDialog;

    @Override
    public boolean handleMessage(Message message)
    {
        // Cases 1 to 4 differ only in the toast resource they show: apply refuse, apply accept,
        // invite refuse and invite accept.
        switch (message.what)
        {
        case 1:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            // A null or FALSE obj only dismisses the loading dialog and leaves the activity open.
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(R.string.message_apply_refuse, Toast.LENGTH_SHORT);
                finish();
            }
            break;

        case 2:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(R.string.message_apply_accpte, Toast.LENGTH_SHORT);
                finish();
            }
            break;

        case 3:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(R.string.message_invite_refuse, Toast.LENGTH_SHORT);
                finish();
            }
            break;

        case 4:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(R.string.message_invite_accpte, Toast.LENGTH_SHORT);
                finish();
            }
            break;
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing here because Handler is not subclassed.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // A transparent layout filling the screen; the confirm dialog shows over it.
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(getResources().getColor(R.color.transparent));
        layout.setLayoutParams(layoutParams);
        setContentView(layout);
        handler = new Handler(this);
        loadingDialog = AppUtils.createLoadingDialog(this);
        String s = getIntent().getStringExtra("MessgeType");
        if (s == null)
        {
            AppLog.error("ptt", "finish:type null");
            finish();
        } else
        if (s.equals("MessgeInvite"))
        {
            String inviterId = getIntent().getStringExtra("MessgeInviteGroupId");
            String inviteText = getIntent().getStringExtra("MessgeInviteGroupName");
            // Both the inviter id and the invite text must be non-empty, or no dialog is shown.
            if (inviterId != null && inviterId.length() > 0 && inviteText != null && inviteText.length() > 0)
            {
                confirmDialog = new MessageDialog(this);
                getString(R.string.app_notic);
                AccountManager.getInstance();
                // createUserId and uid are both read from preferences; s is reused to hold the uid
                // and then the title.
                String creatorId = PrefsUtils.getString("createUserId");
                AccountManager.getInstance();
                s = PrefsUtils.getString("uid");
                // The group creator sees an extra suffix after the invite text
                if (creatorId != null && creatorId.length() > 0 && s != null && s.length() > 0 && creatorId.equals(s))
                    s = (new StringBuilder(String.valueOf(inviteText))).append(getResources().getString(R.string.message_agree_dismissteam)).toString();
                else
                    s = inviteText;
                // Example: createUserId "7" and uid "7" give inviteText followed by
                // message_agree_dismissteam as the title; uid "8", or either value empty, gives
                // inviteText alone.
                confirmDialog.setTitle(s);
                // Both buttons get inviterId, so the listeners know which inviter to answer.
                confirmDialog.setConfirmListener(new RefuseInviteListener(this, inviterId));
                confirmDialog.setCancelListener(new AcceptInviteListener(this, inviterId));
                // The confirm button is labelled refuse and the cancel button accept, matching the
                // listeners set just above; changing one pair without the other would invert the
                // user's answer.
                confirmDialog.setConfirmText(getString(R.string.message_refuse));
                confirmDialog.setCancelText(getString(R.string.message_accpte));
                confirmDialog.show();
            } else
            {
                AppLog.error("ptt", "finish:invite type, date error");
                finish();
            }
        } else
        if (s.equals("MessgeApply"))
        {
            String applicantId = getIntent().getStringExtra("MessgeApplyTId");
            s = getIntent().getStringExtra("MessgeApplyTName");
            if (applicantId != null && applicantId.length() > 0 && s != null && s.length() > 0)
            {
                confirmDialog = new MessageDialog(this);
                getString(R.string.app_notic);
                confirmDialog.setTitle(s);
                // Same button layout as the invite branch: confirm refuses the applicant and
                // cancel accepts.
                confirmDialog.setConfirmListener(new RefuseApplyListener(this, applicantId));
                confirmDialog.setCancelListener(new AcceptApplyListener(this, applicantId));
                confirmDialog.setConfirmText(getString(R.string.message_refuse));
                confirmDialog.setCancelText(getString(R.string.message_accpte));
                confirmDialog.show();
            } else
            {
                AppLog.error("ptt", "finish:apply type, date error");
                finish();
            }
        } else
        {
            AppLog.error("ptt", "finish:type not null but error");
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Any pause, such as another activity coming forward or the screen turning off, finishes
        // this one, so an unanswered dialog is dropped rather than shown again on return.
        finish();
    }
}
