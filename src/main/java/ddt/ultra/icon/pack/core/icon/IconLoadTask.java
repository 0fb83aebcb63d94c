/*
 * Loads the icon list in three steps on AsyncTask's threads: onPreExecute raises
 * IconState.showLoading, doInBackground parses R.xml.drawable into private maps and rewrites the
 * search table from them, and onPostExecute hands the maps to IconRegistry and lowers the flag.
 * The public context must be set before execute, since both parsing and database access read it.
 * Any failure is logged and the task still finishes, so IconRegistry then gets whatever was parsed
 * before the error.
 */
package ddt.ultra.icon.pack.core.icon;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import ddt.ultra.icon.pack.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads res/xml/drawable.xml into IconRegistry and into the search table.
 */
public class IconLoadTask extends AsyncTask<Void, Void, Void> {
    public Context context;
    private final LinkedHashMap<String, Integer> icons = new LinkedHashMap<>();
    private final LinkedHashMap<String, ArrayList<String>> categories = new LinkedHashMap<>();

    @Override
    protected void onPreExecute() {
        IconState.showLoading = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            readIcons();
            SQLiteDatabase db = IconDatabaseHelper.getInstance(context).getWritableDatabase();
            // The delete and the inserts form one transaction. If an insert throws before
            // setTransactionSuccessful, endTransaction rolls everything back, the delete included,
            // so the old rows remain.
            db.beginTransaction();
            try {
                db.delete(IconDatabaseHelper.TABLE, null, null);
                for (Map.Entry<String, Integer> icon : icons.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("name", icon.getKey());
                    values.put("res", icon.getValue());
                    db.insert(IconDatabaseHelper.TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    private void readIcons() throws XmlPullParserException, IOException {
        XmlResourceParser parser = context.getResources().getXml(R.xml.drawable);
        ArrayList<String> category = null;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // A category tag starts a new list, and items that come before any category reach
                // only the icons map.
                if ("category".equals(parser.getName())) {
                    category = new ArrayList<>();
                    categories.put(parser.getAttributeValue(null, "title"), category);
                } else if ("item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "drawable");
                    int res = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                    // Names with no drawable resource (id 0) are left out of both maps. For a
                    // duplicate name, the icons map keeps a single entry at its first position,
                    // while the category list gets the name twice.
                    if (res != 0) {
                        icons.put(name, res);
                        if (category != null) {
                            category.add(name);
                        }
                    }
                }
            }
        } finally {
            parser.close();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        IconRegistry.icons = icons;
        IconRegistry.categories = categories;
        IconState.showLoading = false;
    }
}
