/*
 * Extends ListView with a header row, a TextView pushed out of view by a top margin of
 * -headerHeight. Touch moves at the list top change that margin and the state label. On release, a
 * 200 ms TranslateAnimation slides toward the shown or hidden position. refreshPending marks a
 * release that should start a refresh, and clearRefreshPending resets it. Callers pair
 * prepareForRefresh, or a completed pull, with onRefreshComplete to hide the header again.
 */
package com.galvorix.ptt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvorix.ptt.R;

/**
 * ListView with a pull-down header, hidden by a negative top margin. Pulled past its height and
 * released, it slides to full view, shows "Loading..." and calls the refresh callback (through
 * HeaderAnimationListener and RefreshRunnable); onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {
    /**
     * Static, so every instance shares it; while it is 0, onTouchEvent ignores pulls.
     */
    static int headerHeight;
    LinearLayout headerContainer;
    TextView header;
    /**
     * PULL_TO_REFRESH while idle or pulled short, RELEASE_TO_REFRESH once the margin is above 0,
     * and REFRESHING from release until onRefreshComplete.
     */
    RefreshState state;
    boolean scrollbarEnabled;
    /**
     * Set on a release past the threshold; clearRefreshPending is the only method here that sets
     * it back to false.
     */
    boolean refreshPending;
    /**
     * The caller's listener. The list itself gets an ItemClickListener that holds this view.
     */
    AdapterView.OnItemClickListener onItemClickListener;
    private OnRefreshCallback onRefreshListener;
    /**
     * The last top margin set on the header. It lets onTouchEvent skip unchanged layout updates
     * and size the slide animation.
     */
    private int padding;
    /**
     * Y at which the current pull began at the top; -1 means no pull is being tracked.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, used as the header's top and bottom padding.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, pad, 0, pad);
        headerContainer = new LinearLayout(context);
        headerContainer.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added as not selectable, so taps on the header are not reported as item clicks.
        addHeaderView(headerContainer, null, false);
        // setState also sets the label text, so the header shows the pull label from the start.
        setState(this, RefreshState.PULL_TO_REFRESH);
        scrollbarEnabled = isVerticalScrollBarEnabled();
        // Hides the header once its height is known.
        getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));
    }

    public void setOnRefreshListener(OnRefreshCallback listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
        // The caller's listener is stored rather than installed; each call replaces both it and
        // the wrapper.
        super.setOnItemClickListener(new ItemClickListener(this));
    }

    /** Scrolls to the top and shows the header as loading; calls no callback. */
    public void setRefreshing() {
        // Without scrolling to the first row, the header would stay off screen even after its
        // margin is cleared.
        setSelection(0);
        prepareForRefresh();
    }

    /** Shows the header as loading while a request runs. */
    public void prepareForRefresh() {
        // A margin of 0 shows the header at its full height.
        setHeaderPadding(0);
        setState(this, RefreshState.REFRESHING);
    }

    /**
     * The label is reset before hiding so the next pull starts from the pull label. A margin of
     * -headerHeight moves the header fully out of view.
     */
    public void onRefreshComplete(long time) {
        setState(this, RefreshState.PULL_TO_REFRESH);
        setHeaderPadding(-headerHeight);
    }

    void setHeaderPadding(int padding) {
        this.padding = padding;
        // Assumes LinearLayout.LayoutParams, which is what the header got when it was added to
        // headerContainer.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
        params.topMargin = padding;
        header.setLayoutParams(params);
    }

    void startRefresh() {
        // With no listener set, a completed pull only changes the header.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    static void clearRefreshPending(PullToRefreshListView view) {
        view.refreshPending = false;
    }

    static void setState(PullToRefreshListView view, RefreshState state) {
        view.state = state;
        // Refreshing and release each have their own label; any other state shows the pull label.
        view.header.setText(state == RefreshState.REFRESHING ? R.string.pull_to_refresh_refreshing_label
                : state == RefreshState.RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
                : R.string.pull_to_refresh_pull_label);
    }

    // A tap on a row folds away a header left half pulled.
    static void handleItemClick(PullToRefreshListView view) {
        // A refreshing header stays shown; any other state snaps back to hidden.
        if (view.state != RefreshState.REFRESHING) {
            view.setHeaderPadding(-headerHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is not handled here; the start Y is taken from the first move at the top
        // instead.
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Pulls count only while the first row, the header, is at the top.
            boolean atTop = getFirstVisiblePosition() == 0;
            // The first move seen at the top becomes the start point. So a scroll that reaches the
            // top mid-gesture pulls from there.
            if (downY < 0 && atTop) {
                downY = event.getY();
            }
            if (downY >= 0 && atTop && state != RefreshState.REFRESHING && headerHeight > 0) {
                // The header follows half the finger's way down.
                int p = Math.max((int) (event.getY() - downY) / 2 - headerHeight, -headerHeight);
                // For example, with headerHeight 60, a 200 px drag gives 200/2 - 60 = 40, past the
                // threshold, and a 100 px drag gives -10, still pull. Dragging back up is floored
                // at -60. The header is updated only when the value changes.
                if (p != padding) {
                    setHeaderPadding(p);
                    // Crossing above 0 flips the label to release; dropping back to 0 or below
                    // returns it to pull.
                    setState(this, p > 0 ? RefreshState.RELEASE_TO_REFRESH : RefreshState.PULL_TO_REFRESH);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a tracked pull that moved the header off its hidden position is animated; a
            // plain tap or scroll does nothing here.
            if (downY >= 0 && state != RefreshState.REFRESHING && padding > -headerHeight) {
                if (state == RefreshState.RELEASE_TO_REFRESH) {
                    // A release past the threshold switches to loading and marks the refresh as
                    // pending.
                    setState(this, RefreshState.REFRESHING);
                    refreshPending = true;
                }
                // Slides the list so the header ends fully shown (refreshing) or hidden.
                int target = state == RefreshState.REFRESHING ? 0 : -headerHeight;
                // Moves by target - padding. For example, padding 40 slides up 40 px to rest at 0,
                // and padding -20 with target -60 slides up 40. The margin itself is not changed
                // here.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, target - padding);
                animation.setDuration(200);
                animation.setAnimationListener(new HeaderAnimationListener(this));
                startAnimation(animation);
            }
            // Reset on every up or cancel so the next gesture records a fresh start.
            downY = -1;
            break;
        }
        // Always passed on, so normal scrolling and item taps keep working.
        return super.onTouchEvent(event);
    }
}
