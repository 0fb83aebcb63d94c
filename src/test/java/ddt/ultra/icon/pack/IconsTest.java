/*
 * Exercises the icon browser. The grid shows every icon of the pack and narrows to one category
 * when a tab is selected. Tapping an icon opens a dialog naming it. When MainActivity is opened
 * with ACTION_GET_CONTENT, a tap instead returns the icon as the activity result and finishes it.
 * The search suggestion provider is queried through the content resolver, and a suggestion's data
 * URI is then delivered back to the activity.
 */
package ddt.ultra.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.SearchView;

import ddt.ultra.icon.pack.core.icon.IconState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IconsTest extends AppTest {
    private static GridView grid(MainActivity main) {
        // The root view of the fragment tagged "iconsfrag" is the GridView itself.
        return (GridView) main.getFragmentManager().findFragmentByTag("iconsfrag").getView();
    }

    private static DialogFragment iconDialog(MainActivity main) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("icon_dialog");
    }

    private static Cursor search(String term) {
        // Builds the suggestion path SearchManager uses, authority/search_suggest_query/term, and
        // resolves it to the app's provider.
        return RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(
                "content://ddt.ultra.icon.pack.search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + term), null, null, null, null);
    }

    @Test
    public void gridShowsEveryIconOfThePackAndATapShowsIt() {
        MainActivity main = startMain();
        tapDrawer(main, "Icons");
        // Twelve is the pack's full icon count, and it holds only for the data this app ships.
        assertEquals(12, grid(main).getCount());
        assertTrue(main.toolbar.getMenu().getItem(0).getActionView() instanceof SearchView);
        // The first child's view is passed with position 0 and id 0, as a user tap on the first
        // cell would.
        grid(main).performItemClick(grid(main).getChildAt(0), 0, 0);
        idle();
        assertTrue(iconDialog(main).getDialog().isShowing());
        assertEquals("calculator", iconDialog(main).getArguments().getString("name"));
    }

    @Test
    public void categoryTabShowsOnlyItsIcons() {
        MainActivity main = startMain();
        tapDrawer(main, "Icons");
        assertEquals("Communication", main.tabs.getTabAt(2).getText().toString());
        main.tabs.getTabAt(2).select();
        // Four of the twelve icons belong to the third tab's category.
        assertEquals(4, grid(main).getCount());
    }

    @Test
    public void launcherPickingAnIconGetsItBack() {
        // This is only to wait for loading; the activity it returns is not used.
        startMain();
        // ACTION_GET_CONTENT puts the activity into picking mode; IconState.pending records it and
        // is cleared again in resetApp.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_GET_CONTENT)).setup().get();
        idle();
        assertTrue(IconState.pending);
        // In picking mode the tap sets a result and finishes instead of opening the dialog.
        grid(picker).performItemClick(grid(picker).getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNotNull(shadowOf(picker).getResultIntent().getParcelableExtra("icon"));
        assertNotNull(shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void searchFindsAnIconByPartOfItsNameAndItsSuggestionShowsIt() {
        MainActivity main = startMain();
        // "alc" matches inside "calculator", so the match is by part of a name; "xyz" matches
        // nothing and gives an empty cursor.
        assertEquals(0, search("xyz").getCount());
        Cursor found = search("alc");
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("calculator", found.getString(found.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The suggestion's intent data arrives as an ACTION_VIEW intent through onNewIntent, the
        // same way a chosen search suggestion would.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(found.getString(found.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))));
        idle();
        assertEquals("calculator", iconDialog(main).getArguments().getString("name"));
        assertTrue(iconDialog(main).getDialog().isShowing());
    }
}
