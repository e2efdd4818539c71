/*
 * Shows the places of one category, passed in the launching Intent, as a list where each row's
 * view button toggles whether that place is selected, and returns the selection. On start the list
 * is loaded through PlaceDAO, and each place id held by PreferencesAppManager is marked as
 * selected in the adapter. OK hands the adapter's selection to the preferences and back to the
 * caller, and Cancel returns nothing. Deleting a row first asks for confirmation, then removes the
 * place from the database and from the adapter.
 */
package net.lorriza.myfavoriteplaces;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorriza.myfavoriteplaces.adapters.PlacesAdapter;
import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.managers.PreferencesAppManager;

public class SearchPlaceActivity extends AppCompatActivity {

    public static final String RESPONSE_PLACES_CATEGORY = "responsePlacesCategory";
    public static final String RESPONSE_PLACES = "responsePlaces";
    public static final String CATEGORY = "category";
    private PlacesAdapter placesAdapter;
    private PreferencesAppManager preferencesAppManager;
    private Category category;
    private PlaceDAO placeDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_categories);

        initElements();
    }

    private void initElements() {
        // Ocultamos el botón flotante.
        findViewById(R.id.floatAdd).setVisibility(View.GONE);

        // The launching Intent must carry a Category under CATEGORY; if the Intent has no extras,
        // getExtras() returns null and this line throws.
        category = (Category) getIntent().getExtras().get(CATEGORY);

        placeDAO = PlaceDAO.getInstance(this);

        // Obtenemos los lugares en base a la categoría.
        List<Place> searchPlaces = placeDAO.findByCategory(category.getId());

        // This listener is attached to each row's delete button, so onClickDelete receives that
        // button as its view.
        placesAdapter = new PlacesAdapter(searchPlaces, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelete(v);
            }
        });

        RecyclerView list = findViewById(R.id.list);
        list.setAdapter(placesAdapter);
        list.setLayoutManager(new LinearLayoutManager(this));

        preferencesAppManager = PreferencesAppManager.getInstance(getApplicationContext());

        // Runs inside onCreate, before any row is drawn, so the rows already show the stored
        // selection when they are first bound.
        selectedViewPlaces();
    }

    private void selectedViewPlaces() {
        // Every stored id is marked, even ids of places outside this category. Those ids stay in
        // the adapter's selection and are returned again by onClickOk.
        for (long place : preferencesAppManager.getPlaces()) {
            placesAdapter.select(place);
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

    private void onClickOk() {
        // Copies the adapter's primitive long array into boxed Longs, the type setPlaces takes. No
        // duplicates can occur, because the array itself comes from a set.
        Set<Long> places = new HashSet<>();

        for (long place : placesAdapter.getSelected()) {
            places.add(place);
        }

        preferencesAppManager.setPlaces(places);

        Intent data = new Intent();
        // The caller gets the category id and the selected ids as a long array, for example
        // category 4 with places [2, 9].
        data.putExtra(RESPONSE_PLACES_CATEGORY, category.getId());
        data.putExtra(RESPONSE_PLACES, placesAdapter.getSelected());

        setResult(RESULT_OK, data);
        finish();
    }

    private void onClickCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onClickDelete( View v) {
        // The row id is read from the lbl_id text of the clicked button's parent. This needs the
        // delete button to sit directly in the LinearLayout that holds lbl_id, which PlacesAdapter
        // fills with the place id.
        final long id = Long.parseLong(((TextView) ((LinearLayout) v.getParent()).findViewById(R.id.lbl_id)).
                getText().toString());

        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.remove_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The place is looked up only when the user confirms. The database row is
                        // removed first, then the adapter entry, which also redraws the list.
                        Place remove = placesAdapter.getPlace(id);

                        placeDAO.remove(remove);
                        placesAdapter.remove(remove);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
