/*
 * Row tag for SuggestionAdapter, caching each row's TextView so getView skips findViewById.
 */
package com.galvorix.ptt.widget;

import android.widget.TextView;

final class SuggestionHolder {
    final SuggestionAdapter owner;
    TextView label;

    SuggestionHolder(SuggestionAdapter suggestionAdapter) {
        this.owner = suggestionAdapter;
    }
}
