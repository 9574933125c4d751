/*
 * Post fields turned into a form map for a request. getForm adds only the fields that are
 * non-null, so unset fields are left out rather than sent empty.
 */
package com.common.app.network.body;

import java.util.HashMap;
import java.util.Map;

public class DynamicBody {
    public String content;
    public String image;
    public String video;
    public String type;

    public Map<String, String> getForm() {
        Map<String, String> form = new HashMap<>();
        if (content != null) form.put("content", content);
        if (image != null) form.put("image", image);
        if (video != null) form.put("video", video);
        if (type != null) form.put("type", type);
        return form;
    }
}
