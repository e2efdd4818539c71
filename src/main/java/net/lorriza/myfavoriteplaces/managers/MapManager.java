/*
 * Drives the Google map. It centres the camera on the device's location, shows saved places as red
 * markers and one azure marker for a user-chosen point, and uses the Geocoder to turn coordinates
 * into addresses and search text into locations. mapMarkers links each place marker to its Place,
 * and mapCategories caches categories by id, so a marker click can attach both, wrapped in
 * Info4Popup, as the marker's tag before its info window opens. The constructor wires the map
 * listeners and starts location updates, so location permission must already be granted.
 */
package net.lorriza.myfavoriteplaces.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;

@SuppressLint("MissingPermission")
public class MapManager implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Zoom level used by every goTo camera move and at setup.
     */
    private static final float DEFAULT_ZOOM = 15;
    /**
     * Minimum time in milliseconds between location updates requested from each provider.
     */
    private static final long UPDATE_LOCATION_TIME = 10000;

    private final Context context;
    private final GoogleMap googleMap;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final MyLocationListener myLocationListener;
    private final GoogleMap.InfoWindowAdapter infoWindowAdapter;

    private Marker userMarker;
    private final Map<Marker, Place> mapMarkers;
    private final Map<Long, Category> mapCategories;

    public Marker getUserMarker() {
        return userMarker;
    }

    /**
     * The adapter field is set before defaultControls registers it with the map, and the listener
     * exists before locationUpdatesEnabled hands it to the providers. The camera then jumps to the
     * last known location if there is one.
     */
    public MapManager(Context context, GoogleMap googleMap, LocationManager locationManager, Geocoder geocoder, GoogleMap.InfoWindowAdapter infoWindowAdapter) {
        this.context = context;
        this.googleMap = googleMap;
        this.locationManager = locationManager;
        this.geocoder = geocoder;
        this.userMarker = null;
        this.mapMarkers = new HashMap<>();
        this.mapCategories = new HashMap<>();
        this.infoWindowAdapter = infoWindowAdapter;
        this.defaultControls();
        this.myLocationListener = new MyLocationListener();
        this.locationUpdatesEnabled();
        this.goToMyLocation();
    }

    public void goTo(LatLng latLng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
    }

    /**
     * Tries the last fix of the best enabled provider, then that of each enabled provider in turn.
     * Returns null when no provider has a stored fix.
     */
    public LatLng getMyLocation() {
        LatLng latlng = null;
        Location location = null;
        String bestProvider = this.locationManager.getBestProvider(new Criteria(), true);
        if (bestProvider != null) {
            location = this.locationManager.getLastKnownLocation(bestProvider);
        }
        if (location == null) {
            for (String provider : this.locationManager.getProviders(true)) {
                location = this.locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
        }
        if (location != null) {
            latlng = new LatLng(location.getLatitude(), location.getLongitude());
        }
        return latlng;
    }

    /**
     * The category is optional here; when given, it is cached so a later click can show it.
     */
    public void addPlace(Place place, Category category) {
        LatLng latLng = new LatLng(place.getLat(), place.getLng());
        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        mapMarkers.put(marker, place);
        if (category != null) {
            mapCategories.put(category.getId(), category);
        }
    }

    /**
     * Markers are added without categories. The categories are cached in a second pass, replacing
     * any with the same id.
     */
    public void addPlaces(List<Place> places, List<Category> categories) {
        for (Place place : places) {
            addPlace(place, null);
        }
        for (Category category : categories) {
            mapCategories.put(category.getId(), category);
        }
    }

    /**
     * Finds the marker by place id and swaps in the new Place. An open info window is retagged,
     * then hidden and shown again so it redraws with the new data. category must not be null,
     * since its id is read unconditionally.
     */
    public void updatePlace(Place place, Category category) {
        Marker marker = getMarker(place);
        if (marker != null) {
            mapMarkers.put(marker, place);
            if (marker.isInfoWindowShown()) {
                marker.setTag(new Info4Popup(place, category));
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
        mapCategories.put(category.getId(), category);
    }

    /**
     * mapCategories is left unchanged when a place is removed.
     */
    public void removePlace(Place place) {
        Marker marker = getMarker(place);
        if (marker != null) {
            mapMarkers.remove(marker);
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            marker.remove();
        }
    }

    public String getAddress(LatLng latLng) {
        StringBuilder address = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (!addresses.isEmpty()) {
                Address a = addresses.get(0);
                address = new StringBuilder();
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                    address.append((i > 0) ? "\n" : "").append(a.getAddressLine(i));
                }
            }
        } catch (IOException e) {
        }
        return address != null ? address.toString() : null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (this.userMarker != null) {
            this.userMarker.remove();
        }
        this.userMarker = this.googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
    }

    public void addUserMarker(LatLng latLng) {
        this.removeUserMarker();
        this.userMarker = this.googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        this.goTo(latLng);
    }

    public void removeUserMarker() {
        if (this.userMarker != null) {
            this.userMarker.remove();
            this.userMarker = null;
        }
    }

    /**
     * Clears the place markers and the category cache as well as the user marker.
     */
    public void removeAllMarks() {
        if (this.userMarker != null) {
            this.userMarker.remove();
            this.userMarker = null;
        }
        for (Marker marker : this.mapMarkers.keySet()) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            marker.remove();
        }
        mapMarkers.clear();
        mapCategories.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.equals(this.userMarker)) {
            this.userMarker.remove();
            this.userMarker = null;
            return false;
        } else {
            for (Map.Entry<Marker, Place> mapPlace : mapMarkers.entrySet()) {
                if (mapPlace.getKey().equals(marker)) {
                    Place place = mapPlace.getValue();
                    if (!marker.isInfoWindowShown()) {
                        this.goTo(marker.getPosition());
                        marker.setTag(new Info4Popup(place, this.mapCategories.get(place.getCategory())));
                        marker.showInfoWindow();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the one listener on every currently enabled provider, with a 10 s interval and no
     * minimum distance.
     */
    public void locationUpdatesEnabled() {
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, UPDATE_LOCATION_TIME, 0, myLocationListener);
        }
    }

    public void locationUpdatesDisabled() {
        locationManager.removeUpdates(myLocationListener);
    }

    /**
     * Returns up to 10 matches, or an empty list when the geocoder throws.
     */
    public List<Address> searchPlace(String textToSearch) {
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(textToSearch, 10);
        } catch (IOException e) {
            addresses = new ArrayList<>();
            e.printStackTrace();
        }
        return addresses;
    }

    public void zoom(float levelZoom) {
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(levelZoom));
    }

    private void defaultControls() {
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setInfoWindowAdapter(infoWindowAdapter);
    }

    private void goToMyLocation() {
        LatLng latlng = getMyLocation();
        if (latlng != null) {
            goTo(latlng);
        }
    }

    /**
     * Linear scan by place id, so the Place passed in need not be the stored instance.
     */
    private Marker getMarker(Place place) {
        for (Map.Entry<Marker, Place> mapPlace : mapMarkers.entrySet()) {
            if (place.getId() == mapPlace.getValue().getId()) {
                return mapPlace.getKey();
            }
        }
        return null;
    }

    /**
     * Moves the camera on the first fix only, so later updates don't pull the map away from where
     * the user has panned.
     */
    class MyLocationListener implements LocationListener {

        private boolean firstLocationRead = false;

        public MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!firstLocationRead) {
                goTo(new LatLng(location.getLatitude(), location.getLongitude()));
                firstLocationRead = true;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Pairs a place with its category. It is set as a marker's tag just before the marker's info
     * window is shown.
     */
    public class Info4Popup {

        private final Place place;
        private final Category category;

        public Info4Popup(Place place, Category category) {
            this.place = place;
            this.category = category;
        }

        public Place getPlace() {
            return place;
        }

        public Category getCategory() {
            return category;
        }
    }

}
