package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * While the board is cast, a small copy of it on this screen. Mode 0 shows it, mode 1 hides it;
 * it starts hidden.
 */
public class UpimeMap extends View {

    private View mapView;
    private int mode = 1;

    public UpimeMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapView(View view) {
        mapView = view;
    }

    public void switchMode() {
        setMode(mode == 0 ? 1 : 0);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 0 && MirrorView.drawScaled(canvas, this, mapView)) {
            postInvalidateDelayed(200);
        }
    }
}
