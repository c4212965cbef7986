/*
 * Application entry point that publishes the application context and screen metrics as statics,
 * then starts the shared thread pool, crash handler and location service, creates the ptt folders
 * on external storage, creates the voice player, and raises music and system volume to the maximum
 * after saving the old levels; onTerminate destroys the location manager.
 */
package com.galvorix.ptt;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Process;
import android.widget.Toast;

import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.ExternalStorage;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.ToastUtil;
import com.tortaro.vas.config.ServerConfig;

import java.io.File;

public class MyApplication extends Application {
	public static Context context;
	private AudioManager audioManager;
	/**
	 * Preference keys holding the music and system stream volumes recorded before onCreate raised
	 * them.
	 */
	public static  String  streamMusic="stream_music";
	public static  String  streamSystem="stream_system";

	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set first, because the next lines and the singletons started below read
		// MyApplication.context.
		context = this;
		ServerConfig.host = getString(R.string.server_host);
		AppConstants.density = getResources().getDisplayMetrics().density;
		AppConstants.screenWidth = MyApplication.context.getResources().getDisplayMetrics().widthPixels;
		AppConstants.screenHeight = MyApplication.context.getResources().getDisplayMetrics().heightPixels;
		AppLog.info("onCreate:" + this.getClass().getName() + "-pid:" + Process.myPid() + "-Uid:"
				+ Process.myUid());

		// 启动线程池
		TaskExecutor.getInstance();

		// 安装异常捕获
		CrashHandler.getInstance().install();

		// 初始化并启动定位
		LBSManager.getInstance().initMap();
		LBSManager.getInstance().start();

		if (ExternalStorage.isExternalStorageMounted()) {

			// File.mkdir creates only the last path element, so ptt must be made before log and
			// voice below; each call is skipped when its folder already exists.
			File pttDir = new File(Environment.getExternalStorageDirectory(), "ptt//");
			if (!pttDir.exists()) {
				pttDir.mkdir();
			}

			File pttLog = new File(Environment.getExternalStorageDirectory(), "ptt//log//");
			if (!pttLog.exists()) {
				pttLog.mkdir();
			}
                                      
			File pttVoice = new File(Environment.getExternalStorageDirectory(), "ptt//voice//");
			if (!pttVoice.exists()) {
				pttVoice.mkdir();
			}
			
		} else {
			// 手机未安装外部存储设备
			ToastUtil.showToastRes(R.string.external_storage_not_mounted, Toast.LENGTH_LONG);
		}

		// 初始化播放器
		VoicePlayer.getInstance();
		//音量设置为最大，保存设置之前的音量
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The current levels are saved before being overwritten; doing these steps in the other
		// order would store the maximum instead.
		PrefsUtils.putInt(streamMusic, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		PrefsUtils.putInt(streamSystem, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
		// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change silent by dropping any sound or vibration
		// queued for the volume change.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		
		 
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppLog.info("onLowMemory:" + this.getClass().getName() + "-pid:" + Process.myPid() + "-Uid:"
				+ Process.myUid());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LBSManager.getInstance().destroy();
		AppLog.info("onTerminate:" + this.getClass().getName() + "-pid:" + Process.myPid() + "-Uid:"
				+ Process.myUid());
	}

}
