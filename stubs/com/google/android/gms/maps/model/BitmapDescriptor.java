// Stand-in for Google Maps' BitmapDescriptor: the stand-in map draws no marker images, so it only
// keeps the default marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
