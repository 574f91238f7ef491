/*
 * Loads video files from external storage in the background as VideoFileItem entries, newest
 * first. Every readable top-level folder is searched except those whose names contain android.
 * getListFiles recurses to a path-depth limit and keeps files that pass isVideoValid. Videos
 * directly in the storage root are added when they exist and exceed 50 KB.
 */
package com.ralsaro.utils.async;

import android.content.Context;
import android.os.Environment;

import com.ralsaro.adapters.items.VideoFileItem;
import com.ralsaro.utils.FeatureUtils;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.ProjectUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoLoader extends AbstractLoader<ArrayList<VideoFileItem>> {

    /**
     * Largest number of separator-split path segments, counting the empty one before a leading
     * separator, that getListFiles will still scan.
     */
    private static final int MAX_PARENTS = 6;

    public VideoLoader(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<VideoFileItem> background() {
        final ArrayList<VideoFileItem> videoEntries;
        try {
            videoEntries = getVideosByPackage();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        Collections.sort(videoEntries, new Comparator<VideoFileItem>() {
            public int compare(VideoFileItem lhs, VideoFileItem rhs) {
                // Compares the wrapped files' lastModified in descending order, so the newest come
                // first.
                return lhs.getFile().lastModified() > rhs.getFile().lastModified() ? -1 : lhs.getFile().lastModified() < rhs.getFile().lastModified() ? 1 : 0;
            }
        });
        return videoEntries;
    }

    @Override
    protected void preLoad() {
    }

    @Override
    protected void releaseData(ArrayList<VideoFileItem> obj) {

    }

    @Override
    protected void releaseListeners() {

    }

    private ArrayList<VideoFileItem> getVideosByPackage() throws NullPointerException {
        ArrayList<VideoFileItem> videoEntries = new ArrayList<>();
        // No mounted card leaves the list empty.
        if (FeatureUtils.isSDMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            File[] rootVideos = sdcard.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return isVideo(filename);
                }
            });
            FileFilter dirFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // list() returning null drops unreadable folders before recursion.
                    return pathname.isDirectory() && !pathname.getName().toLowerCase().contains("android") && pathname.list() != null;
                }
            };
            for (File file : sdcard.listFiles(dirFilter)) {
                videoEntries.addAll(getListFiles(file));
            }
            if (rootVideos != null && rootVideos.length > 0) {
                for (File f : rootVideos) {
                    // Root videos need only exist and exceed 50 KB (51,200 bytes); nested ones
                    // face the 200 KB and name checks.
                    if (f.exists() && f.length() > 50*1024) {
                        videoEntries.add(new VideoFileItem(f));
                    }
                }
            }
        }
        return videoEntries;
    }

    private static boolean isVideo(String filename) {
        return filename != null && FileUtils.checkFormats(filename.toLowerCase(), ProjectUtils.SUPPORTED_VIDEO_FORMATS);
    }

    private ArrayList<VideoFileItem> getListFiles(File parentDir) {
        ArrayList<VideoFileItem> inFiles = new ArrayList<VideoFileItem>();
        // For example, "/a/b/c" splits into 4 parts; a folder at 7 parts or more is not listed,
        // which ends recursion.
        if (parentDir.getPath().split(File.separator).length <= MAX_PARENTS) {
            File[] files = parentDir.listFiles();
            if (files != null) for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are appended in listing order, with no camera preference.
                    inFiles.addAll(getListFiles(file));
                } else {
                    if (file != null && file.exists() && isVideo(file.getName()) && isVideoValid(file)) {
                        inFiles.add(new VideoFileItem(file));
                    }
                }
            }
        }
        return inFiles;
    }

    private static boolean isVideoValid(File file) {
        // Files of 200 KB or less and names with ralsaro or tutorial are excluded.
        return file.canRead() && file.length() > 200*1024 &&
                !file.getName().toLowerCase().contains("ralsaro") &&
                !file.getName().toLowerCase().contains("tutorial");
    }

}
