/*
 * Exercises the photos of a place. It adds two photos through the image picker from the gallery,
 * opens one and deletes it, and round-trips a PlacePhoto through Java serialization. It also
 * removes a row straight from the picker's list. Native graphics mode gives real pixels, so sizes
 * and colours can be checked.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.lorriza.myfavoriteplaces.db.PlacePhotoDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.db.pojo.PlacePhoto;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest extends AppTestBase {

    /**
     * Reads the bitmap shown by a row's image view, and throws ClassCastException if that drawable
     * is not a BitmapDrawable.
     */
    private static Bitmap image(Activity activity, int position) {
        return ((BitmapDrawable) ((ImageView) row(activity, position).findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void photosAreAddedOpenedAndDeleted() throws Exception {
        Place place = storePlace("Old bar", 2, 40.0, -3.0);
        PlaceDataActivity placeData = openPlace(place, false);
        placeData.findViewById(R.id.bPhoto).performClick();
        GalleryActivity gallery = opened(placeData, GalleryActivity.class);

        // Each pass adds one photo: the add button opens the picker, the first row is chosen, and
        // control returns to the gallery.
        for (int color : new int[] {Color.RED, Color.GREEN}) {
            gallery.findViewById(R.id.floatAdd).performClick();
            SearchImagesActivity picker = opened(gallery, SearchImagesActivity.class);
            pick(picker, 200, 600, color);
            row(picker, 0).findViewById(R.id.image).performClick();
            returnTo(gallery, picker);
        }
        assertEquals(2, list(gallery).getChildCount());
        // The picks were made with 200 and 600, and each row shows the photo 50 wide and 150 high,
        // which is the same 1:3 proportion.
        assertEquals(150, image(gallery, 0).getHeight());
        assertEquals(50, image(gallery, 0).getWidth());

        row(gallery, 0).findViewById(R.id.image).performClick();
        PhotoActivity photo = opened(gallery, PhotoActivity.class);
        // Deleting on the photo screen also removes the stored row, as the DAO count below shows.
        photo.findViewById(R.id.BDelete).performClick();
        returnTo(gallery, photo);

        assertEquals(1, list(gallery).getChildCount());
        assertEquals(1, PlacePhotoDAO.getInstance(app).findByPlace(place.getId()).size());
        // The red one, the first, is gone.
        assertTrue(Color.red(image(gallery, 0).getPixel(25, 75)) < 64);
    }

    @Test
    public void aSerializedPhotoKeepsItsCheckerboard() throws Exception {
        // Neighbouring pixels alternate between black and white, so any blur or shift of the image
        // would turn them grey or swap them in the comparison below.
        Bitmap checkerboard = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                checkerboard.setPixel(x, y, (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        PlacePhoto photo = new PlacePhoto();
        photo.setPhoto(checkerboard);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(photo);
        }
        // The photo goes through ObjectOutputStream and ObjectInputStream, so the bitmap is
        // rebuilt from PlacePhoto's serialized form.
        Bitmap read = ((PlacePhoto) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getPhoto();

        for (int x = 0; x < 32; x++) {
            // Only row 16 and the red channel are compared, with a tolerance of 32. Black (0) read
            // back as white (255) fails, but a small shift in colour passes.
            assertEquals(Color.red(checkerboard.getPixel(x, 16)), Color.red(read.getPixel(x, 16)), 32);
        }
    }

    @Test
    public void thePickersDeleteButtonTakesItsRowOut() throws Exception {
        // ICON_MODE is set to false before the picker is built straight from the intent.
        Intent intent = new Intent(app, SearchImagesActivity.class).putExtra(SearchImagesActivity.ICON_MODE, false);
        SearchImagesActivity picker = Robolectric.buildActivity(SearchImagesActivity.class, intent).setup().get();
        pick(picker, 100, 100, Color.RED);
        // The second pick leaves two rows in the list.
        assertEquals(2, pick(picker, 100, 100, Color.GREEN));
        Bitmap second = image(picker, 1);

        row(picker, 0).findViewById(R.id.BDelete).performClick();

        assertEquals(1, list(picker).getChildCount());
        // The remaining row shows the very same bitmap object that was in row 1, so deleting moves
        // the later rows up without loading their images again.
        assertSame(second, image(picker, 0));
    }
}
