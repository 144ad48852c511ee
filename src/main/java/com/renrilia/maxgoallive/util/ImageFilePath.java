/*
 * Turns a picture's uri into a file path according to the uri's form. Document uris from the
 * external-storage provider are rebuilt from their document id, and those from the media provider
 * are looked up by id. Plain content uris are queried directly, and file uris give their own path.
 * getDataColumn carries out the content-resolver query for both query cases.
 */
package com.renrilia.maxgoallive.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file behind a picture's uri, as the camera or the gallery hands it back.
 */
public class ImageFilePath {

    /**
     * Null when the uri leads to no file on the device.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form "type:id", e.g. "image:42" gives typeAndId[1] = "42". An
            // id without ":" throws here.
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The type part is not checked; the path is always built under the primary
                // external storage directory.
                return Environment.getExternalStorageDirectory() + "/" + typeAndId[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The id is matched against _id in the images table, so only pictures resolve
                // through this branch.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{typeAndId[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A document uri from another provider, or any other scheme, ends here.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // A null cursor is allowed in try-with-resources; the cursor is closed on every return
        // path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
