// Stands in for the Agora RTC SDK's AgoraSurfaceView renderer: a plain SurfaceView that draws no video.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.gl.EglBase;

public class AgoraSurfaceView extends SurfaceView implements IVideoSink {

    public AgoraSurfaceView(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext) {
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
    }
}
