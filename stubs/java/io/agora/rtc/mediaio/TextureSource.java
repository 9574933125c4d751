// Stands in for the Agora RTC SDK's TextureSource: a custom video source base without GL; the engine opens and starts it.
package io.agora.rtc.mediaio;

import io.agora.rtc.gl.EglBase;

import java.lang.ref.WeakReference;

public abstract class TextureSource implements IVideoSource {
    protected WeakReference<IVideoFrameConsumer> mConsumer;
    protected int mPixelFormat;
    private final EglBase.Context eglContext;

    /**
     * Width and height are ignored here; the SDK's TextureSource makes a SurfaceTexture of that
     * size on a GL thread.
     */
    public TextureSource(EglBase.Context sharedContext, int width, int height) {
        eglContext = sharedContext;
    }

    protected abstract boolean onCapturerOpened();

    protected abstract boolean onCapturerStarted();

    protected abstract void onCapturerStopped();

    protected abstract void onCapturerClosed();

    public EglBase.Context getEglContext() {
        return eglContext;
    }

    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        mConsumer = new WeakReference<>(consumer);
        return onCapturerOpened();
    }

    @Override
    public boolean onStart() {
        return onCapturerStarted();
    }

    @Override
    public void onStop() {
        onCapturerStopped();
    }

    @Override
    public void onDispose() {
        onCapturerClosed();
        mConsumer = null;
    }
}
