/* Stand-in for Agora's MediaIO (see io.agora.rtc.RtcEngine): the formats the project names. */
package io.agora.rtc.mediaio;

public interface MediaIO {
    enum BufferType {
        BYTE_ARRAY
    }

    enum PixelFormat {
        I420
    }
}
