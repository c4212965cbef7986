package com.galvorix.ptt.widget;

import android.widget.TextView;

final class SuggestionHolder {
    final SuggestionAdapter owner;
    TextView label;

    private SuggestionHolder(SuggestionAdapter suggestionAdapter) {
        this.owner = suggestionAdapter;
    }

    /**
     * The byte is ignored; it only selects this constructor.
     */
    SuggestionHolder(SuggestionAdapter suggestionAdapter, byte b) {
        this(suggestionAdapter);
    }
}
