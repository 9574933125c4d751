// Stands in for RongCloud IM push: the channel a push came through.
package io.rong.push;

public enum PushType {
    RONG("RONG"), XIAOMI("MI"), GOOGLE_FCM("FCM");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static PushType getType(String name) {
        for (PushType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return RONG;
    }
}
