package com.galvorix.ptt.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear button and updates suggestions as the search text changes.
 */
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
        // 8 is View.GONE and 0 is View.VISIBLE. This watcher only shows the button and never hides
        // it.
        if (this.activity.clearButton.getVisibility() == 8 && s.length() > 0) {
            this.activity.clearButton.setVisibility(0);
        }
        // The text is trimmed, so whitespace-only input hides suggestions.
        String q = this.activity.searchInput.getText().toString().trim();
        if (q.length() > 0) {
            this.activity.tipDialog.showSuggestions(q, this.activity.searchInput);
        } else {
            this.activity.tipDialog.dismiss();
        }
    }
}
