/*
 * Builds the app's dialog from a fixed layout. The Builder only collects text, icon and button
 * settings; create inflates the layout, applies them and hides every part left unset. Each visible
 * button calls its DialogInterface listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses the dialog, so callers need not dismiss it themselves.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

/**
 * The app's confirmation dialog: icon, title, message and up to two buttons. A button calls its
 * listener, then closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters only store values and return this for chaining; a later call overwrites an earlier
     * one, and nothing reaches the views before create.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private int iconId;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved at once through the builder's context, so a bad id throws here
         * rather than in create.
         */
        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Resolves the text immediately, as setTitle(int) does.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must run before setContentView, because a window feature cannot be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            ImageView icon = (ImageView) dialog.findViewById(R.id.custom_dialog_iv_icon);
            // 0 is the field's default and means no icon was set; the icon view is then removed
            // from the layout instead of left empty.
            if (iconId != 0) {
                icon.setImageResource(iconId);
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) dialog.findViewById(R.id.custom_dialog_tv_title)).setText(title);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.custom_dialog_tv_message);
            // A null message hides its view, whereas the title is set without a null check.
            if (message != null) {
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            // Both buttons go through the same helper; only the stored text, the listener and the
            // which code differ.
            setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_btn_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_btn_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setButton(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // A button without text is hidden. A button with text but a null listener still shows
            // and just closes the dialog.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismissal comes after the listener, so the listener runs while the dialog is
                    // still showing.
                    dialog.dismiss();
                }
            });
        }
    }
}
