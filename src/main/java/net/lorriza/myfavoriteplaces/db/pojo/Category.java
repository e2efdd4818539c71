/*
 * Holds a category's id, name and optional icon bitmap, and serializes them by hand so the bitmap
 * is stored as compressed image bytes rather than as an object. writeObject and readObject must
 * stay in step: first the id, then the name, then the raw image bytes up to the end of the
 * object's data.
 */
package net.lorriza.myfavoriteplaces.db.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = -7015425403168736110L;

    private long id;
    private String name;
    private Bitmap icon;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * The icon is written as PNG with no length prefix. PNG is lossless, so the quality argument 0
     * has no effect.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(id);
        out.writeObject(name);
        if (icon != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] byteArray = stream.toByteArray();
            out.write(byteArray, 0, byteArray.length);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        id = in.readLong();
        name = (String) in.readObject();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        // Every byte left in this object's custom data belongs to the image. When no icon was
        // written, the array is empty and decodeByteArray yields null.
        while ((nRead = in.read()) != -1) {
            buffer.write(nRead);
        }

        byte[] byteArray = buffer.toByteArray();
        icon = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

}
