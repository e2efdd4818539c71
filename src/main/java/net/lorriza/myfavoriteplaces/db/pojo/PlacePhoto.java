/*
 * Holds a photo's id, the id of the place it belongs to, and the photo bitmap, serialized by hand
 * so the bitmap is stored as JPEG bytes. The order is id, place, then image bytes with no length
 * prefix, and readObject must read them in the same order.
 */
package net.lorriza.myfavoriteplaces.db.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PlacePhoto implements Serializable {

    private static final long serialVersionUID = -2444258014393382707L;

    private long id;
    private long place;
    private Bitmap photo;

    public void setId(long id) {
        this.id = id;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setPlace(long place) {
        this.place = place;
    }

    public long getId() {
        return id;
    }

    public long getPlace() {
        return place;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * JPEG at quality 100 keeps the most detail but is still lossy, so each save and load round
     * trip may change pixels slightly.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(id);
        out.writeLong(place);
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            out.write(byteArray, 0, byteArray.length);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        id = in.readLong();
        place = in.readLong();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        // Reads until read() returns -1, which marks the end of this object's custom data. With no
        // photo the buffer is empty and the photo decodes to null.
        while ((nRead = in.read()) != -1) {
            buffer.write(nRead);
        }

        byte[] byteArray = buffer.toByteArray();
        photo = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

}
