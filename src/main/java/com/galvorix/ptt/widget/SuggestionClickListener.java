/*
 * Fills the popup's input field with the tapped suggestion, puts the cursor after its last
 * character (index 5 for a five-letter word), focuses the field and closes the popup if it is
 * showing. Each step is skipped while its target is null.
 */
package com.galvorix.ptt.widget;

import android.view.View;

final class SuggestionClickListener implements View.OnClickListener {
    final SuggestionAdapter owner;
    final String suggestion;

    SuggestionClickListener(SuggestionAdapter suggestionAdapter, String suggestion) {
        this.owner = suggestionAdapter;
        this.suggestion = suggestion;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.owner.inputField != null) {
            this.owner.owner.inputField.setText(this.suggestion);
            this.owner.owner.inputField.setSelection(this.suggestion.length());
            this.owner.owner.inputField.requestFocus();
        }
        if (this.owner.owner.popup != null && this.owner.owner.popup.isShowing()) {
            this.owner.owner.popup.dismiss();
        }
    }
}
