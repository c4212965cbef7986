/*
 * Shows stored search keywords that match the typed text in a drop-down under an EditText.
 * showSuggestions runs the keyword lookup, loads the results into SuggestionAdapter and shows the
 * window. The adapter's click listener reads inputField and popup back from this object to fill
 * the field and close the window.
 */
package com.galvorix.ptt.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galvorix.ptt.R;
import com.galvorix.ptt.db.SearchKeywordDao;
import com.galvorix.ptt.util.AppConstants;

import java.util.List;

public final class SuggestionPopup {
    private Context context;
    private List suggestions;
    private RelativeLayout popupLayout;
    private ListView listView;
    PopupWindow popup;
    private SuggestionAdapter adapter;
    private SearchKeywordDao searchService;
    EditText inputField;

    public SuggestionPopup(Context context) {
        this.context = context;
        this.popupLayout = (RelativeLayout) ((LayoutInflater) this.context
                .getSystemService("layout_inflater")).inflate(R.layout.simple_suggestion, null);
        this.listView = (ListView) this.popupLayout.findViewById(R.id.maillist);
        // Width is MATCH_PARENT (-1) and height WRAP_CONTENT (-2). The window is not focusable, so
        // the EditText keeps keyboard input while the list shows.
        this.popup = new PopupWindow(this.popupLayout, -1, -2, false);
        this.popup.setOutsideTouchable(true);
        // The background drawable is what lets an outside touch dismiss the window; the 16 below
        // is SOFT_INPUT_ADJUST_RESIZE.
        this.popup.setBackgroundDrawable(new BitmapDrawable());
        this.popup.setSoftInputMode(16);
        this.adapter = new SuggestionAdapter(this, this.context);
        this.searchService = new SearchKeywordDao();
    }

    public final void dismiss() {
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
    }

    public final void showSuggestions(String currentText, EditText editText) {
        this.inputField = editText;
        // An empty or null result still clears the adapter but neither shows nor hides the window.
        this.suggestions = this.searchService.searchKeywords(currentText);
        this.adapter.setItems(this.suggestions);
        if (this.suggestions != null && this.suggestions.size() > 0) {
            this.listView.setAdapter(this.adapter);

            // More than three rows cap the list at 120dp (240px at density 2.0) so that it
            // scrolls; three or fewer rows wrap their content.
            if (this.suggestions.size() > 3) {
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (AppConstants.density * 120));
                this.listView.setLayoutParams(mLayoutParams);
            } else {
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                this.listView.setLayoutParams(mLayoutParams);
            }
            // The offset is -15px across and 28px down from the EditText's bottom-left corner, in
            // raw pixels, not scaled by density.
            this.popup.showAsDropDown(editText, -15, 28);
        }
    }
}
