/*
 * Opens icons.db at version 1, which holds the icons table with name and res columns, through one
 * shared helper. IconLoadTask empties and refills the table, and the search provider queries it.
 */
package ddt.ultra.icon.pack.core.icon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The icons table that the icon search reads: name and drawable id of each icon.
 */
public class IconDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE = "icons";
    private static IconDatabaseHelper instance;
    private final Context context;

    private IconDatabaseHelper(Context context) {
        super(context, "icons.db", null, 1);
        this.context = context;
    }

    public static synchronized IconDatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The helper is bound to the application context. A call that brings a different
        // application context closes the old helper and opens a new one; otherwise the same
        // instance is returned.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new IconDatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT NOT NULL, res INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every row, and the rows come back only when IconLoadTask runs again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
