/*
 * Launch screen that decides where the user goes next. onCreate clears the welcome flag when the
 * stored version name differs from the installed one, then checks whether both a uid and a
 * nickname are stored. If they are, run() starts the timer and XMPP services and posts message 3
 * (splash, then message 1 after a second) when the flag is unset, or message 1 directly otherwise.
 * If not, it shows the splash for 1.8 seconds on a first welcome, or goes straight to login as
 * message 2. Message 1 opens the dialogue screen for users with a team and team search for the
 * rest; messages 1 and 2 finish this activity.
 */
package com.galvorix.ptt.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.service.TimerService;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.xmpp.XMPPService;

public class WelcomeActivity extends BasicActivity implements Handler.Callback ,Runnable{
    private Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 sets the welcome flag before routing, so the splash is skipped until the next
        // version change clears the flag.
        switch (msg.what) {
            case 1:
                PrefsUtils.putBoolean(AppConstants.welcomeKey, true);
                AccountManager.getInstance();
                boolean joined = AccountManager.hasTeam();
                if(joined){
                    AppUtils.startActivity(WelcomeActivity.this,DialogueActivity.class,null);
                    finish();
                }else{
                    Bundle b = new Bundle();
                    b.putBoolean("fromSetting", false);
                    b.putInt("teamMode", 2);
                    AppUtils.startActivity(WelcomeActivity.this,SearchTeamActivity.class,b);
                    finish();
                }
                break;
            case 2:
                // Login receives the same extras this activity was launched with.
                AppUtils.startActivity(WelcomeActivity.this,LoginActivity.class,getIntent().getExtras());
                finish();
                break;
            case 3:
                setContentView(R.layout.splash);
                // The splash set by message 3 stays up for one second before routing.
                handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityStack.finishAll();
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        String previousVersion = PrefsUtils.getString("prVersinoName");
        String currentVersion=null;
        try{
            PackageManager manager = MyApplication.context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyApplication.context.getPackageName(), PackageManager.GET_ACTIVITIES);
            currentVersion = info.versionName;
        }catch(Exception e){

        }
        // a new version shows the welcome screen again
        Boolean isWelcome = PrefsUtils.getBoolean(AppConstants.welcomeKey);
        // The flag is cleared only when both versions are known and differ after trimming; for
        // example, stored "1.0" and installed "1.1" clear it, while a first launch with no stored
        // version leaves it alone.
        if(previousVersion!=null&&currentVersion!=null){
            if(!currentVersion.trim().equals(previousVersion.trim())){
                if(isWelcome){
                    PrefsUtils.putBoolean(AppConstants.welcomeKey, false);
                }
            }
        }
        // The installed version is stored on every launch, or null if the lookup failed, which
        // skips the comparison on the next launch.
        PrefsUtils.putString("prVersinoName", currentVersion);
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        String nickName = PrefsUtils.getString("nickname");
        // A user counts as joined only with both a non-empty uid and a non-empty nickname.
        boolean hasJoined = uid!=null&&uid.length()>0&&nickName!=null&&nickName.length()>0;
        if(hasJoined){
            TaskExecutor.getInstance().execute(this);
        }else{
            // Window features must be requested before setContentView, so these calls come before
            // either branch sets content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Boolean welcome = PrefsUtils.getBoolean(AppConstants.welcomeKey);
            if (!welcome) {
                setContentView(R.layout.splash);
                // The flag is set right away, so the next launch without a join skips the splash
                // and goes straight to login.
                handler.sendMessageDelayed(handler.obtainMessage(2), 1800);
                PrefsUtils.putBoolean(AppConstants.welcomeKey, true);
            } else {
                handler.sendEmptyMessage(2);
            }
        }

    }

    @Override
    public void run() {
        startService(new Intent(WelcomeActivity.this, TimerService.class));
        startService(new Intent(WelcomeActivity.this,XMPPService.class));
        if(!PrefsUtils.getBoolean(AppConstants.welcomeKey)){
            handler.sendEmptyMessage(3);
        }else{
            handler.sendEmptyMessage(1);
        }
    }

}
