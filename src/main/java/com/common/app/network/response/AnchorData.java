/*
 * Response model holding a user's profile fields, a start and an end string, and a list of items.
 */
package com.common.app.network.response;

import java.util.List;

public class AnchorData {
    public String ltid;
    public String photo;
    public String nickname;
    public int user_level;
    public String start;
    public String end;
    public List<AnchorDataItem> data;
}
