/*
 * Keeps the local camera stream ready for snapshots. The SDK calls onRenderVideoFrame for each
 * local frame, and only the newest is kept. getBitmap converts that frame from I420 to an ARGB
 * bitmap on demand.
 */
package com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture;

import android.graphics.Bitmap;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/** Keeps the last local video frame (I420 in a byte array), so that a picture can be taken of it. */
public class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {

    private TRTCCloudDef.TRTCVideoFrame lastFrame;

    @Override
    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        lastFrame = frame;
    }

    /** The last frame as a bitmap, or null before the first frame. */
    public Bitmap getBitmap() {
        // The field is read once into a local, so the null check and the conversion see the same
        // frame even if a new one arrives meanwhile.
        TRTCCloudDef.TRTCVideoFrame frame = lastFrame;
        if (frame == null) {
            return null;
        }
        int width = frame.width, height = frame.height;
        byte[] data = frame.data;
        int[] pixels = new int[width * height];
        // I420 holds the full Y plane, then a quarter-size U plane, then V; at 640x480, U starts
        // at byte 307200 and V at byte 384000.
        int uPlane = width * height, vPlane = uPlane + uPlane / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each 2x2 block of pixels shares one chroma sample; pixel (3,5) at width 640
                // reads chroma index 2*320+1 = 641.
                int chroma = (y / 2) * (width / 2) + x / 2;
                int luma = (data[y * width + x] & 0xff) - 16;
                int u = (data[uPlane + chroma] & 0xff) - 128;
                int v = (data[vPlane + chroma] & 0xff) - 128;
                int r = clamp(1.164f * luma + 1.596f * v);
                int g = clamp(1.164f * luma - 0.392f * u - 0.813f * v);
                int b = clamp(1.164f * luma + 2.017f * u);
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // The cast truncates toward zero before clamping, so 300.7 gives 255 and -3.2 gives 0.
        return Math.max(0, Math.min(255, (int) value));
    }
}
