/*
 * Shows a single Place, passed in the PLACE extra, with a fixed map marker, either read-only or
 * editable depending on the EDITABLE extra. setEditable toggles the fields and the five action-bar
 * items, so it runs once both the views (built in onCreate) and the menu (built in
 * onCreateOptionsMenu) exist. Save checks that the name and category are filled in, persists the
 * place through PlaceDAO and returns it under PLACE. Delete asks for confirmation and returns the
 * place under PLACE_DELETE. mapCategories is rebuilt by loadSpinnerCategory and read by the
 * selection listener and by save to turn spinner positions into categories. The MapView's
 * lifecycle is forwarded by hand from this activity's callbacks.
 */
package net.lorriza.myfavoriteplaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.managers.BannersManager;
import net.lorriza.myfavoriteplaces.managers.ShareManager;

/**
 * The activity registers itself as the map callback in initElements, so onMapReady runs once the
 * MapView has its map.
 */
public class PlaceDataActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Zoom level the camera uses when it centres on the place's marker.
     */
    private static final float DEFAULT_ZOOM = 15;
    /**
     * Request code that marks a CategoryActivity result in onActivityResult.
     */
    private static final int RESPONSE_CATEGORY_MANAGER = 1001;

    /**
     * The extra must hold a Boolean; initElements casts and unboxes it.
     */
    public static final String EDITABLE = "editable";
    /**
     * Key used in both directions: it brings the place in and carries the saved place back out.
     */
    public static final String PLACE = "place";
    /**
     * Set only by a confirmed delete, so the caller can tell a deletion from a save, since both
     * finish with RESULT_OK.
     */
    public final static String PLACE_DELETE = "placeDelete";

    private EditText editName, editAddress;
    private Spinner spinnerCategory;
    private RatingBar ratingBar;
    private ImageButton bAddCategory, bPhoto;
    private ImageView iconGroup;
    private MapView mapView;

    /**
     * These stay null until onCreateOptionsMenu assigns them, so setEditable must not run before
     * the menu exists.
     */
    private MenuItem itemEdit, itemSave, itemDelete, itemShare, itemCancel;

    /**
     * Edited in place by the category result and by save; save then replaces it with the object
     * PlaceDAO returns.
     */
    private Place place;
    private boolean editable;
    /**
     * Maps spinner position to category for positions 1..n; position 0 is the blank entry and has
     * no key, so a lookup there returns null.
     */
    private Map<Integer, Category> mapCategories;

    // dao
    private PlaceDAO placeDAO;



    ///////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_data);
        initElements(savedInstanceState);
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // The marker and camera use the coordinates carried by the incoming place; the map never
        // changes them.
        LatLng loc = new LatLng(place.getLat(), place.getLng());
        googleMap.addMarker(new MarkerOptions()
                .position(loc)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(loc, DEFAULT_ZOOM);
        googleMap.moveCamera(update);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_place_data, menu);

        // Items are picked by position, so these assignments are right only while menu_place_data
        // lists save, share, edit, delete, cancel in that order.
        itemSave = menu.getItem(0);
        itemShare = menu.getItem(1);
        itemEdit = menu.getItem(2);
        itemDelete = menu.getItem(3);
        itemCancel = menu.getItem(4);

        // This is the first point where both the field views and the menu items exist, so the
        // initial mode is applied here.
        setEditable();

        return true;

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Each handled action consumes the click by returning true; other ids go to the
        // superclass.
        switch (id) {
            case R.id.action_cancel:
                onClickActionCancel();
                break;

            case R.id.action_delete:
                onClickActionDelete();
                break;

            case R.id.action_edit:
                onClickActionEdit();
                break;

            case R.id.action_save:
                onClickActionSave();
                break;

            case R.id.action_share:
                onClickActionShare();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only a successful CategoryActivity result that carries extras is handled; cancels and
        // other request codes are ignored.
        if (requestCode == RESPONSE_CATEGORY_MANAGER && resultCode == RESULT_OK && result != null && result.getExtras() != null) {
            Category category = (Category) result.getExtras().get("category");

            // Select the new category
            place.setCategory(category.getId());
            // The spinner is rebuilt so that it lists the new category, and it selects that
            // category because the place's category id now matches it.
            loadSpinnerCategory();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }



    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }



    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }



    /**
     * onCreate forwarded the first onStart; coming back from the background forwards it again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart is forwarded here rather than in onStart, so the first start is not forwarded
        // twice.
        mapView.onStart();
    }



    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
    ///////////////////////////////////////////////////////////////////



    private void initElements(Bundle savedInstanceState) {

        // Banners
        BannersManager.builder(getApplicationContext()).manage(findViewById(R.id.adViewPlaceData));

        // A missing EDITABLE extra unboxes null and throws; getExtras() must also be non-null.
        editable = (Boolean) getIntent().getExtras().get(EDITABLE);
        place = (Place) getIntent().getExtras().get(PLACE);

        placeDAO = PlaceDAO.getInstance(this);

        // Get Field references
        editName = findViewById(R.id.edit_name);
        editAddress = findViewById(R.id.edit_address);
        spinnerCategory = findViewById(R.id.spinner_Category);
        iconGroup = findViewById(R.id.icon_group);
        ratingBar = findViewById(R.id.ratingBar);
        bAddCategory = findViewById(R.id.BAddCategory);
        bPhoto = findViewById(R.id.bPhoto);

        // Set values
        editName.setText(place.getName());
        editAddress.setText(place.getAddress());
        // The spinner is filled before the selection listener is attached further down.
        loadSpinnerCategory();
        ratingBar.setRating(place.getRating());

        // Create map
        mapView = findViewById(R.id.map_fixed);
        // MapView needs its host's lifecycle calls forwarded; here onCreate with the saved state
        // and the first onStart, the rest from this activity's own callbacks.
        mapView.onCreate(savedInstanceState);
        // onMapReady is called later on this activity, which adds the marker and moves the camera.
        mapView.getMapAsync(this);
        mapView.onStart();

        // Listener
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onItemSelectedCategory(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddCategory(view);
            }
        });

        bPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPhoto();
            }
        });
    }



    private void setEditable() {
        editName.setEnabled(editable);
        editAddress.setEnabled(editable);
        spinnerCategory.setEnabled(editable);
        bAddCategory.setEnabled(editable);
        // In read-only mode the rating bar becomes an indicator, so the user can't change the
        // rating.
        ratingBar.setIsIndicator(!editable);

        if (editable) {
            itemSave.setVisible(true);
            itemEdit.setVisible(false);
            itemShare.setVisible(false);
            // Delete appears only for a place that already has a stored id above 0; a new place
            // offers only save and cancel.
            itemDelete.setVisible(place.getId() > 0);
            itemCancel.setVisible(true);
        } else {
            itemSave.setVisible(false);
            itemEdit.setVisible(true);
            itemShare.setVisible(true);
            itemDelete.setVisible(false);
            itemCancel.setVisible(true);
        }
    }



    private void loadSpinnerCategory() {
        // A fresh map is made on every call, so stale positions from an earlier category list
        // never remain.
        mapCategories = new HashMap<>();
        List<Category> categories = CategoryDAO.getInstance(this).findAll();

        // One extra slot for the blank entry at position 0; for example, 3 categories give 4
        // items, and positions 1..3 map to categories 0..2.
        String[] items = new String[categories.size()+1];
        // Remains 0, the blank entry, when the place's category is 0 or below or matches no loaded
        // category.
        Integer positionSelected = 0;

        items[0] = "";

        for (int i = 0; i < categories.size(); i++) {
            items[i + 1] = categories.get(i).getName();
            mapCategories.put(i+1, categories.get(i));

            // Example: if the place has category 7 and categories.get(2) has id 7, the selection
            // becomes position 3.
            if (place.getCategory() > 0 && place.getCategory() == categories.get(i).getId()) {
                positionSelected = i + 1;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinnerCategory.setAdapter(adapter);

        if (positionSelected != null) {
            spinnerCategory.setSelection(positionSelected);
        }

    }



    private void onItemSelectedCategory(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 yields null, and so does any category without an icon; both hide the icon
        // view.
        Category category = mapCategories.get(position);

        if (category != null && category.getIcon() != null) {
            iconGroup.setImageBitmap(category.getIcon());
            iconGroup.setVisibility(View.VISIBLE);
        } else {
            iconGroup.setVisibility(View.GONE);
        }

    }



    private void onClickAddCategory(View v) {
        Category category = new Category();
        category.setId(0);   // Is for ADD

        Intent intentSearch = new Intent(this, CategoryActivity.class);
        intentSearch.putExtra("category", category);

        // The new category comes back through onActivityResult under this request code.
        startActivityForResult(intentSearch, RESPONSE_CATEGORY_MANAGER);
    }



    private void onClickActionSave() {
        Intent intent;

        // When the activity is not in edit mode it finishes with RESULT_OK and no extras.
        if (editable) {
            String name = editName.getText().toString();

            // Name is required
            if (name.isEmpty()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.name_required)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editName.requestFocus();
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
                return;
            }
            place.setName(name);

            // Category is required
            if (spinnerCategory.getSelectedItemId() <= 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.category_required)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
                return;
            }
            // The selected position is the key into mapCategories; for example, position 2 gives
            // the second category in findAll order.
            place.setCategory(mapCategories.get((int) spinnerCategory.getSelectedItemId()).getId());

            // Update place
            place.setAddress(editAddress.getText().toString());
            // The rating is truncated toward zero, so a rating of 3.5 is stored as 3.
            place.setRating((int) ratingBar.getRating());

            // The reference is replaced by what save returns, and that object is what goes back to
            // the caller.
            place = placeDAO.save(place);

            // return place
            intent = new Intent();
            intent.putExtra(PLACE, place);

            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }



    private void onClickActionEdit() {
        // Only the mode flag and the controls change here; no data is reloaded.
        editable = true;
        setEditable();
    }



    private void onClickActionShare() {
        ShareManager.share(this, place);
    }



    private void onClickActionDelete() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.question)
                .setMessage(R.string.remove_confirm)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // A place that was never stored is not sent to the DAO, but it is still
                        // returned under PLACE_DELETE.
                        if (place.getId() > 0) {
                            placeDAO.remove(place);
                        }

                        // return place
                        Intent intent = new Intent();
                        intent.putExtra(PLACE_DELETE, place);
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    }
                });
        dialog.create().show();
    }



    private void onClickActionCancel() {
        // Cancel leaves the place unchanged and returns no extras, in either mode.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }



    private void onClickPhoto() {
        Intent intent = new Intent(this, GalleryActivity.class);
        // The current id is passed as is, which means it is 0 or below for a place that was never
        // saved.
        intent.putExtra("PlaceId", place.getId());
        startActivity(intent);
    }

}
