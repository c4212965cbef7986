/*
 * Runs the team chat screen: a ViewFlipper holds the message list as child 0 and a map as child 1.
 * The two are swapped with 3D flips by the switch button or by a strong shake. Voice is recorded
 * while the talk button is held or, when the use_voice_key preference is on, while a volume key is
 * held. A broadcast receiver listens for XMPP voice, location and close actions. onResume and
 * onPause pair the accelerometer listener, the map controller, a screen wake lock and
 * XMPPService.notifyOnVoice. A Handler sequences the delayed work: 2 initializes the map, 1 then
 * shows it, 3 starts the upgrade download, 4 opens the guide and 5 marks the history as exhausted.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.BasicMapActivity;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.chat2.ChatAdapter;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.service.TimerService;
import com.galvorix.ptt.upgrade.UpgradeManager;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.util.Rotate3dAnimation;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.MapLocationController;
import com.galvorix.ptt.widget.TeamSearchWidget;
import com.galvorix.ptt.widget.ToastUtil;
import com.galvorix.ptt.widget.VoiceRecorder;
import com.galvorix.ptt.xmpp.XMPPService;

public class DialogueActivity extends BasicMapActivity implements Runnable,
		SensorEventListener, Handler.Callback, View.OnClickListener, View.OnTouchListener,
		ServiceConnection {
	private Handler messageHandler;
	private MapLocationController mapController;
	private BroadcastReceiver xmppReceiver;
	/**
	 * Read from the intent extras. It decides whether the door widget is shown, and is reset to
	 * false either way.
	 */
	private Boolean openDoor = false;
	TeamSearchWidget doorWidget;

	private Button listTabButton;
	private Button mapTabButton;
	private ViewFlipper viewFlipper;
	private ListView messageList;
	private CursorAdapter messageAdapter;
	private Rotate3dAnimation flipFrontOut;
	private Rotate3dAnimation flipFrontIn;
	private Rotate3dAnimation flipBackOut;
	private Rotate3dAnimation flipBackIn;

	private LoadingDialog loadingDialog;

	private Button talkButton;
	private VoiceRecorder voiceRecorder;
	/**
	 * Time of the last accepted talk press. Presses less than 1000 ms after it are ignored.
	 */
	private long lastTalkPressTime;
	/**
	 * True only when the last ACTION_DOWN was accepted. Only then does the matching ACTION_UP stop
	 * recording.
	 */
	private boolean talkPressed = false;

	/**
	 * Set first in onDestroy, so handleMessage drops every later message, including 4 and 5, which
	 * onDestroy does not remove.
	 */
	private boolean destroyed = false;

	private LayoutInflater inflater;
	private RelativeLayout headerLayout;

	/**
	 * Time of the last accepted shake, used for a one-second debounce.
	 */
	private long lastShakeTime;
	private SensorManager sensorManager;

	private ImageView speakerIcon;
	private AnimationDrawable speakingAnimation;

	private View switchButton;
	private View voiceIndicator;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Held keys repeat ACTION_DOWN. This flag makes only the first down start recording and only a
	 * following up stop it.
	 */
	private boolean voiceKeyDown = false;
	private String ownUid;
	private String createUserId;
	private boolean voiceKeyEnabled;
	private TextView nicknameView;
	private Button moreButton;

	/**
	 * Set by the first back press and cleared by any touch or any other key.
	 */
	private boolean backPressed = false;

	/**
	 * Keeps the current pixel offset while jumping to an item. At the top of the list, child 0 is
	 * the header view, so child 1's top is used instead. The header takes list position 0, so pos
	 * 3 selects list position 4, which is adapter item 3.
	 */
	private void scrollToPosition(int pos) {
		View visView = null;
		int firstVisibleItem = messageList.getFirstVisiblePosition();
		if (firstVisibleItem == 0) {
			visView = messageList.getChildAt(1);
		} else {
			visView = messageList.getChildAt(0);
		}

		int top = visView.getTop();
		messageList.setSelectionFromTop(pos + 1, top);
	}

	public final void refreshController() {
	}

	/**
	 * Reloads through ChatAdapter only when the adapter already has a cursor. The cursor fetched
	 * before the reload is closed at the end.
	 */
	public final void refreshMessages(boolean adjustPosition) {
		Cursor c = messageAdapter.getCursor();
		if (c != null) {
			ChatAdapter adapter = (ChatAdapter) messageAdapter;
			adapter.reload();
		}
		messageAdapter.notifyDataSetChanged();
		if (adjustPosition) {
			// Jumps to the last item, so the newest message is visible.
			messageList.setSelection(messageAdapter.getCount() - 1);
		}

		// With 9 items the header is hidden. With 10 or more it is shown, and the label is reset
		// to more_history, replacing a no_history label set by message 5.
		if (messageAdapter.getCount() < 10) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			moreButton.setText(getResources().getString(R.string.more_history));
		}

		if (c != null) {
			c.close();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ActivityStack.finishAll() is called before super.onCreate.
		ActivityStack.finishAll();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialogue);
		AccountManager.getInstance();
		// Without a team, the activity finishes before any view is bound. onDestroy null-checks
		// the handler, receiver and map controller for this case.
		if (!AccountManager.hasTeam()) {
			AppLog.error("ptt", "data error,activity finish");
			finish();
			return;
		}
		Bundle b = getIntent().getExtras();
		if (b != null) {
			openDoor = b.getBoolean("openDoor");
		}
		messageHandler = new Handler(this);
		inflater = LayoutInflater.from(this);
		headerLayout = (RelativeLayout) inflater.inflate(R.layout.list_header_temp, null);
		doorWidget = new TeamSearchWidget(this);

		// When requested, the door widget is made visible and then close() is called on it.
		// Otherwise it is hidden.
		if (openDoor) {
			openDoor = false;
			doorWidget.setVisible(true);
			doorWidget.close();
		} else {
			openDoor = false;
			doorWidget.setVisible(false);
		}

		moreButton = (Button) headerLayout.findViewById(R.id.show_more);
		// The button is not clickable, so taps reach the qm_history layout listener, which loads
		// earlier messages.
		moreButton.setClickable(false);
		RelativeLayout moreLayout = (RelativeLayout) headerLayout.findViewById(R.id.qm_history);
		moreLayout.setOnClickListener(this);

		speakingAnimation = (AnimationDrawable) getResources().getDrawable(
				R.drawable.speaker_animation);
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		voiceIndicator = findViewById(R.id.voice_indicator);
		speakerIcon = (ImageView) findViewById(R.id.speaker_icon);
		speakerIcon.setBackgroundDrawable(speakingAnimation);

		mapController = new MapLocationController(this);
		voiceRecorder = new VoiceRecorder(this);

		// Makes the volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.btnSetting).setOnClickListener(this);
		switchButton = findViewById(R.id.img_switch);
		switchButton.setOnClickListener(this);

		talkButton = (Button) findViewById(R.id.talk_button);
		talkButton.setOnTouchListener(this);
		listTabButton = (Button) findViewById(R.id.tab_list);
		// Neither tab button is clickable. onClick only swaps their backgrounds to mark which view
		// is shown.
		listTabButton.setClickable(false);
		mapTabButton = (Button) findViewById(R.id.tab_map);
		mapTabButton.setClickable(false);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		messageList = (ListView) findViewById(R.id.contact_list);

		findViewById(R.id.btnZoomIn).setOnClickListener(this);
		findViewById(R.id.btnZoomOut).setOnClickListener(this);
		findViewById(R.id.btnLocation).setOnClickListener(this);

		messageAdapter = new ChatAdapter(this, messageHandler);
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView after an adapter is set.
		messageList.addHeaderView(headerLayout);
		messageList.setAdapter(messageAdapter);
		if (messageAdapter.getCount() < 10) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
		}
		nicknameView = (TextView) findViewById(R.id.text_title);
		AccountManager.getInstance();
		nicknameView.setText(PrefsUtils.getString("nickname"));

		// The front pair turns the list out from 0 to 90 degrees and in from -90 to 0. The back
		// pair below mirrors it for the map. Each animation lasts 600 ms.
		flipFrontOut = new Rotate3dAnimation(0, 90, AppConstants.screenWidth);
		flipFrontIn = new Rotate3dAnimation(-90, 0, AppConstants.screenWidth);
		flipFrontOut.setDuration(600);
		flipFrontIn.setDuration(600);

		flipBackOut = new Rotate3dAnimation(0, -90, AppConstants.screenWidth);
		flipBackIn = new Rotate3dAnimation(90, 0, AppConstants.screenWidth);
		flipBackOut.setDuration(600);
		flipBackIn.setDuration(600);

		// Runs run() on the executor, which finishes this activity when
		// AccountManager.restartIfNoTeam() returns true.
		TaskExecutor.getInstance().execute(this);

		// The receiver handles the three XMPP actions and the close action, and is unregistered in
		// onDestroy.
		xmppReceiver = new DialogueBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("com.tortaro.ppt.xmpp.ReceiveVoiceMsg");
		intentFilter.addAction("com.tortaro.ppt.xmpp.ReceiveLocationMsg");
		intentFilter.addAction("com.tortaro.ppt.xmpp.ReceiveVoiceMsgNotFirst");
		intentFilter.addAction("com.galvorix.ptt.close");
		registerReceiver(xmppReceiver, intentFilter);

		VoicePlayer.getInstance();

		startService(new Intent(this, XMPPService.class));
		AccountManager.getInstance();
		ownUid = PrefsUtils.getString("uid");
		AccountManager.getInstance();
		createUserId = PrefsUtils.getString("createUserId");
		// TimerService starts only when the stored createUserId is non-empty and equals the stored
		// uid. onNewIntent repeats this check with the same two values read here.
		if (ownUid != null && createUserId != null && createUserId.length() > 0
				&& createUserId.equals(ownUid)) {
			startService(new Intent(this, TimerService.class));
		}
		// The upgrade check waits 30 s. The guide opens after 100 ms until GuideActivity sets
		// guideKey.
		messageHandler.sendEmptyMessageDelayed(3, 30000);
		if (!PrefsUtils.getBoolean(AppConstants.guideKey)) {
			messageHandler.sendEmptyMessageDelayed(4, 100);
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		if (messageHandler != null) {
			// Pending map and upgrade messages are dropped. Any message still queued is ignored
			// because destroyed is already set.
			messageHandler.removeMessages(1);
			messageHandler.removeMessages(2);
			messageHandler.removeMessages(3);
		}
		if (xmppReceiver != null) {
			unregisterReceiver(xmppReceiver);
		}
		if (mapController != null) {
			mapController.onDestroy();
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// Stops the location tracking that ChooseIdentityActivity started in its onCreate.
		LBSManager.getInstance().destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AccountManager.getInstance();
		nicknameView.setText(PrefsUtils.getString("nickname"));
		// Registered on every resume and unregistered in onPause, so shakes are only detected
		// while the screen is visible.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		mapController.onResume();
		XMPPService.notifyOnVoice = false;
		// The preference is re-read on every resume. When it is on, a bright-screen wake lock is
		// held until onPause or onDestroy releases it.
		voiceKeyEnabled = PrefsUtils.getBoolean("use_voice_key");
		if (voiceKeyEnabled) {
			if (wakeLock == null) {
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PTT");
				wakeLock.acquire();
			}
		}

		startService(new Intent(this, XMPPService.class));
	}

	@Override
	public void onPause() {
		super.onPause();

		sensorManager.unregisterListener(this);
		mapController.onPause();
		XMPPService.notifyOnVoice = true;

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AccountManager.getInstance();
		if (!AccountManager.hasTeam()) {
			AppLog.error("ptt", "data error,activity finish");
			finish();
			return;
		}
		AccountManager.getInstance();
		nicknameView.setText(PrefsUtils.getString("nickname"));
		startService(new Intent(this, XMPPService.class));
		if (ownUid != null && createUserId != null && createUserId.length() > 0
				&& createUserId.equals(ownUid)) {
			startService(new Intent(this, TimerService.class));
		}
		TaskExecutor.getInstance().execute(this);
		refreshMessages(true);
		refreshController();
	}

	@Override
	public void run() {
		AccountManager.getInstance();
		if (AccountManager.restartIfNoTeam()) {
			AppLog.error("ptt", "find data error,activity finish");
			finish();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The second press stops both services and destroys VoicePlayer before exitApp. Control
		// then falls into default, which clears the flag.
		case KeyEvent.KEYCODE_BACK:
			// the first back press only arms the exit, the second one stops the services and leaves
			if (!backPressed) {
				backPressed = true;
				ToastUtil.showToastRes(R.string.arm_exit_str, Toast.LENGTH_SHORT);
				return true;
			} else {
				stopService(new Intent(this, XMPPService.class));
				stopService(new Intent(this, TimerService.class));
				VoicePlayer.getInstance().destroy();
				AppUtils.exitApp();
			}

		default:
			break;
		}
		backPressed = false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			AppLog.error("ptt", "KEYCODE_VOLUME:" + (event.getAction() == KeyEvent.ACTION_DOWN ?"donw":"up"));
			if (voiceKeyEnabled) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && !voiceKeyDown) {
					// Recording starts only when AppUtils.hasEnoughStorage() allows it. Otherwise
					// voiceKeyDown stays false, and the key-up is ignored.
					if (AppUtils.hasEnoughStorage()) {
						voiceKeyDown = true;
						voiceIndicator.setVisibility(View.VISIBLE);
						speakingAnimation.start();
						VoicePlayer.getInstance().startRecording();
					} else {
						ToastUtil.showToast(getResources().getString(R.string.no_enough_storage),
								Toast.LENGTH_SHORT);
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP && voiceKeyDown) {
					if (speakingAnimation.isRunning()) {
						speakingAnimation.stop();
					}
					VoicePlayer.getInstance().stopRecording();
					voiceIndicator.setVisibility(View.INVISIBLE);
					voiceKeyDown = false;
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		int type = sensor.getType();
		float[] values = event.values;
		// a strong shake switches between the list and the map
		if (type == Sensor.TYPE_ACCELEROMETER) {
			// An axis must exceed 19 m/s², roughly twice gravity, on x or y. Shakes at 0 ms and
			// 800 ms toggle once; a third at 1200 ms toggles again.
			if (Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19) {
				if (System.currentTimeMillis() - lastShakeTime > 1000) {
					lastShakeTime = System.currentTimeMillis();
					AppUtils.vibrate();
					// Reuses the switch button's handler, so a shake flips the view exactly as a
					// tap on that button does.
					onClick(switchButton);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSetting:
			AppUtils.startActivity(this, SettingActivity.class, null);
			break;
		case R.id.img_switch:
			// Child 0 is the list, so this branch moves to the map. The first time, a loading
			// dialog is shown and message 2 is posted 100 ms later. Message 2 runs initMap on the
			// main thread and then posts 1, which dismisses the dialog and shows child 1.
			if (viewFlipper.getDisplayedChild() == 0) {
				listTabButton.setBackgroundResource(R.drawable.contact_button_on_bg);
				mapTabButton.setBackgroundResource(R.drawable.map_button_bg);
				viewFlipper.setInAnimation(flipBackIn);
				viewFlipper.setOutAnimation(flipBackOut);
				if (!mapController.isStarted()) {
					loadingDialog = AppUtils.createLoadingDialog(this);
					loadingDialog.show();
					messageHandler.sendEmptyMessageDelayed(2, 100);
				} else {
					viewFlipper.setDisplayedChild(1);
				}
				mapController.setAutoRefresh(true);
			} else if (viewFlipper.getDisplayedChild() == 1) {
				// Back to the list: map auto refresh stops, and the list reloads scrolled to the
				// newest message.
				listTabButton.setBackgroundResource(R.drawable.contact_button_bg);
				mapTabButton.setBackgroundResource(R.drawable.map_button_on_bg);
				viewFlipper.setInAnimation(flipFrontIn);
				viewFlipper.setOutAnimation(flipFrontOut);
				viewFlipper.setDisplayedChild(0);
				mapController.setAutoRefresh(false);
				refreshMessages(true);
			}
			break;
		case R.id.btnZoomIn:
			mapController.zoomIn();
			break;
		case R.id.btnZoomOut:
			mapController.zoomOut();
			break;
		case R.id.btnLocation:
			mapController.centerOnItems();
			break;
		case R.id.qm_history:
			// Does nothing once message 5 has set the no_history label. refreshMessages resets the
			// label when it runs.
			if (moreButton.getText().equals(getResources().getString(R.string.no_history))) {
				break;
			}
			ChatAdapter c = (ChatAdapter) messageAdapter;
			c.loadEarlier();
			int count = messageAdapter.getCount();
			// Uses the count after loadEarlier. With 23 items, mod is 3 and scrollToPosition(3)
			// runs. With 30 items, mod is 0 and scrollToPosition(10) runs. With 10 or fewer items,
			// the list does not scroll.
			if (count > 10) {
				int mod = count % 10;
				if (mod == 0) {
					scrollToPosition(10);
				} else {
					scrollToPosition(mod);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (destroyed) {
			return false;
		}
		switch (msg.what) {
		case 1:
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				// Cleared so the next switch to an uninitialized map creates a fresh dialog.
				loadingDialog = null;
			}
			viewFlipper.setDisplayedChild(1);
			refreshController();
			break;
		case 2:
			// initMap runs before message 1, so the map is ready when child 1 is displayed.
			mapController.initMap();
			messageHandler.sendEmptyMessage(1);
			break;
		case 3:
			UpgradeManager.launchDownloadService(true);
			break;
		case 4:
			AppUtils.startActivity(this, GuideActivity.class, null);
			break;
		case 5:
			moreButton.setText(getResources().getString(R.string.no_history));
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		backPressed = false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the button still gets its normal touch handling. A press 700 ms after
		// an accepted one is ignored, together with its release. One at 1200 ms is accepted.
		switch (v.getId()) {
		case R.id.talk_button:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// ignore presses that follow the last one within a second
				if (System.currentTimeMillis() - lastTalkPressTime < 1000) {
					talkPressed = false;
					break;
				}
				talkPressed = true;
				lastTalkPressTime = System.currentTimeMillis();
				if (AppUtils.hasEnoughStorage()) {
					voiceRecorder.start();
					talkButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.talk_button_on_bg));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (talkPressed) {
					VoicePlayer.getInstance().stopRecording();
					talkButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.talk_button_bg));
				}
			}
			break;
		}
		return false;
	}
}
