/*
 * Wraps a Dialog built from a shared layout with a title, a message area and optional confirm and
 * cancel buttons. The constructor inflates the layout. Callers then set a title or content and the
 * buttons, and call show(), which pads the content and attaches it to the dialog. Most setters
 * skip their work when the views they test are null, as after a failed inflation.
 */
package com.galvorix.ptt.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvorix.ptt.R;
import com.galvorix.ptt.util.AppConstants;

public class MessageDialog {
    private Activity activity;
    private Dialog dialog;
    private View contentView;
    private TextView titleText;
    private RelativeLayout messageLayout;
    private LinearLayout buttonLayout;
    private Button confirmButton;
    private Button cancelButton;

    public MessageDialog(Activity activity) {
        try {
            this.activity = activity;
            // The theme comes from R.style.mydialog; the layout is inflated with no parent and is
            // only attached to the Dialog in show().
            this.dialog = new Dialog(this.activity, R.style.mydialog);
            this.contentView = View.inflate(this.activity, R.layout.dialog_message_layout, null);
            this.titleText = (TextView) this.contentView.findViewById(R.id.title_text);
            this.messageLayout = (RelativeLayout) this.contentView.findViewById(R.id.message_layout);
            this.buttonLayout = (LinearLayout) this.contentView.findViewById(R.id.button_layout);
            this.confirmButton = (Button) this.contentView.findViewById(R.id.confirm_button);
            this.cancelButton = (Button) this.contentView.findViewById(R.id.cancel_button);
            // With null arguments both calls leave the inflated layout's defaults in place; for
            // LoadingDialog the overriding setTitle runs here before that subclass's fields are
            // set.
            this.setTitle(null);
            this.setContent(null);
        } catch (Exception ex) {
            // Fallback when inflation fails: a themed but empty Dialog, so dismiss and
            // setCancelable still work, and show() does nothing if contentView stayed null.
            this.activity = activity;
            this.dialog = new Dialog(this.activity, R.style.mydialog);
            ex.printStackTrace();
        }
    }

    public final void show() {
        if (this.dialog != null && this.contentView != null) {
            float density = AppConstants.density;
            // Adds 25dp of horizontal padding using the stored screen density: at density 2.0 that
            // is 50px per side. Padding and setContentView are re-applied on every call, before
            // the isShowing test.
            this.contentView.setPadding((int) (25.0F * density), 0, (int) (25.0F * density), 0);
            this.dialog.setContentView(this.contentView);
            if (!this.dialog.isShowing()) {
                this.dialog.show();
            }
        }
    }

    /**
     * Reveals the button row and the confirm button and puts 20dp below the message: density 1.5
     * gives 30px, and an unset density of 0 falls back to 1, giving 20px.
     */
    public final void setConfirmListener(View.OnClickListener listener) {
        if (this.buttonLayout != null && this.confirmButton != null) {
            this.buttonLayout.setVisibility(View.VISIBLE);
            float density = AppConstants.density;
            if (density <= 0.0F) {
                density = 1.0F;
            }
            this.messageLayout.setPadding(0, 0, 0, (int) (20.0F * density));
            this.confirmButton.setVisibility(View.VISIBLE);
            this.confirmButton.setOnClickListener(listener);
        }
    }

    /**
     * A null view is ignored, so the constructor's setContent(null) changes nothing; any earlier
     * content in the message area is replaced, not appended.
     */
    public final void setContent(View contentView) {
        if (contentView != null && this.titleText != null && this.messageLayout != null) {
            // Custom content takes the title's place.
            this.titleText.setVisibility(View.GONE);
            this.messageLayout.removeAllViews();
            this.messageLayout.addView(contentView);
        }
    }

    /**
     * Overridden by LoadingDialog, which also copies the title into its own text view. Null is
     * ignored, while a non-null title shows the title view again even after setContent hid it.
     */
    public void setTitle(String title) {
        if (title != null && this.titleText != null) {
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(title);
        }
    }

    public final void setCancelable(boolean cancelable) {
        if (this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }
    }

    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Makes the same layout change as setConfirmListener, for the cancel button; the two can be
     * called in either order, and both buttons end up visible.
     */
    public final void setCancelListener(View.OnClickListener listener) {
        if (this.buttonLayout != null && this.confirmButton != null) {
            float density = AppConstants.density;
            if (density <= 0.0F) {
                density = 1.0F;
            }
            this.messageLayout.setPadding(0, 0, 0, (int) (20.0F * density));
            this.buttonLayout.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelButton.setOnClickListener(listener);
        }
    }

    public final void setConfirmText(String text) {
        if (this.confirmButton != null) {
            this.confirmButton.setText(text);
        }
    }

    public final void setCancelText(String text) {
        if (this.confirmButton != null) {
            this.cancelButton.setText(text);
        }
    }

    public final boolean isShowing() {
        return this.dialog.isShowing();
    }
}
