/*
 * Shows the stored nickname in two colors and two image buttons, then routes the choice through a
 * Handler on the main thread. The right button needs a network connection. Each button plays a 200
 * ms tilt on its icon and disables itself, and the attached listener objects take over when the
 * animation ends. Message 2 shows a non-cancelable loading dialog and runs CreateGroupTask with
 * the cached location. Message 1 carries the Boolean result: success opens SearchTeamActivity in
 * team mode 1 and finishes this screen, anything else shows a failure toast. Back must be pressed
 * twice to exit.
 */
package com.galvorix.ptt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.api.NetworkUtil;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.ToastUtil;

/**
 * Role choice screen. Its handler messages: 1 ends a team request, 2 starts a team creation, 3
 * re-enables the left button and 4 opens team search in mode 2.
 */
public class ChooseIdentityActivity extends BasicActivity implements Handler.Callback,
		View.OnClickListener {

	private TextView nicknameView;
	private ImageView leftButton;
	private ImageView rightButton;
	private LinearLayout identityLayout;
	private ImageView leftIcon;
	private ImageView rightIcon;
	/**
	 * Created once in onCreate and shown by message 2. Message 1 and onDestroy dismiss it when it
	 * is still showing.
	 */
	private LoadingDialog loadingDialog;
	Handler handler;

	/**
	 * Set by the first back press and cleared by any touch or any other key, so only two back
	 * presses in a row exit.
	 */
	private boolean exitArmed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityStack.finishAll();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_identity);
		// Starts location tracking. Message 2 later reads the latitude and longitude from its
		// location cache.
		LBSManager.getInstance().start();
		handler = new Handler(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);
		identityLayout = (LinearLayout) findViewById(R.id.identity_layout);
		nicknameView = (TextView) findViewById(R.id.identity_nickname);
		rightButton = (ImageView) findViewById(R.id.img_stylist);
		rightIcon = (ImageView) findViewById(R.id.img_stylist_i);
		leftButton = (ImageView) findViewById(R.id.img_buyer);
		leftIcon = (ImageView) findViewById(R.id.img_buyer_i);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		// Called again in onResume, so the nickname is re-read from preferences each time the
		// screen returns to the front.
		updateNickname();

		if (loadingDialog == null) {
			loadingDialog = AppUtils.createLoadingDialog(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateNickname();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// the first back press only arms the exit, the second one leaves the app
			if (!exitArmed) {
				exitArmed = true;
				ToastUtil.showToastRes(R.string.arm_exit_str, Toast.LENGTH_SHORT);
				return true;
			} else {
				getParent();
				AppUtils.exitApp();
			}

		default:
			break;
		}
		// Reached by any non-back key, and also after exitApp returns, because the back case has
		// no break.
		exitArmed = false;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Colors the nickname and the suffix separately. For a 4-character nickname, characters 0 to 3
	 * get the point color and everything from index 4 to the end of the suffix gets the light
	 * color.
	 */
	private void updateNickname() {
		identityLayout.setVisibility(View.VISIBLE);
		AccountManager.getInstance();
		String nickname = PrefsUtils.getString("nickname");
		String name = nickname + getResources().getString(R.string.name_suffix);
		SpannableStringBuilder ssb = new SpannableStringBuilder(name);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.text_nickname_color_point));
		ssb.setSpan(colorSpan, 0, nickname.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		colorSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.text_nickname_color_light));
		ssb.setSpan(colorSpan, nickname.length(), name.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		nicknameView.setText(ssb);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// A null obj, or a false result, skips this block and falls through to the failure
			// toast below.
			if (msg.obj != null) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The right button was disabled in onClick. It becomes usable again here whenever
				// a result object is present.
				rightButton.setClickable(true);
				// The task must post a Boolean here, because the object is unboxed directly.
				boolean ret = (Boolean) msg.obj;
				if (ret) {
					ToastUtil.showToast(getResources().getString(
							R.string.group_chat_search_nearby_succ), Toast.LENGTH_SHORT);
					Bundle b = new Bundle();
					b.putBoolean("fromSetting", false);
					b.putInt("teamMode", 1);
					AppUtils.startActivity(ChooseIdentityActivity.this,
							SearchTeamActivity.class, b);
					finish();
					break;
				}
			}

			ToastUtil.showToast(
					getResources().getString(R.string.team_create_failed),
					Toast.LENGTH_SHORT);
			break;
		case 2:
			LBSManager lbsManager = LBSManager.getInstance();
			double lat = lbsManager.getLocationCache().getLatitude();
			double lon = lbsManager.getLocationCache().getLongitude();
			// Not cancelable, so the dialog cannot be backed out of while CreateGroupTask runs.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			// CreateGroupTask receives this activity, and its result is expected back as message
			// 1.
			TaskExecutor.getInstance().execute(new CreateGroupTask(this, lat, lon));
			break;
		case 3:
			leftButton.setClickable(true);
			break;
		case 4:
			Bundle b = new Bundle();
			b.putBoolean("fromSetting", false);
			b.putInt("teamMode", 2);
			AppUtils.startActivity(ChooseIdentityActivity.this, SearchTeamActivity.class, b);
			break;
		default:
			break;
		}
		// Returning false also lets the Handler's own handleMessage run. The plain Handler created
		// in onCreate does nothing there.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_stylist:
			// While offline, only a toast is shown: no animation runs and the button stays
			// clickable.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(getResources().getString(R.string.net_unavailable),
						Toast.LENGTH_SHORT);
				break;
			}

			// Turns the icon 0 to 18 degrees around a pivot 70% across and halfway down. With
			// fillAfter false, the icon returns to its resting angle when the animation ends.
			RotateAnimation rightAnim = new RotateAnimation(0, 18,
					Animation.RELATIVE_TO_SELF, 0.7f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rightAnim.setDuration(200);
			rightAnim.setFillAfter(false);
			rightAnim.setAnimationListener(new CreateTeamAnimListener(this));
			rightIcon.startAnimation(rightAnim);
			// Stays disabled until message 1 re-enables it.
			rightButton.setClickable(false);
			break;
		case R.id.img_buyer:
			// Mirrors the right button: -18 degrees around a pivot 30% across. The button stays
			// disabled until message 3.
			RotateAnimation leftAnim = new RotateAnimation(0, -18,
					Animation.RELATIVE_TO_SELF, 0.3f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			leftAnim.setDuration(200);
			leftAnim.setFillAfter(false);
			leftAnim.setAnimationListener(new JoinTeamAnimListener(this));
			leftIcon.startAnimation(leftAnim);
			leftButton.setClickable(false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch disarms the pending exit, so an earlier back press no longer counts.
		exitArmed = false;
		return super.dispatchTouchEvent(ev);
	}
}
