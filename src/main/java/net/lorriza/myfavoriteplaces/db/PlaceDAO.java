/*
 * Maps rows of the Place table to Place objects and back, through one shared instance obtained
 * with getInstance. Reads build each object in cursor2Place, and list queries collect rows in
 * cursor2Places, which also closes the cursor. save chooses insert or update by whether the id is
 * zero, stamps the creation time only on insert, and ends by re-reading the row with findById.
 * Each place refers to a category by its id, which findByCategory uses to list a category's
 * places.
 */
package net.lorriza.myfavoriteplaces.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lorriza.myfavoriteplaces.db.pojo.Place;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PlaceDAO extends SQLiteHelper {

    private static PlaceDAO instance;
    private static final String TABLE_NAME = "Place";
    private static final String TABLE_FIELDS[] = {"id", "category", "name", "address", "rating", "date", "lat", "lng"};

    private PlaceDAO(Context context) {
        super(context);
    }

    public static PlaceDAO getInstance(Context context) {
        if(instance == null) {
            instance = new PlaceDAO(context);
        }
        return instance;
    }

    public Place findById(long id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, TABLE_FIELDS, "id = ?", new String[] {Long.toString(id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor2Place(cursor);
            }
        }
        return null;
    }

    /**
     * Same OR-of-placeholders pattern: ids {4, 8} give "id = ? or id = ?" with "4", "8"; an empty
     * array returns before touching the database, and result order is left to SQLite.
     */
    public List<Place> findByIdArray(long[] ids) {
        if (ids.length == 0) {
            return new ArrayList<>();
        }

        List<String> params = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("id = ?");
        params.add(Long.toString(ids[0]));
        for(int i = 1; i < ids.length; i++) {
            query.append(" or id = ?");
            params.add(Long.toString(ids[i]));
        }

        Cursor cursor = getReadableDatabase().query(TABLE_NAME, TABLE_FIELDS, query.toString(),
                params.toArray(new String[params.size()]), null, null, null);
        return cursor2Places(cursor);
    }

    /**
     * No ordering is requested, so places come back in whatever order SQLite scans them.
     */
    public List<Place> findByCategory(long category) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, TABLE_FIELDS, "category = ?", new String[] {Long.toString(category)}, null, null, null);
        return cursor2Places(cursor);
    }

    public Place save(Place place) {
        ContentValues values = new ContentValues();
        values.put("category", place.getCategory());
        values.put("name", place.getName());
        values.put("address", place.getAddress());
        values.put("rating", place.getRating());
        values.put("lat", place.getLat());
        values.put("lng", place.getLng());
        long id;
        if(place.getId() == 0) {
            // The date is set only here, so later updates keep the original creation time; it is
            // stored as epoch milliseconds.
            values.put("date", DateTime.now().getMillis());
            id = getWritableDatabase().insert(TABLE_NAME, null, values);
        } else {
            getWritableDatabase().update(TABLE_NAME, values, "id = ?", new String[] {Long.toString(place.getId())});
            id = place.getId();
        }
        // -1 is what insert returns on failure; on update the id is reused even when no row
        // matched, and findById then yields null.
        if(id != -1)
            return findById(id);
        else
            return null;
    }

    public void remove(Place place) {
        getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[] {Long.toString(place.getId())});
    }

    private List<Place> cursor2Places(Cursor cursor) {
        List<Place> places = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                places.add(cursor2Place(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return places;
    }

    private Place cursor2Place(Cursor cursor) {
        Place place = new Place();
        place.setId(cursor.getLong(cursor.getColumnIndex("id")));
        place.setCategory(cursor.getLong(cursor.getColumnIndex("category")));
        place.setName(cursor.getString(cursor.getColumnIndex("name")));
        place.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        place.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
        // The stored milliseconds are placed in the device's current default time zone, so the
        // instant is kept while the shown clock time follows that zone.
        place.setDate(new DateTime(cursor.getLong(cursor.getColumnIndex("date")), DateTimeZone.getDefault()));
        place.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
        place.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
        return place;
    }

}
