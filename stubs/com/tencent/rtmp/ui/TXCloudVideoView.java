/* Stand-in for Tencent TRTC's TXCloudVideoView (see com.tencent.trtc.TRTCCloud): a plain view. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }
}
