package net.lorriza.myfavoriteplaces;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import net.lorriza.myfavoriteplaces.adapters.StringsAdapter;
import net.lorriza.myfavoriteplaces.managers.MapManager;

/**
 * Screen for searching an address with the Geocoder, placing a marker on the chosen result and
 * returning its position to the caller under RESPONSE_PLACE.
 */
public class SearchInMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request code checked in onRequestPermissionsResult; it only has to differ from other request
     * codes used by this activity.
     */
    private static final int REQUEST_LOCATION_PERMISSION_RESULT = 1000;

    /**
     * Extra key for the returned LatLng, which is null when OK is pressed before any marker was
     * placed.
     */
    public static final String RESPONSE_PLACE = "responsePlace";
    private MapManager mapManager;
    private EditText placeName;
    private StringsAdapter stringsAdapter;
    private LinearLayout layoutMap;
    private RecyclerView listSearchPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_in_map);

        initElements();
    }

    /**
     * The map arrives asynchronously in onMapReady, so mapManager stays null until that callback
     * has run with permission available.
     */
    private void initElements() {
        // Cargamos el mapa
        ((SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.mapViewSearchPlace)).getMapAsync(this);

        placeName = findViewById(R.id.placeName);

        stringsAdapter = new StringsAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(v);
            }
        });

        listSearchPlace = findViewById(R.id.listSearchPlace);
        listSearchPlace.setAdapter(stringsAdapter);
        listSearchPlace.setLayoutManager(new LinearLayoutManager(this));

        layoutMap = findViewById(R.id.layoutMap);

        findViewById(R.id.BSearchPlace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBSearchPlace();
            }
        });

        // Any editor action, such as the keyboard's search or done key, starts the search, and
        // returning true consumes the event.
        placeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {
                onClickBSearchPlace();
                return true;
            }
        });
    }

    /**
     * Sobescribimos nuestro método onMapReady (el cual haremos que coincida con
     * OnMapReadyCallback al hacer que nuestra clase implemente dicha interfaz):
     */
    @Override
    public void onMapReady(GoogleMap map) {
        //  Comprobación de los permisos para la versión de android superior a Marshmallow:
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            // Info: Este array contendrá la lista de los permisos que se le piden al usuario.
            String [] permissions = new String []{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            // Lanzamos el método "requestPermissions", el cual mostrará al usuario un dialogo
            // con las opciones de concederle, o no, los permisos:
            requestPermissions(permissions,REQUEST_LOCATION_PERMISSION_RESULT);
            // Info: Realmente el método requestPermissions solo funciónara en la API de android 23 en
            // adelante, pero al poner primero el if anterior, conseguimos que si se está en una
            // versión anterior (por ejemplo 18), solo llame al else (y en el que está
            // inicializado el mapa).
        }else{ // Versión anterior a la API 23 o permisos ya concedidos.
            // Creación de la clase MapManager
            Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            // Created only on API levels below 23 or once a location permission is granted, and
            // GPS updates are turned off right after because this screen only shows searched
            // positions.
            mapManager = new MapManager(SearchInMapActivity.this, map,
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE),
                    geoCoder,null);
            // Desactivamos las actualizaciones GPS
            mapManager.locationUpdatesDisabled();
        }

    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions,
                                            int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // Only the first grant result is checked, and the mapManager == null condition keeps a
        // second grant from setting up the map again.
        if(requestCode == REQUEST_LOCATION_PERMISSION_RESULT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mapManager == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapViewSearchPlace);

            supportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        getMenuInflater().inflate(R.menu.ok_cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_ok:
                onClickOk();
                return true;
            case R.id.action_cancel:
                onClickCancel();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * One result places the marker and shows the map at once, several results show only the list
     * until one is picked, and no result hides both. Without a map manager (no location
     * permission yet) nothing is searched.
     */
    private void onClickBSearchPlace() {
        if (mapManager == null) {
            return;
        }
        List<Address> addresses = mapManager.searchPlace(placeName.getText().toString());

        if (!addresses.isEmpty()) {
            listSearchPlace.setVisibility(View.VISIBLE);
            // Cleared before refilling so lines from an earlier search don't stay in the list.
            stringsAdapter.clear();

            for (Address address : addresses) {
                stringsAdapter.add(address.getAddressLine(0));
            }

            stringsAdapter.refresh();

            if (addresses.size() == 1) {
                setUserMarker(new LatLng(addresses.get(0).getLatitude(),
                        addresses.get(0).getLongitude()));
                layoutMap.setVisibility(View.VISIBLE);
            } else {
                layoutMap.setVisibility(View.GONE);
            }
        } else {
            listSearchPlace.setVisibility(View.GONE);
            layoutMap.setVisibility(View.GONE);
        }
    }

    /**
     * The list rows are AppCompatTextView instances whose text is the first address line of a
     * search result.
     */
    private void onClickItem( View v) {
        AppCompatTextView item = (AppCompatTextView) v;

        setAddress(item.getText().toString());
    }

    /**
     * Turns a picked line back into coordinates by searching it again and keeping only results
     * whose first address line matches exactly. The marker is replaced on each match, so the last
     * match wins, and with no match nothing changes.
     */
    private void setAddress( String address) {
        for (Address item : mapManager.searchPlace(address)) {
            if (item.getAddressLine(0).equals(address)) {
                layoutMap.setVisibility(View.VISIBLE);
                mapManager.removeUserMarker();
                setUserMarker(new LatLng(item.getLatitude(), item.getLongitude()));
            }
        }
    }

    /**
     * Establece un marker pasándole una ubicación y moviendo hasta él.
     * @param positionMarker Ubicación del marker.
     */
    private void setUserMarker(LatLng positionMarker) {
        // Añadimos un marker en la ubicación del usuario
        mapManager.addUserMarker(positionMarker);
        // Nos movemos hasta la ubicación del marker
        mapManager.goTo(positionMarker);
        // Hacemos zoom en la ubicación del marker
        mapManager.zoom(19.0f);
    }

    /**
     * Returns the current user marker's position, whether it came from a single result or from a
     * picked row.
     */
    private void onClickOk() {
        Intent data = new Intent();
        data.putExtra(RESPONSE_PLACE, mapManager != null && mapManager.getUserMarker() != null ? mapManager.getUserMarker().getPosition() : null);

        setResult(RESULT_OK, data);
        finish();
    }

    private void onClickCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
