/*
 * One item in AnchorData's list: an icon, a name and a value, all strings.
 */
package com.common.app.network.response;

public class AnchorDataItem {
    public String icon;
    public String name;
    public String value;
}
