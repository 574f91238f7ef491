/*
 * Base for file-backed list items: subclasses set the file returned through IPath in their
 * constructors, and callers toggle the drag flag.
 */
package com.ralsaro.adapters.items;

import com.ralsaro.interfaces.IPath;

import java.io.File;

public class FileItem implements IPath {

    protected File file = null;
    protected boolean mDragged = false;

    public boolean isDragged() {
        return mDragged;
    }

    public void setDragged(boolean dragged) {
        this.mDragged = dragged;
    }

    @Override
    public File getFile() {
        return file;
    }
}
