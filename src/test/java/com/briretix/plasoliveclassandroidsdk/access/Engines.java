package com.briretix.plasoliveclassandroidsdk.access;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** The Agora stand-in behind a backend, and its event handler. */
public final class Engines {

    private Engines() {
    }

    public static RtcEngine agora(AVBase avBase) {
        return ((AgoraOperation) avBase).mRtcEngine;
    }

    public static IRtcEngineEventHandler agoraEvents(AVBase avBase) {
        return agora(avBase).handler;
    }
}
