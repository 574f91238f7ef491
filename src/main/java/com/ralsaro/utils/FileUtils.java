package com.ralsaro.utils;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * True when the name ends with one of the given extensions (".mp4", ...), in any case.
     */
    public static boolean checkFormats(String name, String... extensions) {
        // Only the name is lowercased, so extensions must be passed in lower case; ".MP4" would
        // never match.
        String lowerName = name.toLowerCase();
        for (String extension : extensions) {
            if (lowerName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedAudioFile(File file) {
        return checkFormats(file.getName(), ProjectUtils.SUPPORTED_AUDIO_FORMATS);
    }

    /**
     * A downloaded file counts as valid when it exists and is not empty.
     */
    public static boolean isValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean equalsPaths(File first, File second) {
        if (first == null || second == null) {
            // Two nulls count as equal; a null never equals a file.
            return first == second;
        }
        // Absolute paths are compared as plain strings, so "a/../b" and "b" differ.
        return first.getAbsolutePath().equals(second.getAbsolutePath());
    }

    /**
     * "song.mp3" gives "song"; a name with no extension is returned as is.
     */
    public static String trimExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, such as ".frames", whole; "a.b.mp3"
        // gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String fileNameWithoutExtension(String name) {
        return trimExtension(name);
    }

    /**
     * Size of the image file without decoding its pixels.
     */
    public static Rect getBitmapBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    /**
     * Writes the bitmap in the given format; a null bitmap writes nothing.
     */
    public static void saveBitmap(File file, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream to its end and closes both streams.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void copyFile(File src, File dst) {
        try {
            copy(new FileInputStream(src), new FileOutputStream(dst));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFileFromRaw(Resources resources, int rawId, File dst) {
        try {
            copy(resources.openRawResource(rawId), new FileOutputStream(dst));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a file, or a folder with everything in it, to dst.
     */
    public static void copyFolder(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("Cannot create " + dst);
            }
            // Each entry is copied under the same name, recursing into subfolders.
            for (String name : src.list()) {
                copyFolder(new File(src, name), new File(dst, name));
            }
        } else {
            copy(new FileInputStream(src), new FileOutputStream(dst));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFolder(File file) {
        // A plain file or a missing path has no children here and goes straight to delete; failed
        // deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the item behind a content uri; a null uri is ignored.
     */
    public static void delete(ContentResolver resolver, Uri uri) {
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
    }

    /**
     * The whole file as text, line breaks kept; "" when it cannot be read.
     */
    public static String readFileAsString(File file) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(new FileInputStream(file), out);
            // The bytes are decoded as UTF-8 whatever the file was written in.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Writes the text as one entry ending in "\n", after the file's content when append is set.
     */
    public static void writeStringToFile(String text, File file, boolean append) {
        try {
            FileWriter writer = new FileWriter(file, append);
            // The added "\n" makes each call one line when appending.
            writer.write(text + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Free or total space of the external storage, in Gb.
     */
    public static double getSpace(boolean free) {
        File storage = Environment.getExternalStorageDirectory();
        long bytes = free ? storage.getFreeSpace() : storage.getTotalSpace();
        // 2147483648 bytes gives 2.0.
        return bytes / (1024.0 * 1024.0 * 1024.0);
    }
}
