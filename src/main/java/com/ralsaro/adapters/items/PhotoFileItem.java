/*
 * A photo entry that adds a selection flag, set at construction and changeable later, to
 * FileItem's file and drag state.
 */
package com.ralsaro.adapters.items;

import java.io.File;

public class PhotoFileItem extends FileItem {
    private boolean mSelected = false;

    public PhotoFileItem(File file, boolean selected) {
        this.file = file;
        this.mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}
