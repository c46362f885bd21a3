/*
 * Imitates the phone's media store for tests. insert keeps a copy of each row and returns an id
 * one past the row's index. query finds rows by that id, or returns every row, filling only the
 * projected columns. Selection, selection arguments and sort order are not applied, and delete and
 * update change nothing and report 0.
 */
package com.teltalio.hdtelescope.binocularscamera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The phone's media store, which Robolectric lacks: keeps inserted rows and answers queries for them. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Row i (counting from 0) has id i + 1, and rows are never removed, so an id keeps pointing at
     * the same row.
     */
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores a copy, so later changes to the caller's values don't alter the stored row.
        rows.add(new ContentValues(values));
        // The id is the new row count: the first insert gets id 1 and the second gets id 2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /** One row for a uri that ends in its id, else all of them. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // parseId reads a trailing numeric segment as the id, and gives -1 when the uri has no
        // path segments.
        long id = ContentUris.parseId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            // An id of -1 matches every row, while an id of 2 matches only the row at index 1.
            if (id < 0 || id == i + 1) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // A projected column that the stored values lack reads as null.
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
