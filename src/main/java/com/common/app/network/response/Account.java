/*
 * Payout account details that can also be sent back as a form map. getForm copies each of the six
 * fields only when it is non-null, so a partly filled account sends just the fields it has.
 */
package com.common.app.network.response;

import java.util.HashMap;
import java.util.Map;

public class Account {
    public String name;
    public String account;
    public String bank;
    public String region;
    public String swift_code;
    public String email;

    public Map<String, String> getForm() {
        Map<String, String> form = new HashMap<>();
        if (name != null) form.put("name", name);
        if (account != null) form.put("account", account);
        if (bank != null) form.put("bank", bank);
        if (region != null) form.put("region", region);
        if (swift_code != null) form.put("swift_code", swift_code);
        if (email != null) form.put("email", email);
        return form;
    }
}
