// Stands in for the Agora RTC SDK's EglBase; only its Context type is used, and no GL context exists here.
package io.agora.rtc.gl;

public abstract class EglBase {
    public interface Context {
    }
}
