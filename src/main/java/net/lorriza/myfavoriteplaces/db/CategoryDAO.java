/*
 * Reads and writes the Category table, turning rows into Category objects whose icon is kept as a
 * PNG blob and decoded back to a Bitmap. getInstance hands out one shared instance, and every
 * query goes through the database opened by SQLiteHelper, so the first call may create and seed
 * the schema. List lookups pass their cursor to cursor2Categories, which builds each object with
 * cursor2Category and closes the cursor. save inserts or updates depending on whether the id is
 * zero, then re-reads the row so the caller gets what was stored.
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

import net.lorriza.myfavoriteplaces.db.pojo.Category;

public class CategoryDAO extends SQLiteHelper {

    private static CategoryDAO instance;
    private static final String TABLE_NAME = "Category";
    private static final String TABLE_FIELDS[] = {"id", "name", "icon"};

    private CategoryDAO(Context context) {
        super(context);
    }

    public static CategoryDAO getInstance(Context context) {
        if(instance == null) {
            instance = new CategoryDAO(context);
        }
        return instance;
    }

    public Category findById(long id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, TABLE_FIELDS, "id = ?", new String[] {Long.toString(id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor2Category(cursor);
            }
        }
        return null;
    }

    /**
     * Builds one OR clause with a placeholder per id; for {3, 7, 9} the selection is "id = ? or id
     * = ? or id = ?" with arguments "3", "7", "9". A repeated id still matches its row once, ids
     * with no row are simply absent, and no order is requested.
     */
    public List<Category> findByIdArray(long[] ids) {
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
        return cursor2Categories(cursor);
    }

    public List<Category> findAll() {
        // Sorting ignores case, so "bar" comes before "Cafe".
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, TABLE_FIELDS, null, null, null, null, "name collate nocase asc");
        return cursor2Categories(cursor);
    }

    public List<Bitmap> findDistinctAllIcons() {
        // Grouping by the icon column returns identical blobs once; rows without an icon form a
        // group whose null blob is skipped below.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[] {"icon"}, null, null, "icon", null, null);
        List<Bitmap> icons = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
                if(icon != null) {
                    Bitmap photo = BitmapFactory.decodeStream(new ByteArrayInputStream(icon));
                    icons.add(photo);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();
        return icons;
    }

    public Category save(Category category) {
        ContentValues values = new ContentValues();
        values.put("name", category.getName());
        values.put("icon", toPng(category.getIcon()));
        long id;
        // An id of zero marks an unsaved category; insert returns -1 on failure, which makes save
        // return null.
        if(category.getId() == 0) {
            id = getWritableDatabase().insert(TABLE_NAME, null, values);
        } else {
            getWritableDatabase().update(TABLE_NAME, values, "id = ?", new String[] {Long.toString(category.getId())});
            // The update's row count is not checked, so an id with no matching row ends with
            // findById returning null.
            id = category.getId();
        }
        if(id != -1)
            return findById(id);
        else
            return null;
    }

    public void remove(Category category) {
        getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[] {Long.toString(category.getId())});
    }

    private List<Category> cursor2Categories(Cursor cursor) {
        List<Category> categories = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                categories.add(cursor2Category(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    private Category cursor2Category(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getLong(cursor.getColumnIndex("id")));
        category.setName(cursor.getString(cursor.getColumnIndex("name")));
        byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
        if(icon != null) {
            category.setIcon(BitmapFactory.decodeStream(new ByteArrayInputStream(icon)));
        }
        return category;
    }

    private byte[] toPng(Bitmap bitmap) {
        byte[] byteArray = null;
        if(bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the stored pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
        }
        return byteArray;
    }

}
