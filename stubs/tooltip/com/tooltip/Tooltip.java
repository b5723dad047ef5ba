/*
 * Stand-in for the Tooltip library's com.tooltip.Tooltip, which is not served here. Only the
 * Builder calls the settings screen makes: the text is shown in a small PopupWindow below the
 * anchor view.
 */
package com.tooltip;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final PopupWindow popupWindow;

    private Tooltip(Builder builder) {
        TextView textView = new TextView(builder.anchor.getContext());
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setBackgroundColor(builder.backgroundColor);
        textView.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);

        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for touches outside the popup to reach it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(builder.cancelable);
        if (builder.dismissOnClick) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        final OnDismissListener onDismissListener = builder.onDismissListener;
        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onDismissListener.onDismiss();
                }
            });
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {

        private final View anchor;
        private CharSequence text = "";
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;
        private int padding;
        private boolean cancelable;
        private boolean dismissOnClick;
        private OnDismissListener onDismissListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Padding around the text, in pixels.
         */
        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        /**
         * Whether a touch outside the tooltip dismisses it.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Whether a click on the tooltip dismisses it.
         */
        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            // The popup is always dropped straight below the anchor as a plain rectangular
            // TextView. The Tooltip library instead places the tooltip on the side chosen by its
            // gravity setting and draws an arrow toward the anchor.
            tooltip.popupWindow.showAsDropDown(anchor);
            return tooltip;
        }
    }
}
