/*
 * Base class for Robolectric tests that drive the app's screens the way a user would. resetApp
 * runs before each test. The helpers seed data (addAddress, storePlace, grantLocation), follow
 * screens opened for a result (opened, returnTo), answer dialogs, feed the image picker and tap
 * lists and maps. Helpers that trigger UI work idle the main looper, so posted callbacks finish
 * before the test checks anything.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.managers.BannersManager;
import net.lorriza.myfavoriteplaces.managers.BillingManager;
import net.lorriza.myfavoriteplaces.managers.PreferencesAppManager;

/**
 * Runs each test on a new application: the app's static singletons are reset, and the geocoder
 * answers from the addresses the test gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.TestGeocoder.class, AppTestBase.RealMediaStore.class})
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetApp() throws Exception {
        // For each listed class, only static fields whose type is that class itself are cleared,
        // e.g. a static CategoryDAO field inside CategoryDAO. The next getInstance then builds a
        // new object on this test's application; other static fields keep their values.
        for (Class<?> type : new Class<?>[] {CategoryDAO.class, PlaceDAO.class,
                net.lorriza.myfavoriteplaces.db.PlacePhotoDAO.class, PreferencesAppManager.class,
                BillingManager.class, BannersManager.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    // The receiver is null because the field is static.
                    field.set(null, null);
                }
            }
        }
        // The address list is static and outlives a test, so it is emptied here.
        TestGeocoder.addresses.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** A geocoder over the test's own addresses: names by substring, points by the nearest. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static so every geocoder the app creates answers from the same list that addAddress
         * fills.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : addresses) {
                if (address.getAddressLine(0).toLowerCase().contains(name.toLowerCase()) && found.size() < max) {
                    found.add(address);
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : addresses) {
                // Keeps only the nearest address, whatever max is: an entry replaces the kept one
                // only when strictly closer, so on a tie the earlier one stays, and an empty list
                // gives an empty result.
                if (found.isEmpty() || distance(address, lat, lng) < distance(found.get(0), lat, lng)) {
                    found.clear();
                    found.add(address);
                }
            }
            return found;
        }

        private static double distance(Address address, double lat, double lng) {
            // Plain Euclidean distance in degrees, e.g. an address at (1, 1) is about 1.414 from
            // (0, 0).
            return Math.hypot(address.getLatitude() - lat, address.getLongitude() - lng);
        }
    }

    /** Robolectric's MediaStore shadow answers a fixed bitmap: this one lets the real code decode. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStore {
    }

    protected static void addAddress(String line, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        TestGeocoder.addresses.add(address);
    }

    /** The user allows location, and the device knows where it is. */
    protected void grantLocation(double lat, double lng) {
        // Both permissions are granted, matching the pair the screens check and request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled and given a last known fix so the app can read a position at
        // once.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    // Stores through the real DAO and returns what save returns, with a fixed rating of 3 and an
    // address such as "Address of Cafe".
    protected Place storePlace(String name, long category, double lat, double lng) {
        Place place = new Place();
        place.setName(name);
        place.setAddress("Address of " + name);
        place.setCategory(category);
        place.setRating(3);
        place.setLat(lat);
        place.setLng(lng);
        return PlaceDAO.getInstance(app).save(place);
    }

    /** The screen the last one started; it is built and shown as the system would. */
    protected static <T extends Activity> T opened(Activity parent, Class<T> screen) {
        // Takes the next started intent from the parent's queue and checks its target. The screen
        // is then built with that same intent, so its extras arrive, and setup runs it through
        // create, start and resume.
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A finished screen's result reaches the screen that started it. */
    protected static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Passing the child's starting intent lets Robolectric find the request code the parent
        // used; the result code and data are the ones the child set before finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The details screen of a place, started as the app starts it. */
    protected PlaceDataActivity openPlace(Place place, boolean editable) {
        // Same extras MainActivity sends for add and details.
        Intent intent = new Intent(app, PlaceDataActivity.class)
                .putExtra(PlaceDataActivity.EDITABLE, editable).putExtra(PlaceDataActivity.PLACE, place);
        return Robolectric.buildActivity(PlaceDataActivity.class, intent).setup().get();
    }

    protected static String dialogMessage() {
        // Reads the most recent alert dialog; it fails if none has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The user answers OK in the dialog shown last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** In the picker, the user opens an image document; returns how many rows it lists then. */
    protected int pick(SearchImagesActivity picker, int width, int height, int color) throws IOException {
        // The picker's add button is expected to open the system document picker, which the next
        // line checks.
        picker.findViewById(R.id.floatAdd).performClick();
        Intent document = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.getAction());
        // Answers that request as the user would, with a PNG file created by pickedImage.
        shadowOf(picker).receiveResult(document, Activity.RESULT_OK, pickedImage(width, height, color));
        // Counts the rows after layout, so a newly added image is included.
        return list(picker).getChildCount();
    }

    /** An image document the user picks in the system's picker: a PNG file of this size. */
    protected Intent pickedImage(int width, int height, int color) throws IOException {
        // A solid-colour ARGB bitmap of the given size, written as a PNG in the app's cache dir
        // and returned as a file URI.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picked", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart form a tap, not a long press; the idle lets any
        // click handlers run.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        ShadowLooper.idleMainLooper();
    }

    /** The screen's list, laid out as it is drawn. */
    protected static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Measures at the list's current exact size and lays it out in place, so rows exist as
        // children before they are counted or read.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    protected static View row(Activity activity, int position) {
        // Position is the index among the rows laid out now.
        return list(activity).getChildAt(position);
    }

    /** The row of a list whose lbl_name shows this name, or null. */
    protected static View row(Activity activity, String name) {
        // Scans the laid-out rows in order; each row must have an lbl_name view.
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.lbl_name);
            if (name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected static GoogleMap mapOf(MapView mapView) {
        // A one-element array lets the callback store the map; the looper idle makes it run before
        // returning, and null is returned if it never did.
        final GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(ready -> map[0] = ready);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    protected static GoogleMap mapOf(AppCompatActivity activity, int fragmentId) {
        // The fragment's root view must be a MapView for this cast to hold.
        return mapOf((MapView) activity.getSupportFragmentManager().findFragmentById(fragmentId).getView());
    }

    /** A tap on the map where this point is drawn, on a marker's pin when one stands there. */
    protected static void tapMap(View mapView, GoogleMap map, LatLng latLng) {
        Point point = map.getProjection().toScreenLocation(latLng);
        // Aims 5 dp above the projected point, since screen y grows downward; e.g. at density 2
        // the tap lands 10 px above it.
        tap(mapView, point.x, point.y - 5 * mapView.getResources().getDisplayMetrics().density);
    }
}
