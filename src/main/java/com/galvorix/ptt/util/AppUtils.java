/*
 * Collects app-wide helpers for starting activities, vibrating, checking storage and shutting
 * down. exitApp shuts down in order: it restores the saved stream volumes and clears the welcome
 * flag. It then cancels notifications, finishes activities and stops location, and only after that
 * kills the process.
 */
package com.galvorix.ptt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.widget.Toast;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.notification.NotificationHelper;
import com.galvorix.ptt.widget.LoadingDialog;
import com.galvorix.ptt.widget.ToastUtil;

import java.io.File;

public final class AppUtils {
    private static AudioManager audioManager;
    /**
     * Creates a loading dialog with the loading message.
     *
     * @param act
     *            the parent activity
     * @return the created loading dialog
     */
    public static LoadingDialog createLoadingDialog(Activity act) {
        // Initialize loading dialog
        String title = act.getString(R.string.app_name);
        String message = act.getString(R.string.data_loading);

        // Create loading dialog
        return new LoadingDialog(act, message);
    }

    /**
     * 启动Activity 清空栈
     *
     * @param activity
     * @param nextActivityClass
     */
    public static void startActivityClearingStack(Activity activity,
                                                  Class nextActivityClass) {
        // Finishing the tracked activities first leaves the new activity as the only one in the
        // stack.
        ActivityStack.finishAll();
        AppUtils.startActivity(activity, nextActivityClass,  null);
    }

    /**
     * @param value
     *            for put data
     */
    public static void startActivity(Activity from, Class newActivity,
                                     Bundle value) {
        Intent i = new Intent(from, newActivity);
        if (value != null) {
            i.putExtras(value);
        }
        from.startActivity(i);
    }

    public static void startActivityInNewTask(Context fromContext,
                                              Class toActivity, Bundle bundle) {
        Intent i = new Intent(fromContext, toActivity);
        // Needed when fromContext is not an Activity, such as the application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (null != bundle) {
            i.putExtras(bundle);
        }
        fromContext.startActivity(i);
    }

    public static long[] getVibratePattern() {
        // Waits 0 ms and then vibrates for 100 ms, a single short buzz.
        long[] pattern = new long[2];
        pattern[0] = 0;
        pattern[1] = 100;

        return pattern;
    }


	public static void vibrate(){
		Vibrator vibrator =(Vibrator) MyApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index -1 plays the pattern once without looping.
		vibrator.vibrate(getVibratePattern(), -1);
	}

	public static void exitApp() {
		
		AppLog.error("ptt","kill process 0");
		// 恢复初始音量
		int musicVolume = PrefsUtils.getInt(MyApplication.streamMusic);
		// Reads the volumes stored under these preference keys and writes them back to the music
		// and system streams without sound or vibration feedback.
		int systemVolume = PrefsUtils.getInt(MyApplication.streamSystem);
		audioManager = (AudioManager) MyApplication.context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
				systemVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		// Resets the welcome flag so it reads false on the next launch.
		if(PrefsUtils.getBoolean(AppConstants.welcomeKey))
			PrefsUtils.putBoolean(AppConstants.welcomeKey, false);

		// All cleanup runs before killProcess, because the process ends at that call.
		NotificationHelper.getInstance(MyApplication.context).cancelAll();
		ActivityStack.finishAll();
		LBSManager.getInstance().stop();
		LBSManager.getInstance().destroy();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

    /**
     * Returns true only when external storage is mounted and has at least 1024 * 1024 bytes (1
     * MiB) free. Otherwise it shows a toast naming the problem and returns false.
     */
    public static boolean hasEnoughStorage() {

        // Check external storage state
        boolean available = ExternalStorage.isExternalStorageMounted();
        if (available == true) {

            // Get the available size left
            long availableSize;
            if (ExternalStorage.isExternalStorageMounted()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(externalStorageDirectory.getPath());
                long blockSize = stat.getBlockSize();
                // Free space is the number of available blocks times the block size. For example,
                // 200 blocks of 4096 bytes gives 819200 bytes, which is below the threshold, so
                // the check fails.
                availableSize = stat.getAvailableBlocks() * blockSize;
            } else {
                availableSize = -1;
            }

            // If not enough storage
            if (availableSize < 1024 * 1024) {
                // app: no enough external storage
                ToastUtil.showToastRes(R.string.no_enough_external_strage, Toast.LENGTH_LONG);
                return false;
            }
        } else {
            // app: external storage not found
            ToastUtil.showToastRes(R.string.external_storage_not_found, Toast.LENGTH_LONG);
            return false;
        }

        // Has enough external storage
        return true;
    }
}
