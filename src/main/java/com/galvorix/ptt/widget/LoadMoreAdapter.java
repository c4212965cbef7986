/*
 * Keeps one footer state for several lists. Every footer made by getFooterView is stored, and each
 * show call or listener change reruns update over all of them. Each footer holds one TextView per
 * state, in state order, and only the child matching the current state is visible; NONE matches
 * none. The click listener goes on the first three children only, so the loading text never reacts
 * to taps.
 */
package com.galvorix.ptt.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvorix.ptt.R;

import java.util.ArrayList;

/**
 * The lists' footer: "No data", "Load failed, tap to retry" or "More" (clickable), "Loading..."
 * or nothing. Each getFooterView call makes a footer for one more list (a view has one parent);
 * all footers show the same state. SearchTeamActivity calls showLoading, showNoData, showNothing,
 * showFailed and showMore for the loader codes 101 to 105.
 */
public final class LoadMoreAdapter {
    /**
     * The values double as child indexes in each footer: NODATA 0, FAIL 1, MORE 2, LOADING 3. NONE
     * is -1 and matches no child, so every child is hidden.
     */
    private static final int NONE = -1, NODATA = 0, FAIL = 1, MORE = 2, LOADING = 3;
    /**
     * Three ids for four texts, so the loading text gets no id and, in update, no click listener.
     */
    private static final int[] IDS = {R.id.list_footer_nodata, R.id.list_footer_fail, R.id.list_footer_addmore};
    private static final int[] TEXTS = {R.string.list_footer_nodata, R.string.list_footer_fail,
            R.string.list_footer_addmore, R.string.list_footer_loading};
    private Activity activity;
    private ArrayList<LinearLayout> footers = new ArrayList<LinearLayout>();
    private View.OnClickListener listener;
    /**
     * Starts as NONE, so footers shown before any show call display nothing.
     */
    private int shown = NONE;

    public LoadMoreAdapter(Activity activity) {
        this.activity = activity;
    }

    public View getFooterView() {
        LinearLayout footer = new LinearLayout(activity);
        footer.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels; for example, density 2.0 gives 24 px of padding above and below.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < TEXTS.length; i++) {
            TextView text = new TextView(activity);
            if (i < IDS.length) {
                text.setId(IDS[i]);
            }
            text.setText(TEXTS[i]);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, pad, 0, pad);
            footer.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Kept in the list so later state changes reach this footer too; nothing here ever removes
        // a footer.
        footers.add(footer);
        // Applies the current state and listener to the new footer at once.
        update();
        return footer;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        // Rerun so that footers made earlier also get the new listener; passing null clears it.
        update();
    }

    // 105: more pages; also the state before the first load.
    public void showMore() {
        show(MORE);
    }

    // 104: the request failed.
    public void showFailed() {
        show(FAIL);
    }

    // 102: the list is empty.
    public void showNoData() {
        show(NODATA);
    }

    // 103: the last page is in.
    public void showNothing() {
        show(NONE);
    }

    // 101: a page is loading.
    public void showLoading() {
        show(LOADING);
    }

    private void show(int which) {
        shown = which;
        update();
    }

    private void update() {
        for (LinearLayout footer : footers) {
            for (int i = 0; i < TEXTS.length; i++) {
                // Relies on the child order built in getFooterView, where index i is both the
                // TEXTS position and the state value.
                View child = footer.getChildAt(i);
                if (i < IDS.length) {
                    // Set on NODATA, FAIL and MORE alike; deciding whether a tap means retry or
                    // more is left to the listener.
                    child.setOnClickListener(listener);
                }
                // For example, shown = FAIL (1) leaves only the retry text visible.
                child.setVisibility(i == shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
