/*
 * Builds two rows: microphone and camera check boxes, then switch-camera and exit buttons. Each
 * control forwards to one OnClick method. The page's state is pushed in with setMicChecked and
 * setCameraChecked, and setMode picks the theme.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.briretix.plasoliveclassandroidsdk.R;

/**
 * Microphone and camera switches, switching the camera, and leaving. The switches tell the
 * listener only when tapped, so that showing the state from the page does not send it back.
 */
public class SettingPopupWindow extends BasePopupWindow {

    public interface OnClick {
        void exit();

        void cameraChecked(boolean isChecked);

        void micChecked(boolean isChecked);

        void switchCamera();
    }

    private OnClick listener;
    private final CheckBox mic;
    private final CheckBox camera;

    public SettingPopupWindow(Activity activity) {
        super(activity);
        LinearLayout row = addRow();
        mic = new CheckBox(activity);
        // Each control gets a fixed id from R.id.
        mic.setId(R.id.cb_setting_mic);
        mic.setText(R.string.microphone);
        // A CheckBox toggles before its click listener runs, so isChecked already gives the new
        // state; tapping an unchecked mic sends true.
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.micChecked(mic.isChecked());
            }
        });
        row.addView(mic);
        camera = new CheckBox(activity);
        camera.setId(R.id.cb_setting_camera);
        camera.setText(R.string.camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cameraChecked(camera.isChecked());
            }
        });
        row.addView(camera);
        row = addRow();
        addButton(row, activity.getString(R.string.switch_camera), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.switchCamera();
            }
        }).setId(R.id.bt_setting_switch_camera);
        addButton(row, activity.getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.exit();
            }
        }).setId(R.id.bt_setting_exit);
    }

    /**
     * Must be set before the first tap, since every handler calls it.
     */
    public void setOnClickListener(OnClick listener) {
        this.listener = listener;
    }

    public void setMicChecked(boolean checked) {
        mic.setChecked(checked);
    }

    public void setCameraChecked(boolean checked) {
        camera.setChecked(checked);
    }

    /**
     * Mode 0 gives the white background, any other mode the dark one.
     */
    public void setMode(int mode) {
        setThemeMode(mode);
    }
}
