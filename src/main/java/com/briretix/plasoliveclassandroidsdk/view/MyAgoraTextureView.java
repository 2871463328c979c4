package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;

import io.agora.rtc.mediaio.AgoraTextureView;

/** The view a shared screen is rendered in. */
public class MyAgoraTextureView extends AgoraTextureView {

    public MyAgoraTextureView(Context context) {
        super(context);
    }
}
