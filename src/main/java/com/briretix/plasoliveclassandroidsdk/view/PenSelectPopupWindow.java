/*
 * One popup serves both the pen and the text tool. The colour row is built once, while the size
 * row is rebuilt on each show for the mode asked for. Taps go to the OnClick listener, which must
 * be set before the popup is shown. The text size and the colour last chosen in each mode are kept
 * for the getters.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Sizes and colours for the pen (MODE_PEN) or the text tool (MODE_TEXT). A colour is a quoted
 * colour such as "\"#E53935\"": the board's script takes it as it is, and toolButton shows it.
 */
public class PenSelectPopupWindow extends BasePopupWindow {

    public static final int MODE_PEN = 0;
    public static final int MODE_TEXT = 1;

    private static final int[] PEN_SIZES = {2, 4, 8};
    private static final int[] TEXT_SIZES = {16, 24, 32};
    private static final String[] COLORS = {"\"#E53935\"", "\"#1E88E5\"", "\"#43A047\"", "\"#212121\""};

    public interface OnClick {
        void checkLineSize(int size);

        void checkTextSize(int size);

        void checkLineColor(String color, View anchor);
    }

    private OnClick listener;
    private View anchor;
    private int mode = MODE_PEN;
    private int textSize = TEXT_SIZES[0];
    private String textColor = COLORS[0];
    private String penColor = COLORS[0];
    private final LinearLayout sizes;

    public PenSelectPopupWindow(Activity activity) {
        super(activity);
        sizes = addRow();
        LinearLayout colors = addRow();
        for (final String color : COLORS) {
            // The button label is the colour without its quotes.
            Button button = addButton(colors, color.replace("\"", ""), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is read when the button is tapped, so the same buttons store the
                    // pen colour or the text colour depending on the last show.
                    if (mode == MODE_PEN) {
                        penColor = color;
                    } else {
                        textColor = color;
                    }
                    listener.checkLineColor(color, anchor);
                }
            });
            // Color.parseColor accepts only the bare form and throws IllegalArgumentException
            // otherwise, so parseColor strips the quotes first.
            button.setBackgroundColor(parseColor(color));
            button.setTextColor(Color.WHITE);
        }
    }

    static int parseColor(String color) {
        return Color.parseColor(color.replace("\"", ""));
    }

    public void setOnClickListener(OnClick listener) {
        this.listener = listener;
    }

    public void show(View anchor, int mode) {
        this.anchor = anchor;
        this.mode = mode;
        // The row is cleared first; otherwise each show would append another three buttons.
        sizes.removeAllViews();
        for (final int size : mode == MODE_PEN ? PEN_SIZES : TEXT_SIZES) {
            addButton(sizes, String.valueOf(size), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a text size is remembered; a pen size is just passed on.
                    if (PenSelectPopupWindow.this.mode == MODE_PEN) {
                        listener.checkLineSize(size);
                    } else {
                        textSize = size;
                        listener.checkTextSize(size);
                    }
                }
            });
        }
        show(anchor);
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getPenColor() {
        return penColor;
    }
}
