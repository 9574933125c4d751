/*
 * Banner entry built from a kind and a local icon id, with picture, link and name filled in later.
 * equals compares all five fields.
 */
package com.common.app.network.response;

import android.text.TextUtils;

public class ActivityData {
    public int type;
    public int iconId;
    public String img;
    public String url;
    public String name;

    public ActivityData(int type, int iconId) {
        this.type = type;
        this.iconId = iconId;
    }

    @Override
    public boolean equals(Object obj) {
        // The same banner page: same kind, picture, link and name.
        if (!(obj instanceof ActivityData)) {
            return false;
        }
        ActivityData data = (ActivityData) obj;
        // TextUtils.equals treats two nulls as equal, so two entries with the same type and icon
        // and nothing else set are equal.
        return data.type == type && data.iconId == iconId && TextUtils.equals(data.img, img)
                && TextUtils.equals(data.url, url) && TextUtils.equals(data.name, name);
    }
}
