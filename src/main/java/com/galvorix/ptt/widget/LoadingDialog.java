/*
 * A message dialog whose body is a loading layout with one text line, set from the constructor's
 * message or from later setTitle calls.
 */
package com.galvorix.ptt.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galvorix.ptt.R;

public final class LoadingDialog extends MessageDialog {
    private TextView messageText;

    public LoadingDialog(Activity activity, String message) {
        super(activity);
        View view = View.inflate(activity, R.layout.loading_dialog_layout, null);
        this.messageText = (TextView) view.findViewById(R.id.message_text);
        if (message != null) {
            this.messageText.setText(message);
        }
        setContent(view);
    }

    @Override
    public final void setTitle(String title) {
        super.setTitle(title);
        // The MessageDialog constructor calls this with null before messageText is assigned, and
        // the null check keeps that early call away from the field.
        if (title != null) {
            this.messageText.setText(title);
        }
    }
}
