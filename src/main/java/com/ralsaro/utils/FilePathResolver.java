package com.ralsaro.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the uri a picker returns into a file path: a file uri holds it, a content uri gives it in
 * the media store's DATA column. Returns null where the provider has no path.
 */
public final class FilePathResolver {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        // DocumentsContract exists only from KITKAT; older versions go straight to the query with
        // the uri as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id such as "audio:42" names a row of the media store's audio.
            selection = MediaStore.Audio.Media._ID + "=?";
            // The part after the colon is the row id: "audio:42" gives "42".
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            // The query now runs against the audio table, with the id as its only selection
            // argument.
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed on every path, also when reading the column throws.
            cursor.close();
        }
    }
}
