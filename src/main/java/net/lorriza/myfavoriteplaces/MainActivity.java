/*
 * Hosts the map and applies every screen's result to it. initElements gets the DAOs and asks the
 * map fragment for the map. onMapReady then requests location permission, or, once it is granted,
 * builds the wrapper, popup adapter and MapManager and draws the selection stored in
 * PreferencesAppManager. mapManager stays null until that point, and both the result handler and
 * the add action check it. Results from the add, details, category search and map search screens
 * are told apart by request code. showPlaces merges category and single-place selections into one
 * set of markers before redrawing.
 */
package net.lorriza.myfavoriteplaces;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.lorriza.myfavoriteplaces.adapters.PopupWindowAdapter;
import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.layouts.MapWrapperLayout;
import net.lorriza.myfavoriteplaces.managers.BannersManager;
import net.lorriza.myfavoriteplaces.managers.BillingManager;
import net.lorriza.myfavoriteplaces.managers.MapManager;
import net.lorriza.myfavoriteplaces.managers.PreferencesAppManager;
import net.lorriza.myfavoriteplaces.managers.ShareManager;

/**
 * Launcher screen: the map with the places of the remembered categories and single places, the
 * user marker to add a place at, the popup of each place and the menu to every other screen.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The first code is for the permission request; the others label the screens opened for a
     * result.
     */
    private static final int REQUEST_LOCATION_PERMISSION_RESULT = 1000;
    private static final int RESPONSE_ADD_PLACE = 1001;
    private static final int RESPONSE_PLACE_DETAILS = 1002;
    private static final int RESPONSE_SEARCH_CATEGORIES = 1003;
    private static final int RESPONSE_SEARCH_IN_MAP = 1004;

    /**
     * Null until onMapReady runs with location permission; every use checks for that.
     */
    private MapManager mapManager;
    private MapWrapperLayout mapWrapperLayout;

    // dao
    private PlaceDAO placeDAO;
    private CategoryDAO categoryDAO;



    ///////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initElements();
    }



    @Override
    public void onMapReady(GoogleMap map) {
        // The same permission flow as SearchInMapActivity.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            String [] permissions = new String []{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            // The answer arrives in onRequestPermissionsResult, which asks for the map again so
            // this method runs a second time.
            requestPermissions(permissions,REQUEST_LOCATION_PERMISSION_RESULT);
        }else{
            mapWrapperLayout.init(map);
            // The popup view is inflated without a parent; touches on it are passed on with their
            // marker to onTouchPopup.
            PopupWindowAdapter popupWindowAdapter = new PopupWindowAdapter(mapWrapperLayout,
                    (ViewGroup) getLayoutInflater().inflate(R.layout.popup, null),
                    new PopupWindowAdapter.CallbackTouch() {
                        @Override
                        public void onTouch(View view, Marker marker) {
                            onTouchPopup(view, marker);
                        }
                    });
            // The geocoder uses the device's default locale; the address filled in for a new place
            // comes from this manager.
            mapManager = new MapManager(MainActivity.this, map,
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE),
                    new Geocoder(getApplicationContext(), Locale.getDefault()), popupWindowAdapter);

            PreferencesAppManager preferencesAppManager = PreferencesAppManager.getInstance(getApplicationContext());
            // Redraws the selection kept in preferences, turning the stored id collections into
            // the arrays showPlaces takes.
            showPlaces(toArray(preferencesAppManager.getCategories()), toArray(preferencesAppManager.getPlaces()));
        }
    }



    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions,
                                            int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // Only the first result is checked, which belongs to fine location, the first permission
        // requested. The null check keeps a second MapManager from being built if the map is
        // already set up.
        if(requestCode == REQUEST_LOCATION_PERMISSION_RESULT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mapManager == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                onClickActionAdd();
                return true;
            case R.id.action_categories:
                startActivityForResult(new Intent(this, SearchCategoriesActivity.class), RESPONSE_SEARCH_CATEGORIES);
                return true;
            case R.id.action_search:
                startActivityForResult(new Intent(this, SearchInMapActivity.class), RESPONSE_SEARCH_IN_MAP);
                return true;
            case R.id.action_premium:
                // The purchase flow is given this activity.
                BillingManager.getInstance(getApplicationContext()).buy(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Without a map manager (location permission denied) there is no map to show a result on.
        if (mapManager == null || resultCode != Activity.RESULT_OK || result == null || result.getExtras() == null) {
            return;
        }
        Bundle extras = result.getExtras();

        // A new place is drawn with its category, and the user marker is removed, so the next add
        // needs a new mark.
        if (requestCode == RESPONSE_ADD_PLACE) {
            Place place = (Place) extras.get(PlaceDataActivity.PLACE);
            mapManager.addPlace(place, categoryDAO.findById(place.getCategory()));
            mapManager.removeUserMarker();

        } else if (requestCode == RESPONSE_PLACE_DETAILS && extras.get(PlaceDataActivity.PLACE) != null) {
            Place place = (Place) extras.get(PlaceDataActivity.PLACE);
            mapManager.updatePlace(place, categoryDAO.findById(place.getCategory()));

        } else if (requestCode == RESPONSE_PLACE_DETAILS && extras.get(PlaceDataActivity.PLACE_DELETE) != null) {
            mapManager.removePlace((Place) extras.get(PlaceDataActivity.PLACE_DELETE));

        } else if (requestCode == RESPONSE_SEARCH_CATEGORIES) {
            // Both arrays must be present: showPlaces loops over each, and a null one would throw.
            showPlaces((long[]) extras.get(SearchCategoriesActivity.RESPONSE_CATEGORIES),
                    (long[]) extras.get(SearchCategoriesActivity.RESPONSE_PLACES));

        } else if (requestCode == RESPONSE_SEARCH_IN_MAP && extras.get(SearchInMapActivity.RESPONSE_PLACE) != null) {
            // The searched point becomes the user marker, so "add" stores a place there.
            mapManager.addUserMarker((LatLng) extras.get(SearchInMapActivity.RESPONSE_PLACE));
        }
    }
    ///////////////////////////////////////////////////////////////////



    private void initElements() {
        // Banners
        BannersManager.builder(getApplicationContext()).manage(findViewById(R.id.adViewMain));

        placeDAO = PlaceDAO.getInstance(this);
        categoryDAO = CategoryDAO.getInstance(this);

        mapWrapperLayout = findViewById(R.id.mapWrapper);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }



    /**
     * Draws the places of the categories and the single places, each place once, and hands the
     * MapManager the categories of all of them, which their popups read.
     */
    private void showPlaces(long[] categoryIds, long[] placeIds) {
        // Keyed by id, so a place reached through both a category and the single list is kept
        // once, at its first position. Example: category 1 holds places 5 and 7, and placeIds is
        // [7, 9], giving 5, 7, 9.
        Map<Long, Place> places = new LinkedHashMap<>();
        for (long categoryId : categoryIds) {
            for (Place place : placeDAO.findByCategory(categoryId)) {
                places.put(place.getId(), place);
            }
        }
        for (Place place : placeDAO.findByIdArray(placeIds)) {
            places.put(place.getId(), place);
        }

        // Collects each category once, so findByIdArray gets no duplicate ids.
        Set<Long> placeCategories = new HashSet<>();
        for (Place place : places.values()) {
            placeCategories.add(place.getCategory());
        }

        // The previous selection's markers are cleared, so the map shows only this one.
        mapManager.removeAllMarks();
        mapManager.addPlaces(new ArrayList<>(places.values()),
                categoryDAO.findByIdArray(toArray(placeCategories)));
    }



    private void onClickActionAdd() {
        // Without a MapManager (no permission) there can be no marker, so the warning below is
        // shown.
        Marker userMarker = mapManager != null ? mapManager.getUserMarker() : null;

        if (userMarker == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.mark_place_first)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.create().show();
            return;
        }

        Place place = new Place();
        place.setId(0);   // Is for ADD
        place.setLat(userMarker.getPosition().latitude);
        place.setLng(userMarker.getPosition().longitude);
        // The address is looked up through the MapManager at the marker's position.
        place.setAddress(mapManager.getAddress(userMarker.getPosition()));

        Intent intent = new Intent(this, PlaceDataActivity.class);
        intent.putExtra(PlaceDataActivity.EDITABLE, true);
        intent.putExtra(PlaceDataActivity.PLACE, place);
        startActivityForResult(intent, RESPONSE_ADD_PLACE);
    }



    /**
     * The popup's share, details and route buttons, told apart by the touched view.
     */
    private void onTouchPopup(View view, Marker marker) {
        // Every marker that can show the popup must carry an Info4Popup tag; any other tag makes
        // this cast throw.
        Place place = ((MapManager.Info4Popup) marker.getTag()).getPlace();

        switch (view.getId()) {
            case R.id.BShare:
                ShareManager.share(this, place);
                break;

            case R.id.BDetails:
                Intent intent = new Intent(this, PlaceDataActivity.class);
                // Details opens read-only; any edit or delete comes back under
                // RESPONSE_PLACE_DETAILS.
                intent.putExtra(PlaceDataActivity.EDITABLE, false);
                intent.putExtra(PlaceDataActivity.PLACE, place);
                startActivityForResult(intent, RESPONSE_PLACE_DETAILS);
                break;

            case R.id.BRuta:
                // Coordinates are joined as "lat,lng", e.g. 40.4 and -3.7 give
                // "google.navigation:q=40.4,-3.7".
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + place.getLat() + "," + place.getLng())));
                break;
        }
    }



    /**
     * Unboxes each id in the collection's iteration order, e.g. {3, 8} gives [3, 8]; a HashSet's
     * order is not fixed, and a null element would throw while unboxing.
     */
    private static long[] toArray(Collection<Long> ids) {
        long[] array = new long[ids.size()];
        int i = 0;
        for (long id : ids) {
            array[i++] = id;
        }
        return array;
    }

}
