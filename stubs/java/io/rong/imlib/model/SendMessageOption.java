// Stands in for RongCloud IM: per-send options.
package io.rong.imlib.model;

public class SendMessageOption {

    private boolean voIPPush;

    public SendMessageOption setVoIPPush(boolean voIPPush) {
        this.voIPPush = voIPPush;
        return this;
    }
}
