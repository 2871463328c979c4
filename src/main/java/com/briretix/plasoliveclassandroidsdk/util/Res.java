/*
 * Conversion helpers: dp to pixels, and a bitmap to Base64 JPEG text.
 */
package com.briretix.plasoliveclassandroidsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Res {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 10 dp at density 2.75 gives
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String bitmap2String(Bitmap bitmap) {
        //将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bStream);
        byte[] bytes = bStream.toByteArray();
        // The image is JPEG at quality 80, and NO_WRAP keeps the text on one line.
        string = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return string;
    }
}
