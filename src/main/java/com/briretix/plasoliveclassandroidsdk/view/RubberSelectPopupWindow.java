/*
 * Offers three eraser sizes, 10, 20 and 40, as a single row of buttons built once. A tap passes
 * its size to the OnClick listener, which must be set before the popup is shown.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/** The eraser's sizes. */
public class RubberSelectPopupWindow extends BasePopupWindow {

    private static final int[] SIZES = {10, 20, 40};

    public interface OnClick {
        void checkLineSize(int size);
    }

    private OnClick listener;

    public RubberSelectPopupWindow(Activity activity) {
        super(activity);
        LinearLayout row = addRow();
        // Each button's listener captures its own size.
        for (final int size : SIZES) {
            addButton(row, String.valueOf(size), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.checkLineSize(size);
                }
            });
        }
    }

    public void setOnClickListener(OnClick listener) {
        this.listener = listener;
    }
}
