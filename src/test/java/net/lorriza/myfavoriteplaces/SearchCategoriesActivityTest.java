/*
 * Tests the category list. Choosing categories with their view buttons returns their ids and
 * remembers them in the preferences. A category that still has places can't be deleted. Each call
 * to open builds a fresh activity, which shows the remembered choice.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.managers.PreferencesAppManager;

public class SearchCategoriesActivityTest extends AppTestBase {

    private SearchCategoriesActivity open() {
        return Robolectric.buildActivity(SearchCategoriesActivity.class).setup().get();
    }

    @Test
    public void theChosenCategoriesAreReturnedAndRemembered() {
        SearchCategoriesActivity activity = open();
        // The view button marks Bars as chosen, so ok returns its id, 2.
        row(activity, "Bars").findViewById(R.id.BView).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_ok);

        long[] chosen = shadowOf(activity).getResultIntent().getLongArrayExtra(SearchCategoriesActivity.RESPONSE_CATEGORIES);
        assertArrayEquals(new long[] {2}, chosen);
        assertEquals(Collections.singleton(2L), PreferencesAppManager.getInstance(app).getCategories());
        // Shown again, the remembered category's view button is lit.
        assertEquals(1f, row(open(), "Bars").findViewById(R.id.BView).getAlpha(), 0);
        // A category that was not chosen shows its view button at 0.4 alpha, while a chosen one
        // shows it at 1.
        assertEquals(0.4f, row(open(), "Parks").findViewById(R.id.BView).getAlpha(), 0);
    }

    @Test
    public void onlyACategoryWithoutPlacesIsDeleted() {
        storePlace("Old bar", 2, 40.0, -3.0);
        SearchCategoriesActivity activity = open();

        // Bars holds the stored bar, so delete shows a warning, and confirming it leaves the row
        // in place.
        row(activity, "Bars").findViewById(R.id.BDelete).performClick();
        assertEquals(app.getString(R.string.dont_remove_category_with_places),
                dialogMessage());
        confirm();
        assertNotNull(CategoryDAO.getInstance(app).findById(2));

        // Parks, id 4, has no places, so confirming deletes its row and takes it out of the list,
        // where row then returns null.
        row(activity, "Parks").findViewById(R.id.BDelete).performClick();
        confirm();
        assertNull(CategoryDAO.getInstance(app).findById(4));
        assertNull(row(activity, "Parks"));
    }
}
