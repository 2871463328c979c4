package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** Shows another view, scaled to fit, on the presentation display; it redraws as that view changes. */
public class MirrorView extends View {

    private View source;

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(View source) {
        this.source = source;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawScaled(canvas, this, source)) {
            postInvalidateDelayed(40);
        }
    }

    /** Draws source into target's canvas, scaled to fit; false while there is nothing to draw. */
    static boolean drawScaled(Canvas canvas, View target, View source) {
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return false;
        }
        float scale = Math.min(target.getWidth() / (float) source.getWidth(), target.getHeight() / (float) source.getHeight());
        canvas.save();
        canvas.scale(scale, scale);
        source.draw(canvas);
        canvas.restore();
        return true;
    }
}
