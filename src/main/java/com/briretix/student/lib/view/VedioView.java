/*
 * Compound video tile that inflates its own layout into itself and exposes setters for a video
 * surface, a participant name, a teacher badge and a voice-state icon. Each of the three
 * constructors calls initView, so the child views exist before any setter runs.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class VedioView extends RelativeLayout {

    RelativeLayout surfaceContainer;
    ImageView vedioImageEnable;
    ImageView vedioImageDisable;
    ImageView teacherIcon;
    TextView stuNameText;

    public VedioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VedioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VedioView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context){
        // Passing this as the root attaches the inflated children directly to this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.vedio_item_layout,this);
        surfaceContainer = (RelativeLayout)findViewById(R.id.surfaceContainer);
        vedioImageEnable = (ImageView)findViewById(R.id.vedio_voice_enable);
        vedioImageDisable = (ImageView)findViewById(R.id.vedio_voice_disable);
        teacherIcon = (ImageView)findViewById(R.id.teacher_icon);
        stuNameText = (TextView)findViewById(R.id.stu_name_text);
    }
    public void setTeachIcon(){
        // Only shows the badge; no method here hides it again.
        teacherIcon.setVisibility(VISIBLE);
    }
    public void setSurfaceView(SurfaceView view,RelativeLayout.LayoutParams params){
        // Adds the given surface to the inner container with the caller's layout params, so it is
        // placed over the other children in this tile.
        surfaceContainer.addView(view,params);
    }

    public void setStuName(String name){
        stuNameText.setText(name);
    }

    public void setVedioImage(boolean enable) {
        // Exactly one of the two icons is visible after each call: true shows the enabled icon,
        // false shows the disabled one.
        if (enable) {
            vedioImageEnable.setVisibility(VISIBLE);
            vedioImageDisable.setVisibility(GONE);
        } else {
            vedioImageEnable.setVisibility(GONE);
            vedioImageDisable.setVisibility(VISIBLE);
        }

    }


}
