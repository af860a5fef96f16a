/*
 * Tries three routes in order: a file uri's own path, then a document uri from one of three system
 * providers, mapped to a path or a MediaStore row, then a plain content uri queried for its DATA
 * column. Any lookup that cannot produce a path returns null.
 */
package net.lantetix.phone.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import net.lantetix.phone.util.Logger;

/**
 * Resolves a content or file uri to the path of the file behind it.
 */
public class FileHelper
{
    /**
     * Returns null when the uri does not point at a local file, for example a cloud document.
     */
    public static String getRealPathFromUri(Context context, Uri uri)
    {
        if(context == null || uri == null)
            return null;
        if("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri))
        {
            // Document ids look like "primary:DCIM/a.jpg", "image:42" or a plain download id.
            String documentId = DocumentsContract.getDocumentId(uri);
            // For "primary:DCIM/a.jpg", split is ["primary", "DCIM/a.jpg"]; an id with no colon
            // gives a one-element array.
            String[] split = documentId.split(":");
            switch(uri.getAuthority())
            {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps to a path; any other volume id returns null.
                    if("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    return null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id carries the path itself, so "raw:/sdcard/Download/a.pdf" gives
                    // "/sdcard/Download/a.pdf".
                    if(documentId.startsWith("raw:"))
                        return documentId.substring(4);
                    try
                    {
                        Uri downloads = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.parseLong(documentId));
                        return queryData(context, downloads, null, null);
                    } catch(NumberFormatException e)
                    {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    // The type prefix picks the MediaStore table and the part after the colon is
                    // the row _id, so "image:42" queries Images for _id 42.
                    if("image".equals(split[0]))
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if("video".equals(split[0]))
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if("audio".equals(split[0]))
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    else
                        return null;
                    // An id without a colon queries with an empty _id.
                    return queryData(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
                default:
                    return null;
            }
        }
        if("content".equalsIgnoreCase(uri.getScheme()))
            return queryData(context, uri, null, null);
        return null;
    }

    /**
     * Returns the DATA column of the first matching row, or null when the cursor is null or empty.
     * Try-with-resources closes the cursor, and a missing DATA column or a denied read is logged
     * and also yields null.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs)
    {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try(Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null))
        {
            if(cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch(IllegalArgumentException | SecurityException e)
        {
            Logger.logWarn("FileHelper", "[getRealPathFromUri] " + e);
        }
        return null;
    }
}
