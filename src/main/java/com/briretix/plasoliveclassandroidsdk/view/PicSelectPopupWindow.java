/*
 * Shows one row with two buttons, for taking a photo and choosing a picture. Each button forwards
 * to the matching OnClick method. Labels come from string resources and the buttons get fixed ids
 * from R.id.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.briretix.plasoliveclassandroidsdk.R;

/** Take a photo or choose a picture for the board. */
public class PicSelectPopupWindow extends BasePopupWindow {

    public interface OnClick {
        void take();

        void choose();
    }

    private OnClick listener;

    public PicSelectPopupWindow(Activity activity) {
        super(activity);
        LinearLayout row = addRow();
        addButton(row, activity.getString(R.string.take_photo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap calls the listener directly, so setOnClickListener must be called before
                // the popup is shown.
                listener.take();
            }
        }).setId(R.id.bt_pic_take);
        addButton(row, activity.getString(R.string.choose_picture), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.choose();
            }
        }).setId(R.id.bt_pic_choose);
    }

    public void setOnClickListener(OnClick listener) {
        this.listener = listener;
    }
}
