// Stands in for RongCloud IM push: which third-party push channels the app enables.
package io.rong.push.pushconfig;

public class PushConfig {

    private String miAppId;
    private String miAppKey;
    private boolean fcmEnabled;

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder enableMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppKey = appKey;
            return this;
        }

        public Builder enableFCM(boolean enabled) {
            config.fcmEnabled = enabled;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
