/*
 * Answers suggestion queries with rows from the icons table, mapping name, res and a per-icon
 * content URI onto SearchManager's suggestion columns. The provider is read-only, since the write
 * methods throw.
 */
package ddt.ultra.icon.pack.core.icon;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import ddt.ultra.icon.pack.ThemeApp;

/**
 * Icon search suggestions. search_suggest_query/TERM lists the icons whose name holds TERM;
 * icon/NAME, each suggestion's data, is that icon's row, which MainActivity reads.
 */
public class IconSuggestionProvider extends ContentProvider {
    public static final String AUTHORITY = "ddt.ultra.icon.pack.search";
    private static final String COLUMNS = "SELECT rowid AS _id, name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1
            + ", res AS " + SearchManager.SUGGEST_COLUMN_ICON_1 + ", 'content://" + AUTHORITY + "/icon/' || name AS "
            + SearchManager.SUGGEST_COLUMN_INTENT_DATA + " FROM " + IconDatabaseHelper.TABLE + " WHERE ";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A path of icon/clock matches name = 'clock' exactly, while search_suggest_query/clo
        // matches name LIKE '%clo%'. With a single path segment the term is empty, and LIKE '%%'
        // returns every row. The term is bound as an argument, but any % or _ inside it still acts
        // as a LIKE wildcard.
        boolean single = "icon".equals(uri.getPathSegments().get(0));
        String term = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
        return ThemeApp.getDatabase().rawQuery(COLUMNS + (single ? "name = ?" : "name LIKE ?"),
                new String[]{single ? term : "%" + term + "%"});
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
