/*
 * Follows the path from the category list into one category's places. Clicking a category's name
 * opens its place list, where places are chosen with the view button and removed with delete. Ok
 * returns the category id and the ids of the chosen places and remembers the places. Back on the
 * category list, its own ok passes those places on.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.managers.PreferencesAppManager;

public class SearchPlaceActivityTest extends AppTestBase {

    @Test
    public void pickAndDeletePlacesOfACategory() {
        Place kept = storePlace("Old bar", 2, 40.0, -3.0);
        Place deleted = storePlace("New bar", 2, 40.1, -3.0);
        storePlace("Museum", 3, 40.2, -3.0);
        SearchCategoriesActivity categories = Robolectric.buildActivity(SearchCategoriesActivity.class).setup().get();
        // Clicking the name label, rather than the view button, opens the place list for Bars.
        row(categories, "Bars").findViewById(R.id.lbl_name).performClick();
        SearchPlaceActivity activity = opened(categories, SearchPlaceActivity.class);

        row(activity, "Old bar").findViewById(R.id.BView).performClick();
        // New bar is deleted after confirmation, and Old bar stays chosen.
        row(activity, "New bar").findViewById(R.id.BDelete).performClick();
        confirm();
        assertNull(PlaceDAO.getInstance(app).findById(deleted.getId()));
        assertNull(row(activity, "New bar"));
        // The museum is in category 3, so it never appears in the list for Bars.
        assertNull(row(activity, "Museum"));

        shadowOf(activity).clickMenuItem(R.id.action_ok);
        Intent result = shadowOf(activity).getResultIntent();
        // A missing extra would give the default 0 and fail against category 2.
        assertEquals(2, result.getLongExtra(SearchPlaceActivity.RESPONSE_PLACES_CATEGORY, 0));
        assertArrayEquals(new long[] {kept.getId()}, result.getLongArrayExtra(SearchPlaceActivity.RESPONSE_PLACES));
        // Only the kept place is remembered, because the deleted one is gone.
        assertEquals(Collections.singleton(kept.getId()), PreferencesAppManager.getInstance(app).getPlaces());
        // The categories screen hands the picked places on.
        returnTo(categories, activity);
        shadowOf(categories).clickMenuItem(R.id.action_ok);
        assertArrayEquals(new long[] {kept.getId()},
                shadowOf(categories).getResultIntent().getLongArrayExtra(SearchCategoriesActivity.RESPONSE_PLACES));
    }
}
