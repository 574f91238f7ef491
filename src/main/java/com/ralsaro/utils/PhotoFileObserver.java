/*
 * Watches one directory and adds each newly created, supported image file to the gallery's shared
 * image list at index 1, unless an entry with the same path is already there. Events without a
 * name or without the CREATE bit are ignored.
 */
package com.ralsaro.utils;

import android.os.FileObserver;

import com.ralsaro.fragments.edit.gallery.PhotoGalleryFragment;

import java.io.File;

public class PhotoFileObserver extends FileObserver {
    public String absolutePath;

    public PhotoFileObserver(String path) {
        super(path, FileObserver.ALL_EVENTS);
        this.absolutePath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        LogUtil.d(getClass(), "1234: " + event);
        if (path == null || (event & FileObserver.CREATE) == 0) {
            return;
        }
        File file = new File(absolutePath, path);
        if (file.isFile() && FileUtils.checkFormats(file.getName(), ProjectUtils.SUPPORTED_IMAGE_FORMATS)) {
            boolean isNeedAdd = true;
            for (File image : PhotoGalleryFragment.mImages) {
                if (image.getPath().equals(file.getPath())) {
                    isNeedAdd = false;
                }
            }
            if (isNeedAdd) {
                // Inserting at index 1 needs the list to already hold at least one entry.
                PhotoGalleryFragment.mImages.add(1, file);
            }
        }

    }
}
