/*
 * Serializable value object for one saved place, carried whole in intent extras between screens
 * and returned by the DAOs.
 */
package net.lorriza.myfavoriteplaces.db.pojo;

import org.joda.time.DateTime;

import java.io.Serializable;

public class Place implements Serializable {

    /**
     * Fixed so instances serialized into intent extras still read back after the class changes
     * compatibly.
     */
    private static final long serialVersionUID = 5302743371652849571L;

    /**
     * 0 marks a place not yet stored; MainActivity sets it before opening the add screen.
     */
    private long id;
    /**
     * Holds a category's id, not the object; screens fetch the Category with CategoryDAO.findById.
     */
    private long category;
    private String name;
    private String address;
    private int rating;
    /**
     * A Joda DateTime, which is itself Serializable, so the whole Place can travel in extras.
     */
    private DateTime date;
    /**
     * Latitude and longitude in degrees, taken from the map marker's LatLng when a place is added.
     */
    private double lat;
    private double lng;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

}
