/*
 * Stores photos of places in the PlacePhoto table, each row linked to a place by its id and
 * holding the image as a JPEG blob. Bitmaps are compressed in toJpg before writing and decoded in
 * cursor2PlacePhoto on reading; findByPlace returns every photo of one place. save inserts when
 * the id is zero and otherwise updates, then re-reads the row so the returned object matches what
 * was stored.
 */
package net.lorriza.myfavoriteplaces.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lorriza.myfavoriteplaces.db.pojo.PlacePhoto;

public class PlacePhotoDAO extends SQLiteHelper {

    private static PlacePhotoDAO instance;
    private static final String TABLE_NAME = "PlacePhoto";
    private static final String TABLE_FIELDS[] = {"id", "place", "photo"};

    public PlacePhotoDAO(Context context) {
        super(context);
    }

    public static PlacePhotoDAO getInstance(Context context) {
        if(instance == null) {
            instance = new PlacePhotoDAO(context);
        }
        return instance;
    }

    public PlacePhoto findById(long id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, TABLE_FIELDS, "id = ?", new String[] {Long.toString(id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor2PlacePhoto(cursor);
            }
        }
        return null;
    }

    public List<PlacePhoto> findByPlace(long place) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, TABLE_FIELDS, "place = ?", new String[] {Long.toString(place)}, null, null, null);
        return cursor2PlacePhotos(cursor);
    }

    public PlacePhoto save(PlacePhoto placePhoto) {
        ContentValues values = new ContentValues();
        values.put("place", placePhoto.getPlace());
        values.put("photo", toJpg(placePhoto.getPhoto()));
        long id;
        // Zero means the photo has no row yet; a -1 from insert makes save return null.
        if(placePhoto.getId() == 0) {
            id = getWritableDatabase().insert(TABLE_NAME, null, values);
        } else {
            getWritableDatabase().update(TABLE_NAME, values, "id = ?", new String[] {Long.toString(placePhoto.getId())});
            id = placePhoto.getId();
        }
        if(id != -1)
            return findById(id);
        else
            return null;
    }

    /**
     * Ids of zero or below are never stored rows, so it returns false without a query; otherwise
     * it deletes and reports success by checking that the row can no longer be found.
     */
    public boolean remove(PlacePhoto placePhoto) {
        if(placePhoto.getId() <= 0)
            return false;

        getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[] {Long.toString(placePhoto.getId())});
        return (findById(placePhoto.getId()) == null);
    }

    private List<PlacePhoto> cursor2PlacePhotos(Cursor cursor) {
        List<PlacePhoto> placePhotos = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                placePhotos.add(cursor2PlacePhoto(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return placePhotos;
    }

    private PlacePhoto cursor2PlacePhoto(Cursor cursor) {
        PlacePhoto placePhoto = new PlacePhoto();
        placePhoto.setId(cursor.getLong(cursor.getColumnIndex("id")));
        placePhoto.setPlace(cursor.getLong(cursor.getColumnIndex("place")));
        // A null blob leaves the photo unset instead of being passed to the decoder.
        byte[] photo = cursor.getBlob(cursor.getColumnIndex("photo"));
        if(photo != null) {
            placePhoto.setPhoto(BitmapFactory.decodeStream(new ByteArrayInputStream(photo)));
        }
        return placePhoto;
    }

    private byte[] toJpg(Bitmap bitmap) {
        byte[] byteArray = null;
        if(bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 80 is lossy, so a photo read back differs slightly from the saved
            // Bitmap and any transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byteArray = stream.toByteArray();
        }
        return byteArray;
    }

}
