package com.galvorix.ptt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.MessageDialog;
import com.galvorix.ptt.widget.ToastUtil;

/**
 * Shows a confirm dialog for an invite or apply message taken from the intent extras. Its only
 * layout is a full-screen background. It closes itself on bad input, on a true result, or when
 * paused.
 */
public class HandleMsgActivity extends BasicActivity implements android.os.Handler.Callback
{
    Handler handler;
    LoadingDialog loadingDialog;
    MessageDialog confirmDialog;

    @Override
    public boolean handleMessage(Message message)
    {
        // Codes 1 to 4 differ only in their toast text. Each hides the spinner, but the activity
        // closes only when obj is Boolean TRUE; a null or false obj leaves it open.
        switch (message.what)
        {
        case 1:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(2131165312, 0);
                finish();
            }
            break;

        case 2:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(2131165311, 0);
                finish();
            }
            break;

        case 3:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(2131165309, 0);
                finish();
            }
            break;

        case 4:
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (message.obj != null && (Boolean) message.obj == Boolean.TRUE)
            {
                ToastUtil.showToastRes(2131165310, 0);
                finish();
            }
            break;
        }
        // Returning false passes the message on to the Handler's own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // -1 is MATCH_PARENT for width and height; rule 13 is CENTER_IN_PARENT.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        layoutparams.addRule(13);
        RelativeLayout relativelayout = new RelativeLayout(this);
        relativelayout.setBackgroundColor(getResources().getColor(2131034123));
        relativelayout.setLayoutParams(layoutparams);
        setContentView(relativelayout);
        handler = new Handler(this);
        loadingDialog = AppUtils.createLoadingDialog(this);
        // The key spelling "MessgeType" and its values must match the sender exactly. A missing or
        // unknown type finishes the activity without showing anything.
        String s = getIntent().getStringExtra("MessgeType");
        if (s == null)
        {
            AppLog.error("ptt", "finish:type null");
            finish();
        } else
        if (s.equals("MessgeInvite"))
        {
            String s1 = getIntent().getStringExtra("MessgeInviteGroupId");
            String s2 = getIntent().getStringExtra("MessgeInviteGroupName");
            // Both the group id and the group name must be non-empty, or no dialog is shown.
            if (s1 != null && s1.length() > 0 && s2 != null && s2.length() > 0)
            {
                confirmDialog = new MessageDialog(this);
                MessageDialog dialog = confirmDialog;
                getString(2131165192);
                AccountManager.getInstance();
                String s4 = PrefsUtils.getString("createUserId");
                AccountManager.getInstance();
                // s is reused, first for the stored uid and then for the dialog text.
                s = PrefsUtils.getString("uid");
                // The group creator sees an extra suffix after the group name
                if (s4 != null && s4.length() > 0 && s != null && s.length() > 0 && s4.equals(s))
                    s = (new StringBuilder(String.valueOf(s2))).append(getResources().getString(2131165318)).toString();
                else
                    s = s2;
                confirmDialog.setTitle(s);
                // Both buttons get the group id s1, so the listeners know which group to act on.
                confirmDialog.setConfirmListener(new AcceptMsgListener(this, s1));
                confirmDialog.setCancelListener(new RejectMsgListener(this, s1));
                confirmDialog.setConfirmText(getString(2131165313));
                confirmDialog.setCancelText(getString(2131165314));
                confirmDialog.show();
            } else
            {
                AppLog.error("ptt", "finish:invite type, date error");
                finish();
            }
        } else
        if (s.equals("MessgeApply"))
        {
            String s3 = getIntent().getStringExtra("MessgeApplyTId");
            // s is reused for the name, which becomes the dialog text unchanged.
            s = getIntent().getStringExtra("MessgeApplyTName");
            if (s3 != null && s3.length() > 0 && s != null && s.length() > 0)
            {
                confirmDialog = new MessageDialog(this);
                MessageDialog dialog = confirmDialog;
                getString(2131165192);
                confirmDialog.setTitle(s);
                confirmDialog.setConfirmListener(new IgnoreMsgListener(this, s3));
                confirmDialog.setCancelListener(new BlockMsgListener(this, s3));
                confirmDialog.setConfirmText(getString(2131165313));
                confirmDialog.setCancelText(getString(2131165314));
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
        // Dismiss before super so the dialog is not left attached to a destroyed window.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Any pause, including screen-off or another activity opening, ends this screen. An
        // unanswered dialog is dropped and not shown again on return.
        finish();
    }
}
