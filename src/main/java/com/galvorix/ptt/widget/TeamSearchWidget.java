/*
 * Controls a two-panel slide-out bar with locate, collapse and settings buttons. A click starts a
 * short wobble animation, then animation listeners post numbered messages to this object's
 * Handler, and handleMessage runs the next step. Message 2 runs CreateGroupTask on a worker and 1
 * takes a Boolean result; 3, or 1 on success, closes the panels and broadcasts a refresh; 4 hides
 * the bar afterwards; 5 opens the team search screen after openAndSearchTeam. Buttons are
 * unclickable while a step is pending and are re-enabled by the message that ends it.
 */
package com.galvorix.ptt.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.activity.SearchTeamActivity;
import com.galvorix.ptt.activity.SettingActivity;
import com.galvorix.ptt.api.NetworkUtil;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;

public final class TeamSearchWidget implements Handler.Callback, View.OnClickListener {
    /**
     * The icons are the animated images, and the button views beside them take the clicks; the
     * icons and handler are package-visible for the rotate listeners.
     */
    ImageView locateIcon;
    ImageView collapseIcon;
    Handler handler;
    private View container;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private Button settingsButton;
    private TextView nicknameText;
    private ImageView locateButton;
    private ImageView collapseButton;
    private Activity activity;
    private LoadingDialog progressDialog;

    public TeamSearchWidget(Activity activity) {
        this.activity = activity;
        // Every view comes from the activity's current layout, so the constructor must run after
        // the activity has set its content view.
        this.container = (LinearLayout) this.activity.findViewById(R.id.team_search_container);
        this.leftLayout = (LinearLayout) this.container.findViewById(R.id.wind_left);
        this.rightLayout = (LinearLayout) this.container.findViewById(R.id.wind_right);
        this.settingsButton = (Button) this.container.findViewById(R.id.setting);
        this.nicknameText = (TextView) this.container.findViewById(R.id.team_search_singal_name);

        this.locateButton = (ImageView) this.container.findViewById(R.id.locate);
        this.locateIcon = (ImageView) this.container.findViewById(R.id.locate_icon);
        this.collapseButton = (ImageView) this.container.findViewById(R.id.team_collapse_button);
        this.collapseIcon = (ImageView) this.container.findViewById(R.id.team_collapse_icon);
        this.locateButton.setOnClickListener(this);
        this.collapseButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        AccountManager.getInstance();
        String nickname = PrefsUtils.getString("nickname");
        String text = nickname
                + MyApplication.context.getResources().getString(R.string.find_people);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // With nickname "Ann", chars 0 to 3 get the boss color and 3 to the end the complete
        // color.
        style.setSpan(
                new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.boss)),
                0,
                nickname.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(
                new ForegroundColorSpan(MyApplication.context.getResources().getColor(
                        R.color.complete)), nickname.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.nicknameText.setText(style);
        if (progressDialog == null) {
            progressDialog = AppUtils.createLoadingDialog(activity);
        }
        // Built with no Looper argument, so the constructor must run on a thread with a Looper;
        // CreateGroupTask posts here from a worker to get back onto it.
        handler = new Handler(this);
    }

    /**
     * Closes the panels, broadcasts the refresh action with teamModeWind set to the given mode,
     * and locks all three buttons; message 4 hides the bar and unlocks them 700 ms later.
     */
    private void closeAndRefresh(boolean isTeamMode) {
        SlideAnimator.close(this.leftLayout, this.rightLayout);
        Intent intent = new Intent();
        intent.setAction("com.galvorix.ptt.search.refresh");
        Bundle bundle = new Bundle();
        bundle.putBoolean("teamModeWind", isTeamMode);
        intent.putExtras(bundle);
        MyApplication.context.sendBroadcast(intent);

        this.locateButton.setClickable(false);
        this.collapseButton.setClickable(false);
        this.settingsButton.setClickable(false);
        this.handler.sendEmptyMessageDelayed(4, 700);
    }

    /**
     * Unlike openAndSearchTeam, this unlocks the buttons straight away, with no follow-up message
     * pending.
     */
    public final void open() {
        SlideAnimator.open(this.leftLayout, this.rightLayout);
        this.locateButton.setClickable(true);
        this.collapseButton.setClickable(true);
        this.settingsButton.setClickable(true);
    }

    /**
     * GONE rather than INVISIBLE, so the bar frees its layout space; isVisible treats anything
     * other than VISIBLE as hidden.
     */
    public final void setVisible(boolean isShow) {
        if (isShow) {
            this.container.setVisibility(View.VISIBLE);
        } else {
            this.container.setVisibility(View.GONE);
        }
    }

    public final boolean isVisible() {
        return this.container.getVisibility() == View.VISIBLE;
    }

    /**
     * The buttons stay locked until message 5 fires 1300 ms later and leaves for the search
     * screen.
     */
    public final void openAndSearchTeam() {
        SlideAnimator.open(this.leftLayout, this.rightLayout);
        this.handler.sendEmptyMessageDelayed(5, 1300);
        this.locateButton.setClickable(false);
        this.collapseButton.setClickable(false);
        this.settingsButton.setClickable(false);
    }

    /**
     * Closes without the broadcast, the delayed hide or the unlock, so the container stays visible
     * and the buttons stay unclickable until open() or a later message unlocks them.
     */
    public final void close() {
        SlideAnimator.close(this.leftLayout, this.rightLayout);
        this.locateButton.setClickable(false);
        this.collapseButton.setClickable(false);
        this.settingsButton.setClickable(false);
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Returning false lets Handler's own empty handleMessage run as well.
        switch (message.what) {
            case 1:
                // A null obj is treated as failure, the same as false, and the progress dialog is
                // dismissed in both outcomes.
                if (message.obj != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // obj must be a Boolean. Success breaks out before the failure toast and
                    // leaves locateButton locked until message 4 unlocks it.
                    if (((Boolean) message.obj).booleanValue()) {
                        ToastUtil.showToast(MyApplication.context.getResources().getString(
                                R.string.group_chat_search_nearby_succ), 0);
                        this.closeAndRefresh(true);
                        break;
                    }
                }
                // Failure path: only locateButton, the one the locate click locked, is unlocked.
                this.locateButton.setClickable(true);
                ToastUtil.showToast(MyApplication.context.getResources().getString(
                        R.string.group_chat_search_nearby_fail), 0);
                break;
            case 2:
                // Takes the cached fix at this moment; CreateGroupTask gets these values as
                // primitives, so later location updates do not change this search.
                double latitude = LBSManager.getInstance().getLocationCache().getLatitude();
                double longitude = LBSManager.getInstance().getLocationCache().getLongitude();
                // Non-cancelable, so Back cannot hide the progress while the worker runs; case 1
                // dismisses it.
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                TaskExecutor.getInstance().execute(new CreateGroupTask(this, latitude, longitude));
                break;
            case 3:
                // Team mode is false here; the successful search in case 1 passes true.
                this.closeAndRefresh(false);
                break;
            case 4:
                setVisible(false);
                this.collapseButton.setClickable(true);
                this.locateButton.setClickable(true);
                this.settingsButton.setClickable(true);
                break;
            case 5:
                // The extras say not from settings, with teamMode 2. The new screen starts with no
                // transition, ActivityStack.finishAll is called, and only then are the buttons
                // unlocked.
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromSetting", false);
                bundle.putInt("teamMode", 2);
                AppUtils.startActivityInNewTask(activity, SearchTeamActivity.class, bundle);
                this.activity.overridePendingTransition(0, 0);
                ActivityStack.finishAll();
                this.locateButton.setClickable(true);
                this.collapseButton.setClickable(true);
                this.settingsButton.setClickable(true);
                break;
        }
        return false;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.setting:
                bundle = new Bundle();
                // partInfo true is passed to SettingActivity; this path neither animates nor locks
                // any button.
                bundle.putBoolean("partInfo", true);
                AppUtils.startActivityInNewTask(activity, SettingActivity.class, bundle);
                break;
            case R.id.locate:
                // When offline, nothing animates and the button stays clickable; only the
                // network-error toast shows.
                if (NetworkUtil.isNetworkAvailable(MyApplication.context)) {
                    // Tilts the icon 36 degrees clockwise about a point 70% across and halfway
                    // down it, over 100 ms; fillAfter holds the tilt until the return rotation
                    // replaces it.
                    RotateAnimation outAnimation = new RotateAnimation(0.0F, 36.0F,
                            Animation.RELATIVE_TO_SELF, 0.7F, Animation.RELATIVE_TO_SELF, 0.5F);
                    outAnimation.setDuration(100);
                    outAnimation.setFillAfter(true);

                    RotateAnimation backAnimation = new RotateAnimation(36.0F, 0.0F,
                            Animation.RELATIVE_TO_SELF, 0.7F, Animation.RELATIVE_TO_SELF, 0.5F);
                    backAnimation.setDuration(100);
                    backAnimation.setFillAfter(true);

                    this.locateIcon.startAnimation(outAnimation);
                    // Attaching the listener after startAnimation still works, because the end
                    // callback comes on a later frame; locateButton stays locked until case 1 or
                    // case 4 unlocks it.
                    outAnimation.setAnimationListener(new RotateOutListener(this, backAnimation));
                    this.locateButton.setClickable(false);
                } else {
                    ToastUtil.showToast(
                            MyApplication.context.getResources().getString(
                                    R.string.generic_network_error), 0);
                }
                break;
            case R.id.team_collapse_button:
                // Mirrors the locate wobble at -36 degrees, counter-clockwise about a pivot 30%
                // across, and is chained by RotateBackListener to message 3.
                RotateAnimation outAnim = new RotateAnimation(0.0F, -36.0F,
                        Animation.RELATIVE_TO_SELF, 0.3F, Animation.RELATIVE_TO_SELF, 0.5F);
                outAnim.setDuration(100);
                outAnim.setFillAfter(true);

                RotateAnimation backAnim = new RotateAnimation(-36.0F, 0.0F,
                        Animation.RELATIVE_TO_SELF, 0.3F, Animation.RELATIVE_TO_SELF, 0.5F);
                backAnim.setDuration(100);
                backAnim.setFillAfter(true);

                this.collapseIcon.startAnimation(outAnim);
                outAnim.setAnimationListener(new RotateBackListener(this, backAnim));
                // Unlocked again only by message 4, after closeAndRefresh.
                this.collapseButton.setClickable(false);
                break;
        }

    }
}
