/*
 * Fills a ListView from the rows returned by GroupUserDao.queryAll through MemberListAdapter,
 * which receives this activity, the handler and the isLeader flag from the extras. A handleMessage
 * with what 0 carries a member tid and a server response in its data Bundle; on "true" it removes
 * the local row and reloads the list. onNewIntent also reloads the list. The two header views
 * close the screen, one of them after opening DialogueActivity.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.R;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the group members stored in GroupUserDao. closeReceiver is registered for
 * "com.galvorix.ptt.close" from onCreate to onDestroy.
 */
public class MyTeamMemberActivity extends BasicActivity
    implements android.os.Handler.Callback, android.view.View.OnClickListener
{

    /**
     * Created with the activity so that it exists before onCreate registers it and is the same
     * object that onDestroy unregisters.
     */
    public MyTeamMemberActivity()
    {
        closeReceiver = new MyTeamMemberCloseReceiver(this);
    }

    /**
     * Re-queries the table and hands the new list to the adapter; called from onCreate, after a
     * delete and on each new intent.
     */
    private void refreshMembers()
    {
        members = teamModel.queryAll();
        memberAdapter.setMembers(members);
    }

    @Override
    public boolean handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return false;

        case 0:
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            Bundle data = message.getData();
            if (data != null)
            {
                String tid = data.getString("tid");
                String response = data.getString("response");
                // Example: a missing or empty tid, or a null response, shows
                // teammember_delete_fail and changes nothing.
                if (tid == null || tid.length() <= 0 || response == null)
                {
                    ToastUtil.showToastRes(R.string.teammember_delete_fail, Toast.LENGTH_SHORT);
                    return false;
                }
                // The local row is deleted only when the server removed the member. The list
                // reloads only if a row was actually removed.
                if (response.equals("true") && teamModel.deleteByUid(tid))
                    refreshMembers();
                // Example: response "true" shows teammember_delete_ok even if no local row
                // matched; any other text is shown as the toast itself and the row stays.
                if (response.equals("true"))
                {
                    ToastUtil.showToastRes(R.string.teammember_delete_ok, Toast.LENGTH_SHORT);
                    return false;
                } else
                {
                    ToastUtil.showToast(response, Toast.LENGTH_SHORT);
                    return false;
                }
            }
            // A message without data only dismisses the loading dialog.
            break;
        }
        return false;
    }

    @Override
    public void onClick(View view)
    {
        // Back finishes; chat opens DialogueActivity and then reaches the shared finish below; any
        // other id returns with no action.
        switch (view.getId())
        {
        default:
            return;

        case R.id.tv_teammember_back: 
            finish();
            return;

        case R.id.tv_teammember_chat: 
            AppUtils.startActivity(this, DialogueActivity.class, null);
            break;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.my_teammember);
        Bundle extras = getIntent().getExtras();
        // isLeader stays false when the intent has no extras.
        if (extras != null)
            isLeader = extras.getBoolean("isLeader");
        teamModel = new GroupUserDao();
        members = new ArrayList();
        handler = new Handler(this);
        listView = (ListView)findViewById(R.id.lv_teammember);
        findViewById(R.id.tv_teammember_back).setOnClickListener(this);
        findViewById(R.id.tv_teammember_chat).setOnClickListener(this);
        memberAdapter = new MemberListAdapter(this, this, handler);
        memberAdapter.setLeaderMode(isLeader);
        refreshMembers();
        listView.setAdapter(memberAdapter);
        dialog = AppUtils.createLoadingDialog(this);
        dialog.setCancelable(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvorix.ptt.close");
        registerReceiver(closeReceiver, filter);
        loadingDialog = AppUtils.createLoadingDialog(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Reloads from the table when an existing instance receives a new intent instead of being
        // recreated.
        refreshMembers();
    }

    private BroadcastReceiver closeReceiver;
    LoadingDialog loadingDialog;
    private Handler handler;
    private boolean isLeader;
    private ListView listView;
    private MemberListAdapter memberAdapter;
    private List members;
    private GroupUserDao teamModel;
    LoadingDialog dialog;
}
