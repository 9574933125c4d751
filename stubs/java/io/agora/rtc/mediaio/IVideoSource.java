// Stands in for the Agora RTC SDK's custom video source contract, driven by the RtcEngine stand-in.
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();
}
