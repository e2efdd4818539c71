/*
 * Drives the map screen. It covers opening on the last location with remembered categories and
 * places, marking a point to add a place, the actions of a marker's popup, the premium purchase
 * that removes the banner, and redrawing after the details, categories and search screens return.
 * The setup before each test grants a location, registers one address, stores a bar in category 2
 * and remembers only that category. start then builds the activity and takes its map and the
 * wrapper view that receives the test's taps.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.managers.PreferencesAppManager;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {

    /**
     * The activity under test, set by start after each test has seeded its data.
     */
    private MainActivity main;
    /**
     * The map inside the R.id.map view, where markers and the shown popup are inspected.
     */
    private GoogleMap map;
    /**
     * The view that all synthetic taps, on the map and on popups, are sent to.
     */
    private View wrapper;
    /**
     * Stored at 40.4170, -3.7040 in category 2, near the granted location.
     */
    private Place bar;

    @Before
    public void device() {
        // The camera target is asserted against this latitude.
        grantLocation(40.4168, -3.7038);
        addAddress("Gran Via 10, Madrid", 40.4197, -3.7020);
        bar = storePlace("Old bar", 2, 40.4170, -3.7040);
        // Only category 2 is remembered, so the bar is the only stored place shown unless a test
        // changes the preferences.
        PreferencesAppManager.getInstance(app).setCategories(Collections.singleton(2L));
    }

    /**
     * Kept out of the setup so that each test can store places or set preferences before the
     * activity reads them.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = mapOf(main, R.id.map);
        wrapper = main.findViewById(R.id.mapWrapper);
    }

    /**
     * Matches positions to within 1e-6 degrees and returns null when no marker is there, so tests
     * can also assert that a marker is absent.
     */
    private Marker markerAt(double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6) {
                return marker;
            }
        }
        return null;
    }

    private void tapPlace(Place place) {
        tapMap(wrapper, map, new LatLng(place.getLat(), place.getLng()));
    }

    /** A tap on a button of the popup, drawn above its marker as the map draws it. */
    private void tapPopup(Place place, int buttonId) {
        View popup = map.getShownInfoWindow();
        View button = popup.findViewById(buttonId);
        // Starts at the centre of the button, relative to the button itself.
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        // Adds the offset of each view up to the popup root, which gives the button's centre in
        // popup coordinates.
        for (View view = button; view != popup; view = (View) view.getParent()) {
            x += view.getLeft();
            y += view.getTop();
        }
        // The marker's position on screen, which anchors the popup.
        Point point = map.getProjection().toScreenLocation(markerAt(place.getLat(), place.getLng()).getPosition());
        // Converts 59 dp to pixels with rounding: at density 2 this gives (int)(118 + 0.5) = 118.
        // It is the gap between the marker point and the popup's bottom edge.
        int bottom = (int) (59 * main.getResources().getDisplayMetrics().density + 0.5f);
        // The popup is centred horizontally on the marker and its bottom sits that gap above the
        // marker's point, so the tap falls on the button's centre.
        tap(wrapper, x + point.x - popup.getWidth() / 2, y + point.y - popup.getHeight() - bottom);
    }

    /**
     * Throws NullPointerException when no popup is shown.
     */
    private String popupText(int id) {
        return ((TextView) map.getShownInfoWindow().findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheLastLocationWithTheRememberedPlacesAndABanner() {
        Place park = storePlace("Park", 4, 40.4150, -3.7000);
        Place museum = storePlace("Museum", 3, 40.4180, -3.7050);
        // The park is remembered as a place, so it shows although its category 4 is not
        // remembered. The museum, in category 3, is neither remembered nor in a remembered
        // category.
        PreferencesAppManager.getInstance(app).setPlaces(Collections.singleton(park.getId()));
        start();

        assertEquals(40.4168, map.getCameraPosition().target.latitude, 0);
        assertEquals(2, map.getMarkers().size());
        assertNotNull(markerAt(bar.getLat(), bar.getLng()));
        assertNotNull(markerAt(park.getLat(), park.getLng()));
        assertNull(markerAt(museum.getLat(), museum.getLng()));
        View banner = main.findViewById(R.id.adViewMain);
        // A positive minimum height shows that room was given to the banner.
        assertTrue(banner.getMinimumHeight() > 0);
    }

    @Test
    public void aTapMarksThePointAndAddStoresAPlaceThere() {
        start();
        // Add before any point is marked only shows the dialog checked next.
        shadowOf(main).clickMenuItem(R.id.action_add);
        assertEquals(app.getString(R.string.mark_place_first),
                dialogMessage());

        // The tap lands on the address registered in the setup, so the form opens filled with that
        // address, and a second marker joins the bar's.
        tapMap(wrapper, map, new LatLng(40.4197, -3.7020));
        assertEquals(2, map.getMarkers().size());
        shadowOf(main).clickMenuItem(R.id.action_add);
        PlaceDataActivity placeData = opened(main, PlaceDataActivity.class);
        assertEquals("Gran Via 10, Madrid", ((EditText) placeData.findViewById(R.id.edit_address)).getText().toString());
        ((EditText) placeData.findViewById(R.id.edit_name)).setText("Cafe");
        ((Spinner) placeData.findViewById(R.id.spinner_Category)).setSelection(1);
        ((RatingBar) placeData.findViewById(R.id.ratingBar)).setRating(4);
        shadowOf(placeData).clickMenuItem(R.id.action_save);
        returnTo(main, placeData);

        // The bar stored in the setup comes first in category 2, so index 1 is the new place.
        Place cafe = PlaceDAO.getInstance(app).findByCategory(2).get(1);
        assertEquals("Cafe", cafe.getName());
        assertEquals(4, cafe.getRating());
        assertEquals(40.4197, cafe.getLat(), 1e-3);
        // Two markers remain: the bar's and one at the cafe's position.
        assertEquals(2, map.getMarkers().size());
        assertNotNull(markerAt(cafe.getLat(), cafe.getLng()));
    }

    @Test
    public void withLocationDeniedAddAsksForAMarkAndAPickedCategoryChangesNothing() {
        // With both location permissions denied, no point is marked at start, so add asks for a
        // mark.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        shadowOf(main).clickMenuItem(R.id.action_add);
        assertEquals(app.getString(R.string.mark_place_first), dialogMessage());

        shadowOf(main).clickMenuItem(R.id.action_categories);
        SearchCategoriesActivity categories = opened(main, SearchCategoriesActivity.class);
        // No place is stored under Museums here, so the map is empty after the return.
        row(categories, "Museums").findViewById(R.id.BView).performClick();
        shadowOf(categories).clickMenuItem(R.id.action_ok);
        returnTo(main, categories);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void aMarkerTapShowsItsPopupAndCloseHidesIt() {
        Category cafes = new Category();
        cafes.setName("Cafes");
        cafes.setIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Moves the bar into a new category with a 20 by 20 icon. Only that category is then
        // remembered, so the popup shows its name and icon.
        bar.setCategory(CategoryDAO.getInstance(app).save(cafes).getId());
        PlaceDAO.getInstance(app).save(bar);
        PreferencesAppManager.getInstance(app).setCategories(Collections.singleton(bar.getCategory()));
        start();

        tapPlace(bar);
        assertEquals("Old bar", popupText(R.id.name));
        assertEquals("Address of Old bar", popupText(R.id.address));
        // The category name is shown in parentheses.
        assertEquals("(Cafes)", popupText(R.id.name_group));
        assertEquals(View.VISIBLE, map.getShownInfoWindow().findViewById(R.id.icon_group).getVisibility());
        assertEquals(3, ((RatingBar) map.getShownInfoWindow().findViewById(R.id.ratingBar)).getRating(), 0);

        tapPopup(bar, R.id.BClose);
        assertNull(map.getShownInfoWindow());
    }

    @Test
    public void thePopupSharesAndRoutesToThePlace() {
        start();
        tapPlace(bar);
        tapPopup(bar, R.id.BShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        tapPopup(bar, R.id.BRuta);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The bar's 40.4170 and -3.7040 appear as 40.417 and -3.704, the way Double.toString
        // writes them.
        assertEquals("google.navigation:q=40.417,-3.704", route.getDataString());
    }

    @Test
    public void premiumStartsThePurchaseAndAPaidUpgradeRemovesTheBanner() throws Exception {
        start();
        shadowOf(main).clickMenuItem(R.id.action_premium);
        // The product id of the purchase flow that the premium item started.
        assertEquals("premium_upgrade_favorite_places", BillingClient.openFlowSku());
        assertNotNull(main.findViewById(R.id.adViewMain));

        // The started flow is paid with an order id. The app is then reset and started again, so
        // the banner's absence comes from the recorded purchase.
        BillingClient.payOpenFlow("order-1");
        resetApp();
        start();
        assertNull(main.findViewById(R.id.adViewMain));
    }

    @Test
    public void detailsCategoriesAndSearchResultsRedrawTheMap() {
        // Category 3 is not remembered, so the museum stays hidden until Museums is picked below.
        Place museum = storePlace("Museum", 3, 40.4180, -3.7050);
        start();
        tapPlace(bar);
        tapPopup(bar, R.id.BDetails);
        PlaceDataActivity details = opened(main, PlaceDataActivity.class);
        shadowOf(details).clickMenuItem(R.id.action_edit);
        ((EditText) details.findViewById(R.id.edit_name)).setText("New bar");
        shadowOf(details).clickMenuItem(R.id.action_save);
        returnTo(main, details);
        // Returning from a save redraws the still open popup with the new name.
        assertEquals("New bar", popupText(R.id.name));

        tapPopup(bar, R.id.BDetails);
        details = opened(main, PlaceDataActivity.class);
        shadowOf(details).clickMenuItem(R.id.action_edit);
        shadowOf(details).clickMenuItem(R.id.action_delete);
        confirm();
        returnTo(main, details);
        // The confirmed delete removes the bar's marker, and no other place is shown.
        assertTrue(map.getMarkers().isEmpty());

        shadowOf(main).clickMenuItem(R.id.action_categories);
        SearchCategoriesActivity categories = opened(main, SearchCategoriesActivity.class);
        row(categories, "Museums").findViewById(R.id.BView).performClick();
        shadowOf(categories).clickMenuItem(R.id.action_ok);
        returnTo(main, categories);
        // After Museums is picked, only the museum's marker is on the map.
        assertEquals(1, map.getMarkers().size());
        assertNotNull(markerAt(museum.getLat(), museum.getLng()));

        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchInMapActivity search = opened(main, SearchInMapActivity.class);
        ((EditText) search.findViewById(R.id.placeName)).setText("Gran Via");
        search.findViewById(R.id.BSearchPlace).performClick();
        shadowOf(search).clickMenuItem(R.id.action_ok);
        returnTo(main, search);
        shadowOf(main).clickMenuItem(R.id.action_add);
        // After the search, add opens the place form with a Place at the searched point whose id
        // is not positive.
        Place added = (Place) shadowOf(main).getNextStartedActivity().getExtras().get(PlaceDataActivity.PLACE);
        assertEquals(40.4197, added.getLat(), 0);
        assertFalse(added.getId() > 0);
    }
}
