/*
 * Callbacks fired when an image scan starts and when it finishes with its folders.
 */
package com.media.imagechoose.listener;

import com.media.imagechoose.model.ImageFolder;

import java.util.List;

public interface ImageListener {

    void onScanStart();

    void onScanFinished(List<ImageFolder> result);

}
