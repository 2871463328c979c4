/*
 * Base for the tool popups. It builds a vertical LinearLayout as the content, and subclasses add
 * rows with addRow and buttons with addButton, in display order. The popup sizes itself to that
 * content and opens below an anchor view.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** A tool popup: a column of rows of buttons, shown under its tool. Mode 0 is the white theme. */
abstract class BasePopupWindow extends PopupWindow {

    final Activity activity;
    final LinearLayout content;

    BasePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, the popup closes on a tap outside it, and
        // setThemeMode gives it a background from the start.
        setFocusable(true);
        setOutsideTouchable(true);
        setThemeMode(0);
    }

    LinearLayout addRow() {
        LinearLayout row = new LinearLayout(activity);
        content.addView(row);
        return row;
    }

    Button addButton(ViewGroup row, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button);
        return button;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void setThemeMode(int mode) {
        // Any mode other than 0 gives the dark background.
        setBackgroundDrawable(new ColorDrawable(mode == 0 ? Color.WHITE : Color.rgb(64, 66, 76)));
    }
}
