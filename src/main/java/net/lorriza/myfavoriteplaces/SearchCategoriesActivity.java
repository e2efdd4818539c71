/*
 * Lets the user choose categories, and places within categories, as a search filter, then returns
 * both to the caller. Every stored category is listed through CategoriesAdapter, and each row has
 * three buttons. Tapping the name opens SearchPlaceActivity to pick places, the view button
 * toggles the category's selection, and the delete button removes a category that no place uses.
 * Selected category ids are restored from PreferencesAppManager on start and written back on OK.
 * placesByCategory collects each category's returned place ids, and OK merges them into one array.
 */
package net.lorriza.myfavoriteplaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorriza.myfavoriteplaces.adapters.CategoriesAdapter;
import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.managers.BannersManager;
import net.lorriza.myfavoriteplaces.managers.PreferencesAppManager;

public class SearchCategoriesActivity extends AppCompatActivity {

    /**
     * Extra keys for the OK result: the selected category ids and the merged place ids.
     */
    public static final String RESPONSE_CATEGORIES = "responseCategories";
    public static final String RESPONSE_PLACES = "responsePlaces";

    /**
     * Request codes that let onActivityResult tell a new category apart from a place selection.
     */
    private static final int RESPONSE_CATEGORY_MANAGER = 1001;
    private static final int RESPONSE_SEARCH_PLACES = 1000;

    /**
     * Category id to the place ids SearchPlaceActivity returned for it; searching the same
     * category again replaces its earlier array.
     */
    private Map<Long, long[]> placesByCategory;

    private CategoriesAdapter categoriesAdapter;

    // dao
    private CategoryDAO categoryDAO;
    private PlaceDAO placeDAO;

    // preferences to remember last categories
    private PreferencesAppManager preferencesAppManager;



    ///////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_categories);
        initElements();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok_cancel, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_ok:
                onClickOk();
                break;

            case R.id.action_cancel:
                onClickCancel();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == RESPONSE_SEARCH_PLACES && resultCode == Activity.RESULT_OK && result != null && result.getExtras() != null) {
            // The extras must be a Long and a long[]; a missing category id unboxes null and
            // throws.
            long categoryId = (Long) result.getExtras().get(SearchPlaceActivity.RESPONSE_PLACES_CATEGORY);
            long[] placeIds = (long[]) result.getExtras().get(SearchPlaceActivity.RESPONSE_PLACES);

            placesByCategory.put(categoryId, placeIds);

        } else if (requestCode == RESPONSE_CATEGORY_MANAGER && resultCode == RESULT_OK && result != null && result.getExtras() != null) {
            Category category = (Category) result.getExtras().get("category");

            // Add to list
            categoriesAdapter.add(category);
        }

    }
    ///////////////////////////////////////////////////////////////////



    private void initElements() {

        // Banners
        BannersManager.builder(getApplicationContext()).manage(findViewById(R.id.adViewSearchCategories));

        categoryDAO = CategoryDAO.getInstance(this);
        placeDAO = PlaceDAO.getInstance(this);

        // Categories are read once here; afterwards the list changes only through the adapter's
        // add and remove calls.
        List<Category> categories = categoryDAO.findAll();

        placesByCategory = new HashMap<Long, long[]>();

        // Listeners
        FloatingActionButton floatAdd = findViewById(R.id.floatAdd);
        floatAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddCategory(v);
            }
        });

        categoriesAdapter = new CategoriesAdapter(categories,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickLabelName(v);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickView(v);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDelete(v);
                    }
                });

        // RecyclerView
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setAdapter(categoriesAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        preferencesAppManager = PreferencesAppManager.getInstance(getApplicationContext());

        // Must run after both the adapter and the preferences manager exist, since it uses both.
        selectedViewCategories();
    }



    private void selectedViewCategories() {
        Set<Long> categoriesSet = preferencesAppManager.getCategories();

        // Each saved id is selected in the adapter.
        for (long categorySelected : categoriesSet) {
            categoriesAdapter.select(categorySelected);
        }
    }



    private void onClickOk() {
        Set<String> placesSet = new HashSet<String>();
        // Stays an empty array when no places were picked, so RESPONSE_PLACES is always present in
        // the result.
        long[] places = {};

        if (!placesByCategory.isEmpty()) {
            List<Long> placesList = new ArrayList<Long>();

            // All categories' arrays are concatenated in HashMap iteration order, and duplicates
            // are kept; for example, {3:[10,11], 5:[12]} becomes [10,11,12] in some order.
            for (long[] p : placesByCategory.values()) {
                for (long p1 : p) {
                    placesList.add(p1);
                }
            }
            places = new long[placesList.size()];
            for (int i = 0; i < placesList.size(); i++) {
                places[i] = placesList.get(i);

                placesSet.add(Long.toString(places[i]));
            }
        }

        // The selected ids are copied into a Set because that is what the preferences manager
        // stores.
        Set<Long> categoriesSet = new HashSet<Long>();
        for (long categoryId : categoriesAdapter.getSelected()) {
            categoriesSet.add(categoryId);
        }

        // The selection is saved before returning, so the next time the screen opens it is
        // restored.
        preferencesAppManager.setCategories(categoriesSet);

        Intent intent = new Intent();
        intent.putExtra(RESPONSE_CATEGORIES, categoriesAdapter.getSelected());
        intent.putExtra(RESPONSE_PLACES, places);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }



    private void onClickCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }



    private void onClickAddCategory(View v) {
        Category category = new Category();
        category.setId(0);   // Is for ADD

        Intent intentSearch = new Intent(this, CategoryActivity.class);
        intentSearch.putExtra("category", category);

        startActivityForResult(intentSearch, RESPONSE_CATEGORY_MANAGER);
    }



    private void onClickView(View view) {
        ImageButton bView = (ImageButton) view;

        LinearLayout linearLayout = (LinearLayout) view.getParent();
        // The row's category id is read back from the text of its lbl_id label; non-numeric text
        // would make parseLong throw.
        long id = Long.parseLong(((TextView) linearLayout.findViewById(R.id.lbl_id)).getText().toString());

        // The button's alpha holds the selection state, 1.0 for selected and 0.4 for not; the
        // exact float comparison holds because only the adapter's two constants are ever set.
        if (bView.getAlpha() == CategoriesAdapter.ALPHA_SELECTED) {
            bView.setAlpha(CategoriesAdapter.ALPHA_NO_SELECTED);
            categoriesAdapter.deselect(id);
        } else {
            bView.setAlpha(CategoriesAdapter.ALPHA_SELECTED);
            categoriesAdapter.select(id);
        }
    }



    private void onClickDelete(View view) {
        LinearLayout linearLayout = (LinearLayout) view.getParent();
        final long id = Long.parseLong(((TextView) linearLayout.findViewById(R.id.lbl_id)).getText().toString());

        // A category is deleted only when no place refers to it; otherwise a warning is shown and
        // nothing changes.
        List<Place> places = placeDAO.findByCategory(id);

        if (places.isEmpty()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.remove_confirm)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // remove category
                            Category category = categoriesAdapter.getCategory(id);
                            categoryDAO.remove(category);

                            // remove from view
                            categoriesAdapter.remove(category);
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.create().show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.dont_remove_category_with_places)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.create().show();
        }

    }



    private void onClickLabelName(View view) {
        LinearLayout linearLayout = (LinearLayout) view.getParent();

        // Obtener el id y buscar en el diccionario la categoria
        long id = Long.parseLong(((TextView) linearLayout.findViewById(R.id.lbl_id)).getText().toString());
        Category category = categoriesAdapter.getCategory(id);

        Intent intent = new Intent(this, SearchPlaceActivity.class);
        intent.putExtra(SearchPlaceActivity.CATEGORY, category);
        // The chosen place ids come back to onActivityResult under RESPONSE_SEARCH_PLACES.
        startActivityForResult(intent, RESPONSE_SEARCH_PLACES);

        // This runs right after the search screen is launched, whatever its outcome, so a selected
        // category is deselected and its view button dimmed even if the place search is cancelled.
        if (categoriesAdapter.isSelected(id)) {
            categoriesAdapter.deselect(id);
            ((ImageButton) linearLayout.findViewById(R.id.BView)).setAlpha(CategoriesAdapter.ALPHA_NO_SELECTED);
        }
    }

}
