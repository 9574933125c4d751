/*
 * Builds image URLs by appending a named image-processing style as a query string, so "a.jpg"
 * becomes "a.jpg?x-oss-process=style/thumb_xs". The original-URL method returns its input
 * unchanged.
 */
package com.common.app.common.util;

public class ImageUrlUtils {

    private static String thumbXsSuffix = "?x-oss-process=style/thumb_xs";
    private static String thumbSmallSuffix = "?x-oss-process=style/thumb_small";
    private static String thumbMiddleSuffix = "?x-oss-process=style/thumb_middle";
    private static String thumbLargeSuffix = "?x-oss-process=style/thumb_large";

    /**
     * 获得fromUrl的缩略图
     */
    public static String appendThumbXs(String fromUrl) {
        return fromUrl + thumbXsSuffix;
    }

    /**
     * 获得fromUrl的缩略图
     */
    public static String appendThumbSmall(String fromUrl) {
        return fromUrl + thumbSmallSuffix;
    }

    /**
     * 获得fromUrl的原图地址
     */
    public static String getOriginalUrl(String fromUrl) {
        return fromUrl;
    }

}
