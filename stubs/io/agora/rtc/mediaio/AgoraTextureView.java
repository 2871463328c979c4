/*
 * Stand-in for Agora's AgoraTextureView (see io.agora.rtc.RtcEngine). No camera or stream reaches
 * it here: getBitmap gives a blank frame of the view's size.
 */
package io.agora.rtc.mediaio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

public class AgoraTextureView extends TextureView {

    public boolean mirror;

    public AgoraTextureView(Context context) {
        super(context);
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public Bitmap getBitmap() {
        return Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
    }
}
