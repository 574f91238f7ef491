/*
 * Loads image files from external storage on the loader's background thread and returns them
 * newest first. getPhotosByPackage scans top-level folders whose names contain dcim, pictures or
 * ralsaro, recursing through getListFiles with a path-depth limit. It then appends images lying
 * directly in the storage root. Nested files must also pass isPhotoValid's size and name checks.
 * The preload and release hooks do nothing.
 */
package com.ralsaro.utils.async;

import android.content.Context;
import android.os.Environment;

import com.ralsaro.utils.FeatureUtils;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.ProjectUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImagesLoader extends AbstractLoader<ArrayList<File>> {

    /**
     * Largest number of separator-split path segments getListFiles will still scan.
     */
    private static final int MAX_PARENTS = 6;

    public ImagesLoader(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<File> background() {
        final ArrayList<File> imageEntries;
        try {
            imageEntries = getPhotosByPackage();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        Collections.sort(imageEntries, new Comparator<File>() {
            public int compare(File lhs, File rhs) {
                // Descending lastModified, so newer files sort first; equal times compare as 0.
                return lhs.lastModified() > rhs.lastModified() ? -1 : lhs.lastModified() < rhs.lastModified() ? 1 : 0;
            }
        });
        return imageEntries;
    }

    @Override
    protected void preLoad() {
    }

    @Override
    protected void releaseData(ArrayList<File> obj) {

    }

    @Override
    protected void releaseListeners() {

    }

    private ArrayList<File> getPhotosByPackage() throws NullPointerException {
        ArrayList<File> imageEntries = new ArrayList<>();
        // With no mounted card the list is returned empty.
        if (FeatureUtils.isSDMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            File[] rootPhotos = sdcard.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return isPhoto(filename);
                }
            });
            FileFilter dirFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String name = pathname.getName().toLowerCase();
                    // Only top-level directories whose names contain dcim, pictures or ralsaro are
                    // scanned; unreadable ones (list() null) are skipped.
                    return pathname.isDirectory() && pathname.list() != null &&
                            (name.contains("dcim") || name.contains("pictures") || name.contains("ralsaro"));
                }
            };
            for (File file : sdcard.listFiles(dirFilter)) {
                imageEntries.addAll(getListFiles(file));
            }
            if (rootPhotos != null && rootPhotos.length > 0) {
                // Root-level images pass only the extension check, not isPhotoValid.
                for (File f : rootPhotos) imageEntries.add(f);
            }
        }
        return imageEntries;
    }

    private static boolean isPhoto(String filename) {
        return filename != null && FileUtils.checkFormats(filename.toLowerCase(), ProjectUtils.SUPPORTED_IMAGE_FORMATS);
    }

    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        // A leading separator yields an empty first segment, so "/a/b" splits into 3 parts;
        // folders whose path has more than six parts are not listed.
        if (parentDir.getPath().split(File.separator).length <= MAX_PARENTS) {
            // listFiles returns null for an unreadable folder, which is then skipped.
            File[] files = parentDir.listFiles();
            if (files != null) for (File file : files) {
                if (file.isDirectory()) {
                    // Contents of folders named with camera are inserted at the front of this
                    // level's list; others are appended.
                    if (file.getName().toLowerCase().contains("camera"))
                        inFiles.addAll(0, getListFiles(file));
                    else inFiles.addAll(getListFiles(file));
                } else {
                    if (isPhoto(file.getName()) && isPhotoValid(file)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    private static boolean isPhotoValid(File file) {
        // Files of 50 KB or less and names with ralsaro, thumb or frame are excluded, to drop
        // thumbnails and the app's own output.
        return file.canRead() && file.length() > 50 * 1024 &&
                !file.getName().toLowerCase().contains("ralsaro") &&
                !file.getName().toLowerCase().contains("thumb") &&
                !file.getName().toLowerCase().contains("frame");
    }

}
