/*
 * Wraps the banner list in one object with a single field named banner.
 */
package com.common.app.network.response;

import java.util.List;

public class BannerData {
    public List<Banner> banner;
}
