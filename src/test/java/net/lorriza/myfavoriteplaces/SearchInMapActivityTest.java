/*
 * Tests address search on a map. It covers the location permission request and its answer, then
 * queries against the addresses registered before each test. One match is marked on the map at
 * once, several matches fill a list in which a tapped line is marked, and no match hides both the
 * list and the map. Ok returns the marked point, or null when no point is marked.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class SearchInMapActivityTest extends AppTestBase {

    @Before
    public void addresses() {
        // Two of these addresses match "Calle Mayor", one matches "Gran Via", and none matches
        // "Nowhere".
        addAddress("Calle Mayor 1, Madrid", 40.4153, -3.7074);
        addAddress("Calle Mayor 1, Alcala", 40.4820, -3.3650);
        addAddress("Gran Via 10, Madrid", 40.4197, -3.7020);
    }

    private SearchInMapActivity open() {
        // The location is granted before the activity is built, so these tests need no permission
        // answer.
        grantLocation(40.4168, -3.7038);
        return Robolectric.buildActivity(SearchInMapActivity.class).setup().get();
    }

    private static void search(SearchInMapActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.placeName)).setText(text);
        activity.findViewById(R.id.BSearchPlace).performClick();
        // Runs the work posted by the search before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    private static LatLng ok(SearchInMapActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        // The point returned under RESPONSE_PLACE, or null when no point was marked.
        return shadowOf(activity).getResultIntent().getParcelableExtra(SearchInMapActivity.RESPONSE_PLACE);
    }

    @Test
    public void afterThePermissionIsGrantedOneResultIsMarkedAndReturned() {
        SearchInMapActivity activity = Robolectric.buildActivity(SearchInMapActivity.class).setup().get();
        // With no location granted, building the activity asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grantLocation(40.4168, -3.7038);
        // Delivers the permission answer by calling the activity's callback directly.
        activity.onRequestPermissionsResult(1000, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        search(activity, "Gran Via");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMap).getVisibility());
        // The single match is shown on the map with one marker, and ok returns exactly its
        // coordinates.
        assertEquals(1, mapOf(activity, R.id.mapViewSearchPlace).getMarkers().size());
        LatLng point = ok(activity);
        assertEquals(40.4197, point.latitude, 0);
        assertEquals(-3.7020, point.longitude, 0);
    }

    @Test
    public void afterThePermissionIsDeniedSearchAndOkReturnNoPlace() {
        SearchInMapActivity activity = Robolectric.buildActivity(SearchInMapActivity.class).setup().get();
        activity.onRequestPermissionsResult(1000, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        search(activity, "Gran Via");

        // After the permission is denied, the search marks no point.
        assertTrue(ok(activity) == null);
    }

    @Test
    public void severalResultsAreListedAndAPickedLineIsMarked() {
        SearchInMapActivity activity = open();
        search(activity, "Calle Mayor");

        RecyclerView list = activity.findViewById(R.id.listSearchPlace);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMap).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out at 320 by 400 so that it creates its row
        // views, which getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        // Rows follow the order in which the addresses were registered, so child 1 is the Alcala
        // line.
        TextView alcala = (TextView) list.getChildAt(1);
        assertEquals("Calle Mayor 1, Alcala", alcala.getText().toString());
        alcala.performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMap).getVisibility());
        // The tapped line's latitude, 40.4820, is what ok returns.
        assertEquals(40.4820, ok(activity).latitude, 0);
    }

    @Test
    public void noResultHidesListAndMap() {
        SearchInMapActivity activity = open();
        search(activity, "Nowhere");

        assertEquals(View.GONE, activity.findViewById(R.id.listSearchPlace).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMap).getVisibility());
        assertTrue(ok(activity) == null);
    }
}
