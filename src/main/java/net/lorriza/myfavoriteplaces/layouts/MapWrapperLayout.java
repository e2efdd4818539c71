/*
 * Forwards touches on the map to a view shown as a marker's info window, so that view's children
 * can react to taps. init supplies the map and the offset, and setMarkerWithInfoWindow names the
 * marker and the view. Until all three are set, touches go to the layout as usual.
 */
package net.lorriza.myfavoriteplaces.layouts;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(GoogleMap map) {
        this.map = map;
        // Gap of 59 dp between the marker's screen point and the bottom edge of the info window.
        this.bottomOffsetPixels = getPixelsFromDp(59);
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (this.marker != null && this.marker.isInfoWindowShown() && this.map != null && this.infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(this.marker.getPosition());
            MotionEvent copyEv = MotionEvent.obtain(event);
            // Moves the touch into the info window's coordinates, with the window centred above
            // the marker. For example, with the marker at (300,800), a 200x100 window and an
            // offset of 118 px, a touch at (250,600) becomes (50,18).
            copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2), -point.y + (infoWindow.getHeight()) + this.bottomOffsetPixels);
            ret = infoWindow.dispatchTouchEvent(copyEv);
        }
        // When the info window consumes the copy, the map itself never sees the event.
        return ret || super.dispatchTouchEvent(event);
    }

    private int getPixelsFromDp(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, so 59 dp at density 2.0 gives 118.
        return (int) (dp * scale + 0.5f);
    }
}
