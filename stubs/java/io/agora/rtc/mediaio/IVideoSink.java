// Stands in for the Agora RTC SDK's custom video renderer type (nothing is rendered here).
package io.agora.rtc.mediaio;

public interface IVideoSink {
}
