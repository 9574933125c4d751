/*
 * Page number for a list request, sent as a single-entry form map with the page as decimal text,
 * for example 2 becomes "2".
 */
package com.common.app.network.body;

import java.util.HashMap;
import java.util.Map;
public class ListBody {
    public int page;

    public ListBody(int page) {
        this.page = page;
    }

    public Map<String, String> getForm() {
        Map<String, String> form = new HashMap<>();
        form.put("page", String.valueOf(page));
        return form;
    }
}
