/*
 * Lets the user pick an image and returns it as a Bitmap under RESPONSE_IMAGE. The list starts
 * with the distinct icons already stored for categories. The add button opens the system document
 * picker, and the chosen image is scaled down to a height of 50 in icon mode or 150 otherwise
 * before it is appended. The search button starts a web search for the QUERY extra. Outside icon
 * mode, each row can be deleted, which changes only the list shown. Tapping an image returns its
 * bitmap and closes the activity.
 */
package net.lorriza.myfavoriteplaces;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import net.lorriza.myfavoriteplaces.adapters.ImagesListAdapter;
import net.lorriza.myfavoriteplaces.db.CategoryDAO;

public class SearchImagesActivity extends AppCompatActivity {

    /**
     * Read with getBoolean, so a missing extra means icon mode is off.
     */
    public static final String ICON_MODE = "iconMode";
    /**
     * Optional; a missing query becomes an empty search.
     */
    public static final String QUERY = "query";
    public static final String RESPONSE_IMAGE = "responseImage";

    private static final int RESPONSE_OPEN_DOCUMENT = 1000;

    private CategoryDAO categoryDAO;

    private boolean iconMode;

    private ImagesListAdapter imagesListAdapter;


    ///////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_images);
        initElements();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only a successful picker result that carries a content URI is handled.
        if (requestCode == RESPONSE_OPEN_DOCUMENT && resultCode == Activity.RESULT_OK && result != null && result.getData() != null) {
            Bitmap bitmap = null;
            try {
                // A failure to read the image is swallowed; the bitmap stays null and nothing is
                // added.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), result.getData());
            } catch (IOException e) { }

            if (bitmap != null) {
                // Example: a 600×400 image outside icon mode is taller than 150, so it is added at
                // 225×150.
                imagesListAdapter.add(resizeHeight(bitmap, iconMode ? 50 : 150));
            }
        }
    }
    ///////////////////////////////////////////////////////////////////


    private void initElements() {
        categoryDAO = CategoryDAO.getInstance(this);

        iconMode = getIntent().getExtras().getBoolean(ICON_MODE);

        // In icon mode the adapter is given a null delete handler.
        View.OnClickListener listenerDelete = null;
        if (!iconMode) {
            listenerDelete = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDelete(v);
                }
            };
        }

        imagesListAdapter = new ImagesListAdapter(categoryDAO.findDistinctAllIcons(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickImage(v);
                    }
                },
                listenerDelete);

        // RecyclerView
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setAdapter(imagesListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // FloatActionButtons
        findViewById(R.id.floatAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFloatAdd(v);
            }
        });

        findViewById(R.id.floatSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFloatSearch(v);
            }
        });
    }



    private void onClickFloatAdd(View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any image MIME type is accepted.
        intent.setType("image/*");
        startActivityForResult(intent, RESPONSE_OPEN_DOCUMENT);
    }



    private void onClickFloatSearch(View v) {
        String query = getIntent().getExtras().getString(QUERY);
        if (query == null) {
            query = "";
        }

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // ACTION_WEB_SEARCH reads its search text from the "query" extra.
        intent.putExtra("query", query);
        startActivity(intent);
    }



    private void onClickImage(View v) {

        ImageView imageView = (ImageView) v;
        // The image view's drawable must be a BitmapDrawable for this cast to succeed.
        Bitmap bitmap = ((BitmapDrawable)(imageView.getDrawable())).getBitmap();

        Intent intent = new Intent();
        intent.putExtra(RESPONSE_IMAGE, bitmap);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }



    private void onClickDelete(View v) {
        // The delete button's row holds the image; only the list shown changes.
        ImageView imageView = ((View) v.getParent()).findViewById(R.id.image);
        imagesListAdapter.remove(((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }



    /**
     * Returns the original bitmap untouched when it is no taller than maxHeight.
     */
    private Bitmap resizeHeight(Bitmap original, int maxHeight) {
        int currentHeight = original.getHeight();

        // Example: a 400×1000 image with maxHeight 150 gets a width of 400*150/1000 = 60;
        // multiplying in long keeps width times maxHeight from overflowing an int.
        if (currentHeight > maxHeight) {
            // Keep the aspect ratio; at least one pixel wide
            int newWidth = Math.max(1, (int) ((long) original.getWidth() * maxHeight / currentHeight));
            return Bitmap.createScaledBitmap(original, newWidth, maxHeight, true);
        } else {
            return original;
        }
    }

}
