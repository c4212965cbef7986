/*
 * Settings screen that shows three voice toggles, the nickname, the team creator and the app
 * version from stored preferences. It lets the user rename themselves, change team, view members,
 * quit or dismiss the team, check for upgrades and open feedback. Clicks are handled in onClick; a
 * rename is queued as a task whose Boolean result returns as message 2 to handleMessage, which
 * refreshes the views, while message 1 shows the quit or dismiss outcome. Comparing the user's uid
 * with createUserId decides which panel, dialog title and toast text appear. A close receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.upgrade.UpgradeManager;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.DeviceUtil;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.MessageDialog;
import com.galvorix.ptt.widget.SlipButton;
import com.galvorix.ptt.widget.TeamSearchWidget;
import com.galvorix.ptt.widget.ToastUtil;

public class SettingActivity extends BasicActivity implements Handler.Callback, View.OnClickListener, View.OnFocusChangeListener{
    /**
     * Uid of the team creator, read once in onCreate; UpdateNicknameTask also reads it to decide
     * whether to store the new creator name.
     */
    String createUserId;
    /**
     * This user's uid, read once in onCreate; a null or empty value stops the save flow before any
     * request is sent.
     */
    String currentUid;
    private LinearLayout nicknameContainer;
    private SlipButton playVoiceSwitch;
    private SlipButton useVoiceKeySwitch;
    private SlipButton playVoiceBeforeSendSwitch;
    private RelativeLayout leaderPanel;
    private RelativeLayout infoPanel;
    private TextView createUserText;
    private EditText nickText;
    private ImageView changeTeamButton;
    private ImageView saveButton;
    private ImageView toMemberListButton;
    private TextView  currentVersionText;
    /**
     * Shown while a rename runs; handleMessage and onDestroy dismiss it.
     */
    LoadingDialog loadingDialog;
    /**
     * Team search widget, hidden in onCreate and shown again by the close broadcast.
     */
    public TeamSearchWidget doorWidget;
    /**
     * Built in onCreate with this activity as its callback, so posted results reach handleMessage.
     */
    Handler handler;
    /**
     * One dialog reused for both the quit and dismiss confirmations; only its title changes.
     */
    MessageDialog optionDialog;
    /**
     * Taken from the launching intent's partInfo extra; when true, updateViews hides the info
     * panel.
     */
    private boolean partInfoOnly = false;

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 carries the quit or dismiss outcome and message 2 the rename outcome, each as
        // a Boolean in msg.obj; a null obj counts as failure.
        switch (msg.what) {
            case 1:
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                AccountManager.getInstance();
                String uid = PrefsUtils.getString("uid");
                if(msg.obj!=null && (Boolean)msg.obj == Boolean.TRUE){
                    // The creator gets the creator-specific toast text and everyone else the quit
                    // text; a null or empty createUserId never counts as creator.
                    if(uid!=null && createUserId!=null && createUserId.length()>0 && uid.equals(createUserId)){
                        ToastUtil.showToastRes(R.string.fixed_success_tip,Toast.LENGTH_SHORT);
                    }else{
                        ToastUtil.showToastRes(R.string.quit_team_success,Toast.LENGTH_SHORT);
                    }
                }else{
                    if(uid!=null && createUserId!=null && createUserId.length()>0 && uid.equals(createUserId)){
                        ToastUtil.showToastRes(R.string.fixed_failed_tip,Toast.LENGTH_SHORT);
                    }else{
                        ToastUtil.showToastRes(R.string.quit_team_failed,Toast.LENGTH_SHORT);
                    }

                }
                break;
            case 2:
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // The identity test works for rename results because boxing a boolean always
                // yields the shared Boolean.TRUE or Boolean.FALSE instance, as with msg.obj = ret
                // in UpdateNicknameTask.
                if(msg.obj!=null && (Boolean)msg.obj == Boolean.TRUE){
                    updateViews();
                    ToastUtil.showToastRes(R.string.update_name_success,Toast.LENGTH_SHORT);
                }else{
                    ToastUtil.showToastRes(R.string.update_name_failed,Toast.LENGTH_SHORT);
                }
                break;
        }
        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // in the base class.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        // The listener for this button is attached only in updateViews, and only when the user is
        // the creator.
        case R.id.change_team_button:
            Bundle b = new Bundle();
            b.putInt("teamMode", 1);
            b.putBoolean("fromSetting", true);
            AppUtils.startActivity(SettingActivity.this,
                    SearchTeamActivity.class, b);
            break;
        case R.id.save_button:
            // The edit styling set by onFocusChange is reset before the checks, so the field
            // leaves edit mode even when nothing is sent.
            String newName = nickText.getText().toString().trim();
            nicknameContainer.setBackgroundResource(R.drawable.alllayer_item);
            saveButton.setBackgroundResource(R.drawable.edit);
            nickText.clearFocus();
            // Nothing is sent for an empty name or one equal to the stored nickname; for example,
            // entering " Bob " while "Bob" is stored trims to "Bob" and stops at the break.
            if(newName.length()>0){
                AccountManager.getInstance();
                String oldName = PrefsUtils.getString("nickname");
                if(oldName!=null && newName.equals(oldName))break;
                // The loading dialog is shown before the task is queued and is dismissed when
                // message 2 arrives.
                if(currentUid!=null && currentUid.length()>0){
                    loadingDialog.show();
                    String devid = DeviceUtil.getDeviceId(SettingActivity.this);
                    // the SIM serial number is cached after the first lookup
                    SharedPreferences serialPrefs = getSharedPreferences(("serinum"), MODE_PRIVATE);
                    String cachedSerial = serialPrefs.getString("serinum", null);
                    // A missing or empty cache triggers a lookup; a null or empty SIM serial is
                    // cached as an empty string, so the next save looks it up again.
                    if(cachedSerial == null || cachedSerial.length() == 0){
                        TelephonyManager telManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                        String simSerial = telManager.getSimSerialNumber();
                        cachedSerial = (simSerial == null || simSerial.length() == 0)?"":simSerial;
                        SharedPreferences.Editor edit = serialPrefs.edit();
                        edit.putString("serinum", cachedSerial);
                        edit.commit();
                    }
                    String serialNum = cachedSerial.trim();
                    // The task calls the rename API and reports back through handler as message 2.
                    TaskExecutor.getInstance().execute(new UpdateNicknameTask(this,currentUid,newName,devid,serialNum));
                }
            }
            break;
        case R.id.others_lay:
            getString(R.string.quit_alert);
            // The creator gets the dismiss-team title and everyone else the quit-team title; both
            // titles share the same confirm and cancel listeners.
            if(currentUid!=null && createUserId!=null && createUserId.length()>0 && currentUid.equals(createUserId)){
                optionDialog.setTitle(getString(R.string.quit_dismiss_tip));
            }else{
                optionDialog.setTitle(getString(R.string.quit_team_tip));
            }
            optionDialog.setConfirmListener(new QuitTeamClickListener(SettingActivity.this));
            optionDialog.setCancelListener(new PopupDismissListener(SettingActivity.this));
            optionDialog.show();
            break;
        case R.id.update_lay:{
            UpgradeManager.launchDownloadService(false);
        }
            break;
        case R.id.to_teammember_button:
            Bundle memberBundle = new Bundle();
            // Leader status is read from the leader panel's visibility, which updateViews sets
            // from the creator check.
            if(leaderPanel.getVisibility()==View.VISIBLE){
                memberBundle.putBoolean("isLeader", true);
            }else{
                memberBundle.putBoolean("isLeader", false);
            }
            AppUtils.startActivity(SettingActivity.this,MyTeamMemberActivity.class,memberBundle);
            break;
        case R.id.suggest_lay:{
            // Opens the feedback address from resources in a viewer; an empty string does nothing.
            String url = getString(R.string.feedback_url);
            if(url!=null && url.length()!=0){
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if( this != null ){
                    startActivity(intent);
                }else{
                    MyApplication.context.startActivity(intent);
                }

                break;
            }

        }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Bundle b = getIntent().getExtras();
        if(b!=null){
            // Without extras the flag stays false, so the info panel is shown.
            partInfoOnly = b.getBoolean("partInfo", false);
        }
        doorWidget = new TeamSearchWidget(SettingActivity.this);
        doorWidget.setVisible(false);
        AccountManager.getInstance();
        createUserId = PrefsUtils.getString("createUserId");
        // The handler must exist before any task can post a result to it.
        handler = new Handler(this);
        this.findViewById(R.id.others_lay).setOnClickListener(this);
        this.findViewById(R.id.back_btn).setOnClickListener(this);
        this.findViewById(R.id.update_lay).setOnClickListener(this);
        this.findViewById(R.id.suggest_lay).setOnClickListener(this);
        createUserText = (TextView)findViewById(R.id.createUserName_text);
        currentVersionText = (TextView)findViewById(R.id.cuerent_version_text);
        changeTeamButton =  (ImageView)findViewById(R.id.change_team_button);
        nickText = (EditText)findViewById(R.id.nicknameText);
        nickText.setOnFocusChangeListener(this);
        saveButton =  (ImageView)findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        nicknameContainer = (LinearLayout)findViewById(R.id.nickname_container);
        toMemberListButton = (ImageView)findViewById(R.id.to_teammember_button);
        toMemberListButton.setOnClickListener(this);
        leaderPanel = (RelativeLayout)findViewById(R.id.edit_team_lay);
        infoPanel = (RelativeLayout)findViewById(R.id.info_layout);
        playVoiceSwitch = (SlipButton)findViewById(R.id.paly_voice_switch);
        playVoiceSwitch.setOnChangeListener("", new PlayVoiceSwitchListener(this));
        useVoiceKeySwitch = (SlipButton)findViewById(R.id.use_voice_key);
        useVoiceKeySwitch.setOnChangeListener("", new UseVoiceKeyListener(this));
        playVoiceBeforeSendSwitch = (SlipButton)findViewById(R.id.play_voioce_befor_send_msg);
        playVoiceBeforeSendSwitch.setOnChangeListener("", new PlayVoiceBeforeSendListener(this));
        AccountManager.getInstance();
        currentUid = PrefsUtils.getString("uid");
        // Each dialog is created only if it is not there yet, so an existing instance is kept.
        if (optionDialog == null) {
            optionDialog = new MessageDialog(SettingActivity.this);
        }
        if (loadingDialog == null) {
            loadingDialog = AppUtils.createLoadingDialog(SettingActivity.this);
        }
        // updateViews comes after every view lookup and after currentUid is read, because it uses
        // all of them.
        updateViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvorix.ptt.close");
        // The receiver field is already set during construction; it stays registered until
        // onDestroy.
        registerReceiver(closeReceiver,filter);
        AppLog.error("settingActivity","oncreate");
    }
    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed so it does not stay attached to the window of a
        // destroyed activity.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
        AppLog.error("settingActivity","onDestroy");
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus switches the field to edit styling; losing focus keeps that styling until
        // the save click resets it.
        if(hasFocus){
            nicknameContainer.setBackgroundResource(R.drawable.selarea);
            saveButton.setBackgroundResource(R.drawable.edit_mask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the preferences each time the screen comes back, so values changed while it was
        // hidden appear.
        updateViews();
    }

    /**
     * Fills the views from stored preferences; it is called from onCreate, from onResume and after
     * a successful rename.
     */
    private void updateViews() {
        playVoiceSwitch.setChecked(PrefsUtils.getBoolean("paly_voice"));
        useVoiceKeySwitch.setChecked(PrefsUtils.getBoolean("use_voice_key"));
        playVoiceBeforeSendSwitch.setChecked(PrefsUtils.getBoolean("play_voioce_befor_send"));
        AccountManager.getInstance();
        String nickStr = PrefsUtils.getString("nickname");
        nickText.setText(nickStr);
        // Puts the cursor after the last character of the nickname.
        nickText.setSelection(nickStr.length());
        String tip = getResources().getString(R.string.createuser_info);
        AccountManager.getInstance();
        String createuser = PrefsUtils.getString("createUserName");
        // The creator line is the tip text followed by the creator name in two color spans; for
        // example, a 5-character tip and the name "Ann" give one color over 0–5 and another over
        // 5–8.
        String username = tip + createuser;
        SpannableStringBuilder style = new SpannableStringBuilder(username);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.MidnightBlue)), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Forestgreen)), tip.length(), username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // team leader sees the team editing panel
        if(currentUid!=null && createUserId !=null && createUserId.length()>0&& currentUid.equals(createUserId)){
            leaderPanel.setVisibility(View.VISIBLE);
            changeTeamButton.setOnClickListener(this);
            createUserText.setText(style);
        }else{
            createUserText.setText(style);
            leaderPanel.setVisibility(View.GONE);
        }
        // partInfoOnly is fixed in onCreate, so this choice is the same on every refresh.
        if(partInfoOnly){
            infoPanel.setVisibility(View.GONE);
        }else{
            infoPanel.setVisibility(View.VISIBLE);
        }

        // If reading the package info fails, the exception is printed and the version text is left
        // unchanged.
        try {
            PackageInfo pi = MyApplication.context.getPackageManager().getPackageInfo(MyApplication.context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(pi!=null && pi.versionName!=null){
                currentVersionText.setText("("+getString(R.string.cureent_version)+pi.versionName+")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction, so onCreate and onDestroy register and unregister the same
     * instance.
     */
    private BroadcastReceiver closeReceiver = new CloseBroadcastReceiver(SettingActivity.this);
}
