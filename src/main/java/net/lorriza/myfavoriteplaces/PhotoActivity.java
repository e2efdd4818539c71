/*
 * Shows one stored photo full-size and lets the user delete it. The photo is looked up by the id
 * passed in the PHOTO_ID extra. The delete button removes the photo through PlacePhotoDAO using
 * that same id. The activity then closes with RESULT_PHOTO_REMOVED so the caller can tell a
 * removal happened.
 */
package net.lorriza.myfavoriteplaces;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import net.lorriza.myfavoriteplaces.db.PlacePhotoDAO;
import net.lorriza.myfavoriteplaces.db.pojo.PlacePhoto;

public class PhotoActivity extends AppCompatActivity {

    ///////////////////////////////////////////////////////////////////
    public final static String PHOTO_ID = "PhotoId";
    /**
     * Result code set only after a removal; leaving by back press keeps the default
     * RESULT_CANCELED.
     */
    public final static int RESULT_PHOTO_REMOVED = 4;
    ///////////////////////////////////////////////////////////////////

    private long photoId;



    ///////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initElements();
    }
    ///////////////////////////////////////////////////////////////////



    private void initElements() {
        // The caller must put the id as a long; the cast to Long fails if the extra is stored as
        // an Integer, and a missing extra leaves null, which fails on unboxing.
        photoId = (Long) getIntent().getExtras().get(PHOTO_ID);

        // The loaded photo is used only for display; onClickDelete works from photoId alone.
        PlacePhoto placePhoto = PlacePhotoDAO.getInstance(this).findById(photoId);

        ((ImageView) findViewById(R.id.photo)).setImageBitmap(placePhoto.getPhoto());
        findViewById(R.id.BDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelete();
            }
        });
    }



    private void onClickDelete() {
        // A fresh PlacePhoto with only its id filled in is what remove receives; no other field of
        // the displayed photo is passed along.
        PlacePhoto placePhoto = new PlacePhoto();
        placePhoto.setId(photoId);

        PlacePhotoDAO.getInstance(this).remove(placePhoto);

        // The result has to be set before finish so it is delivered to the caller.
        setResult(RESULT_PHOTO_REMOVED);

        finish();
    }

}
