/*
 * Updates the search box helpers as the user types: it reveals the clear button and shows or hides
 * the suggestion popup for the trimmed query.
 */
package com.galvorix.ptt.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    final SearchTeamActivity activity;

    SearchTextWatcher(SearchTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // This watcher only shows the button and never hides it.
        if (this.activity.clearButton.getVisibility() == View.GONE && s.length() > 0) {
            this.activity.clearButton.setVisibility(View.VISIBLE);
        }
        // Reads the field again and trims it, so whitespace-only input dismisses the popup.
        // Example: three spaces give s a length of 3, which shows the clear button, but the query
        // is empty.
        String q = this.activity.searchInput.getText().toString().trim();
        if (q.length() > 0) {
            this.activity.suggestionPopup.showSuggestions(q, this.activity.searchInput);
        } else {
            this.activity.suggestionPopup.dismiss();
        }
    }
}
