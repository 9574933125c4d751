/*
 * Groups scanned files under a folder name and path, and marks the ones already chosen.
 */
package com.media.imagechoose.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder {

    private String name;
    private String path;
    /**
     * markSelected sets flags on these same objects and returns this list itself.
     */
    public List<FileBean> images = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FileBean> markSelected(List<FileBean> selected) {
        if (null == selected || selected.isEmpty()) return images;
        for (FileBean choose : selected) {
            for (FileBean image : images) {
                // Matches by access path, so URIs are compared under scoped storage; it only sets
                // flags, never clears them, costing selected × images comparisons.
                if (TextUtils.equals(choose.getAccessPath(), image.getAccessPath())) {
                    image.setSelected(true);
                }
            }
        }
        return images;
    }

}
