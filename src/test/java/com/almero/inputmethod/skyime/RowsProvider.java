/*
 * In-memory content provider: inserted ContentValues are appended to mRows, and the resolver is
 * notified for the insert's uri. Each query returns every stored row, whatever the selection,
 * arguments or sort order, with only the requested columns; a column a row lacks comes back null.
 * Delete and update change nothing and report zero rows.
 */
package com.almero.inputmethod.skyime;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A stand-in for the UserDictionary and Contacts providers, which Robolectric lacks: keeps the
 * inserted rows and answers every query with all of them, in the asked columns.
 */
public class RowsProvider extends ContentProvider {
    public final ArrayList<ContentValues> mRows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String order) {
        // A null projection would fail at projection.length, so callers must name their columns.
        final MatrixCursor cursor = new MatrixCursor(projection);
        for (final ContentValues row : mRows) {
            final Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mRows.add(values);
        // Observers registered on the uri are told of the insert, so anything watching it can
        // query again and see the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
