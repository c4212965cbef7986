/*
 * Shows toasts with the app's own toast layout, using the application context so that no activity
 * is needed.
 */
package com.galvorix.ptt.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;

public final class ToastUtil {
    public static void showToastRes(int messageId, int duration) {
        // Resolves the string resource first, then shows it like showToast.
        showToast(MyApplication.context.getString(messageId), duration);
    }

    public static void showToast(String message, int duration) {
        Toast toast = new Toast(MyApplication.context);
        View view = View.inflate(MyApplication.context, R.layout.toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(message);
        // The 0.23 margin lifts the toast by 23% of the screen height.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setMargin(0.0F, 0.23F);
        toast.setView(view);
        // The duration is passed straight through; callers in this package pass 0,
        // Toast.LENGTH_SHORT.
        toast.setDuration(duration);
        toast.show();
    }
}
