/*
 * Checks the database layer through the DAO singletons. It covers the categories seeded for each
 * locale, a place's first stored date surviving an update, lookups by an array of ids, and that
 * each finder closes what it opens, as tracked by Robolectric's close-guard shadow.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.PlacePhotoDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;

public class DatabaseTest extends AppTestBase {

    /**
     * Collects category names in the order findAll returns them, so the lists below also check
     * that order.
     */
    private List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (Category category : CategoryDAO.getInstance(app).findAll()) {
            names.add(category.getName());
        }
        return names;
    }

    @Test
    public void firstStartCreatesTheTablesAndTheEnglishCategories() {
        // Other tests rely on these ids: 2 is Bars, 3 is Museums and 4 is Parks, which is the
        // order listed here.
        assertEquals(Arrays.asList("Bars", "Hotels", "Museums", "Parks", "Restaurants"), categoryNames());
        // The Place table takes a place, dated when it is first stored.
        Place place = storePlace("Home", 1, 40.0, -3.0);
        assertNotNull(place.getDate());
        assertEquals("Home", PlaceDAO.getInstance(app).findByCategory(1).get(0).getName());
    }

    /**
     * The locale qualifier makes the app seed the categories with their Spanish names.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void aSpanishLocaleGetsTheSpanishCategories() {
        assertEquals(Arrays.asList("Bares", "Hoteles", "Museos", "Parques", "Restaurantes"), categoryNames());
    }

    @Test
    public void anUpdateKeepsTheFirstDateAndIdsAreLookedUpTogether() {
        Place first = storePlace("Home", 1, 40.0, -3.0);
        Place second = storePlace("Work", 2, 41.0, -3.0);
        first.setName("House");
        // The place already has an id, so this save updates its row and returns the stored place.
        Place updated = PlaceDAO.getInstance(app).save(first);

        assertEquals("House", updated.getName());
        // The date set by the first save is kept after the update.
        assertEquals(first.getDate(), updated.getDate());
        assertEquals(2, PlaceDAO.getInstance(app).findByIdArray(new long[] {first.getId(), second.getId()}).size());
        // An empty id array gives an empty list.
        assertTrue(PlaceDAO.getInstance(app).findByIdArray(new long[0]).isEmpty());
    }

    @Test
    public void everyLookupClosesItsCursor() {
        Place place = storePlace("Home", 1, 40.0, -3.0);
        // Both databases are opened before the reset, so their own handles are not counted as open
        // resources.
        CategoryDAO.getInstance(app).getReadableDatabase();
        PlacePhotoDAO.getInstance(app).getReadableDatabase();
        // From here on only what the lookups open is tracked.
        ShadowCloseGuard.reset();

        CategoryDAO categories = CategoryDAO.getInstance(app);
        categories.findById(1);
        categories.findByIdArray(new long[] {1, 2});
        categories.findAll();
        categories.findDistinctAllIcons();
        PlaceDAO places = PlaceDAO.getInstance(app);
        places.findById(place.getId());
        places.findByIdArray(new long[] {place.getId()});
        places.findByCategory(1);
        PlacePhotoDAO.getInstance(app).findById(1);
        PlacePhotoDAO.getInstance(app).findByPlace(place.getId());

        // Any cursor left unclosed by the lookups above would be reported by the close guard and
        // counted here.
        assertEquals(0, ShadowCloseGuard.getErrors().size());
    }
}
