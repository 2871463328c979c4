package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A board tool: checked or not, with a short line under it in the tool's colour. Mode 0 is the
 * white theme, 1 the dark one.
 */
public class toolButton extends TextView {

    private static final int CHECKED_COLOR = Color.rgb(30, 136, 229);

    private boolean checked = false;
    private int mode = 0;
    private int lineColor = Color.TRANSPARENT;
    private final Paint paint = new Paint();

    public toolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        refresh();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public boolean getChecked() {
        return checked;
    }

    /** color is in PenSelectPopupWindow's form, a quoted colour such as "\"#E53935\"". */
    public void setSmallLineColor(String color) {
        lineColor = PenSelectPopupWindow.parseColor(color);
        invalidate();
    }

    public void setToolEnabled(boolean enable) {
        setEnabled(enable);
        setAlpha(enable ? 1f : 0.4f);
    }

    public void setMode(int mode) {
        this.mode = mode;
        refresh();
    }

    private void refresh() {
        setBackgroundColor(checked ? CHECKED_COLOR : Color.TRANSPARENT);
        setTextColor(checked || mode == 1 ? Color.WHITE : Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(lineColor);
        canvas.drawRect(getWidth() / 4f, getHeight() - 6, getWidth() * 3 / 4f, getHeight() - 2, paint);
    }
}
