/*
 * Shows the photos stored for one place in a vertical list and keeps that list in step with the
 * database. The place id from the intent drives loadPhotos, which queries PlacePhotoDAO and builds
 * a new adapter over the bitmaps. placePhotos and the adapter's bitmaps hold the same photos in
 * the same order, so a row's position indexes placePhotos. Adding goes through
 * SearchImagesActivity and appends the saved photo to both lists. Tapping a photo opens
 * PhotoActivity, and a removal answer from it reloads everything.
 */
package net.lorriza.myfavoriteplaces;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lorriza.myfavoriteplaces.adapters.ImagesListAdapter;
import net.lorriza.myfavoriteplaces.db.PlacePhotoDAO;
import net.lorriza.myfavoriteplaces.db.pojo.PlacePhoto;

/**
 * Lists the photos of the place whose id comes under "PlaceId", adds new ones picked in
 * SearchImagesActivity and opens one full size in PhotoActivity.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Request codes that tell the two screens' results apart in onActivityResult.
     */
    private static final int RESPONSE_SEARCH_IMAGES = 1000;
    private static final int RESPONSE_PHOTO = 1001;

    private long placeId;
    /**
     * Parallel to the adapter's bitmap list: index i here is row i in the list, which onClickImage
     * relies on.
     */
    private List<PlacePhoto> placePhotos;

    private RecyclerView recyclerView;
    private ImagesListAdapter imagesListAdapter;

    // dao
    private PlacePhotoDAO placePhotoDAO;



    ///////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initElements();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == RESPONSE_PHOTO && resultCode == PhotoActivity.RESULT_PHOTO_REMOVED) {
            // A full reload rebuilds both lists from the database, so positions line up again
            // after a photo is gone.
            loadPhotos();
        } else if (requestCode == RESPONSE_SEARCH_IMAGES && resultCode == Activity.RESULT_OK && result != null && result.getExtras() != null) {
            PlacePhoto placePhoto = new PlacePhoto();
            placePhoto.setPlace(placeId);
            placePhoto.setPhoto((Bitmap) result.getExtras().get(SearchImagesActivity.RESPONSE_IMAGE));

            // The photo is saved first; the entry appended is the object save returns, and
            // onClickImage later reads its id.
            placePhoto = placePhotoDAO.save(placePhoto);
            // Both lists grow together at their ends to keep their indexes aligned.
            placePhotos.add(placePhoto);
            imagesListAdapter.add(placePhoto.getPhoto());
        }
    }
    ///////////////////////////////////////////////////////////////////



    private void initElements() {
        // The extra must be a long under "PlaceId"; it is cast to Long and unboxed, so a missing
        // extra throws a NullPointerException and another type throws a ClassCastException.
        placeId = (Long) getIntent().getExtras().get("PlaceId");

        placePhotoDAO = PlacePhotoDAO.getInstance(this);

        // RecyclerView
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Runs after the DAO and the list's layout manager are set, since loadPhotos uses both.
        loadPhotos();

        findViewById(R.id.floatAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFloatAdd();
            }
        });
    }



    /**
     * Each call replaces placePhotos and installs a new adapter instead of changing the old one.
     */
    private void loadPhotos() {
        placePhotos = placePhotoDAO.findByPlace(placeId);

        List<Bitmap> photos = new ArrayList<>();
        for (PlacePhoto placePhoto : placePhotos) {
            photos.add(placePhoto.getPhoto());
        }

        // No delete listener: a photo is deleted from PhotoActivity.
        imagesListAdapter = new ImagesListAdapter(photos, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickImage(v);
            }
        }, null);
        recyclerView.setAdapter(imagesListAdapter);
    }



    private void onClickFloatAdd() {
        Intent intent = new Intent(this, SearchImagesActivity.class);
        // Photo mode, and no QUERY extra is sent.
        intent.putExtra(SearchImagesActivity.ICON_MODE, false);
        startActivityForResult(intent, RESPONSE_SEARCH_IMAGES);
    }



    private void onClickImage(View v) {
        // The image's row is a child of the list, so its position is the photo's position.
        PlacePhoto placePhoto = placePhotos.get(recyclerView.getChildAdapterPosition((View) v.getParent()));

        Intent intent = new Intent(this, PhotoActivity.class);
        // Only the id travels; the screen that shows the photo is given nothing else.
        intent.putExtra(PhotoActivity.PHOTO_ID, placePhoto.getId());
        startActivityForResult(intent, RESPONSE_PHOTO);
    }

}
