/*
 * Logs in with a single account field. Tapping the login image, or pressing Go on the keyboard,
 * checks the network and the account format, reads the cached location, shows a non-cancelable
 * loading dialog, disables the button and hands this activity as a Runnable to TaskExecutor. run
 * gets the IMEI, calls AccountManager.login and sends the ApiResult to the handler as what 1.
 * handleMessage then re-enables the button and either starts XMPPService, sets the voice
 * preferences and opens SearchTeamActivity, or shows a failure toast. exitPressed makes back exit
 * the app only on a second consecutive press.
 */
package com.galvorix.ptt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.NetworkUtil;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.DeviceUtil;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.util.StringUtil;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.ToastUtil;
import com.galvorix.ptt.xmpp.XMPPService;

public class LoginActivity extends BasicActivity
    implements android.os.Handler.Callback, android.view.View.OnClickListener, android.widget.TextView.OnEditorActionListener, Runnable
{

    public LoginActivity()
    {
        exitPressed = false;
    }

    /**
     * Any touch clears exitPressed, so a touch between two back presses makes the next back press
     * warn again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        exitPressed = false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return false;

        case 1:
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // Re-enabled on every result, whether the login succeeded or not, undoing the disable
            // in onClick.
            loginButton.setClickable(true);
            if (message.obj != null)
            {
                ApiResult result = (ApiResult)message.obj;
                if (result.success)
                {
                    // On success the three voice options are switched on and SearchTeamActivity
                    // opens with fromSetting false and teamMode 2; finish removes the login screen
                    // from the back stack.
                    startService(new Intent(this, XMPPService.class));
                    PrefsUtils.putBoolean("use_voice_key", true);
                    PrefsUtils.putBoolean("paly_voice", true);
                    PrefsUtils.putBoolean("play_voioce_befor_send", true);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromSetting", false);
                    bundle.putInt("teamMode", 2);
                    AppUtils.startActivity(this, SearchTeamActivity.class, bundle);
                    ToastUtil.showToastRes(R.string.login_suss, Toast.LENGTH_SHORT);
                    finish();
                    return false;
                }
                // errorCode is numeric. Only 101, 201, 202, 203 and 301 map to a text,
                // shown after the generic failure text and a colon. Any other code, or no code,
                // shows the generic failure toast alone.
                if (result.errorCode != null && result.errorCode.length() > 0)
                {
                    // Map the server's error code to a readable message
                    int code = Integer.valueOf(result.errorCode).intValue();
                    String reason;
                    switch (code)
                    {
                    default:
                        reason = null;
                        break;

                    case 101: 
                        reason = "\u91CD\u590D\u6CE8\u518C";
                        break;

                    case 201: 
                        reason = "\u7528\u6237\u540D\u6216\u8005\u5BC6\u7801\u9519\u8BEF";
                        break;

                    case 202: 
                        reason = "\u7528\u6237\u540D\u5BC6\u7801\u9519\u8BEF";
                        break;

                    case 203: 
                        reason = "\u7528\u6237\u540D\u6216\u8005\u5BC6\u7801\u9519\u8BEF";
                        break;

                    case 301: 
                        reason = "\u7535\u8BDD\u53F7\u7801\u672A\u7ED1\u5B9A";
                        break;
                    }
                    // Example: errorCode "201" sets a mapped text and shows login_fail, a colon
                    // and that text; "500" leaves message null and falls through to the plain
                    // login_fail toast. Any message the server sent is replaced here.
                    result.message = reason;
                    if (result.message != null && result.message.length() > 0)
                    {
                        ToastUtil.showToast((new StringBuilder(String.valueOf(getString(R.string.login_fail)))).append(":").append(result.message).toString(), Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            }
            // Reached when obj is null, errorCode is null or empty, or the code has no mapped
            // text.
            ToastUtil.showToastRes(R.string.login_fail, Toast.LENGTH_SHORT);
            break;
        }
        return false;
    }

    @Override
    public void onClick(View view)
    {
        // Only the login image continues; a tap on the account field, which also uses this
        // listener, returns through default.
        switch (view.getId())
        {
        default:
            return;

        case R.id.iv_login: 
            if (!NetworkUtil.isNetworkAvailable(this))
            {
                ToastUtil.showToast(getResources().getString(R.string.app_error_network), Toast.LENGTH_SHORT);
                return;
            }
            account = accountInput.getText().toString().trim();
            // Latitude and longitude come from the LBSManager cache started in onCreate and are
            // stored in fields for run to read.
            latitude = LBSManager.getInstance().getLocationCache().getLatitude();
            longitude = LBSManager.getInstance().getLocationCache().getLongitude();
            break;
        }
        // The empty check runs before the format check; each failure shows its own toast and
        // starts nothing.
        if (account.length() > 0)
        {
            if (StringUtil.isValidAccount(account))
            {
                inputMethodManager.hideSoftInputFromWindow(accountInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Created on the first attempt and reused after that; it cannot be cancelled, so
                // the user waits for handleMessage to dismiss it.
                if (loadingDialog == null)
                    loadingDialog = AppUtils.createLoadingDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Disabled so a second tap cannot start another login while one is pending.
                loginButton.setClickable(false);
                TaskExecutor.getInstance().execute(this);
                return;
            } else
            {
                ToastUtil.showToast(getResources().getString(R.string.login_input_erro), Toast.LENGTH_SHORT);
                return;
            }
        } else
        {
            ToastUtil.showToast(getResources().getString(R.string.login_input_null), Toast.LENGTH_SHORT);
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.login);
        // Started here because onClick reads its location cache when login is tapped.
        LBSManager.getInstance().start();
        handler = new Handler(this);
        loginButton = (ImageView)findViewById(R.id.iv_login);
        loginButton.setOnClickListener(this);
        accountInput = (EditText)findViewById(R.id.et_input);
        accountInput.setOnClickListener(this);
        accountInput.setOnEditorActionListener(this);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the manager is used to hide
        // the keyboard before a login starts.
        inputMethodManager = (InputMethodManager)getSystemService("input_method");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
        // Go on the keyboard acts like tapping login. Returning
        // false keeps the editor's default handling.
        case EditorInfo.IME_ACTION_GO:
            onClick(loginButton);
            break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        default:
            exitPressed = false;
            return super.onKeyDown(keyCode, event);

        // Every key but back clears exitPressed.
        case KeyEvent.KEYCODE_BACK:
            break;
        }
        // First back press only warns; the second one exits
        if (!exitPressed)
        {
            exitPressed = true;
            ToastUtil.showToastRes(R.string.app_again_exit, Toast.LENGTH_SHORT);
            return true;
        } else
        {
            // On the second consecutive back press, exitApp is called, the flag is reset and the
            // key is passed on to the default handling.
            getParent();
            AppUtils.exitApp();
            exitPressed = false;
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void run()
    {
        // Coordinates go to login as text through String.valueOf, so a latitude of 31.5 is sent as
        // "31.5"; no message is sent when the IMEI is null.
        String imei = DeviceUtil.getImei(this);
        if (imei != null)
        {
            // obtainMessage takes a pooled Message bound to handler, and sendMessage delivers it
            // to handleMessage on the thread that created handler.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = AccountManager.getInstance().login(account, String.valueOf(latitude), String.valueOf(longitude), imei);
            AppLog.error("LoginActivity", (new StringBuilder("lat:")).append(String.valueOf(latitude)).append(":lon:").append(String.valueOf(longitude)).append(":imei:").append(imei).toString());
            handler.sendMessage(message);
        }
    }

    private EditText accountInput;
    /**
     * account, latitude and longitude are written in onClick before the task is handed off and are
     * read later by run.
     */
    private String account;
    private Handler handler;
    private double latitude;
    private InputMethodManager inputMethodManager;
    /**
     * Set by the first back press and cleared by a touch, by any other key or by the exit itself.
     */
    private boolean exitPressed;
    private ImageView loginButton;
    private double longitude;
    private LoadingDialog loadingDialog;
}
