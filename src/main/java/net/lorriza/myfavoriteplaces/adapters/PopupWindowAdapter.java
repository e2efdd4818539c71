/*
 * Builds the content of a Google Maps info window from the Place and Category that a marker
 * carries in its tag. It fills one shared ViewGroup with the name, address and rating, plus the
 * icon and category name when the category has an icon. Before filling the view, it hands the
 * marker and the view to MapWrapperLayout. Touch listeners are attached anew on every call so they
 * capture the marker being shown. BClose hides that marker's info window, while BShare, BDetails
 * and BRuta all pass the touched view and the marker to a single callback, which tells them apart
 * by the view.
 */
package net.lorriza.myfavoriteplaces.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.lorriza.myfavoriteplaces.R;
import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;
import net.lorriza.myfavoriteplaces.layouts.MapWrapperLayout;
import net.lorriza.myfavoriteplaces.managers.MapManager;

/**
 * Clase que realiza la cración del popup personalizable que sobreescribe el InfoWindow de las
 * leyendas por defecto.
 */
public class PopupWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Receives touches on BShare, BDetails and BRuta; the view argument is the button that was
     * touched.
     */
    private final CallbackTouch callbackTouch;
    private final MapWrapperLayout mapWrapperLayout;
    /**
     * The same view is reused for every marker, so each call must set or hide every field, or
     * values from the previous marker would remain.
     */
    private final ViewGroup infoWindow;

    public PopupWindowAdapter(MapWrapperLayout mapWrapperLayout, ViewGroup infoWindow,
                              CallbackTouch callbackTouch) {
        this.mapWrapperLayout = mapWrapperLayout;
        this.infoWindow = infoWindow;
        this.callbackTouch = callbackTouch;
    }

    /**
     * <p>Al clickar el usuario sobre un marker, rellena la vista del popup con la información
     * del lugar y registra los listeners de sus botones.</p>
     * @return Vista del popup a mostrar.
     */
    @Override
    public View getInfoContents(final Marker marker) {
        // Indicamos que popup se va a mostrar cuando el usuario toque el Marker.
        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

        // Obtenemos la información del Marker.
        MapManager.Info4Popup info4Popup = (MapManager.Info4Popup) marker.getTag();
        // The tag must be a MapManager.Info4Popup. Any other type throws ClassCastException at the
        // cast above, and a marker with no tag makes this line throw NullPointerException.
        Place place = info4Popup.getPlace();
        Category category = info4Popup.getCategory();

        // Rellenamos la información en el popup.
        ((TextView)infoWindow.findViewById(R.id.name)).setText(place.getName());
        ((TextView)infoWindow.findViewById(R.id.address)).setText(place.getAddress());
        ((RatingBar) infoWindow.findViewById(R.id.ratingBar)).setRating(place.getRating());

        // With an icon, the category name is wrapped in parentheses, for example "(Parks)".
        // Without one, both the icon and the name are hidden, because the reused view may still
        // show the last marker's category.
        if (category.getIcon() != null) {
            ImageView iconCategory = infoWindow.findViewById(R.id.icon_group);
            iconCategory.setImageBitmap(category.getIcon());
            iconCategory.setVisibility(View.VISIBLE);
            TextView categoryText = infoWindow.findViewById(R.id.name_group);
            categoryText.setText("(" + category.getName() + ")");
            categoryText.setVisibility(View.VISIBLE);
        } else {
            infoWindow.findViewById(R.id.icon_group).setVisibility(View.GONE);
            infoWindow.findViewById(R.id.name_group).setVisibility(View.GONE);
        }

        infoWindow.findViewById(R.id.BClose).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN and returns false, so the event is still passed on to
                // the view's own touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onTouchBClose(marker);
                }

                return false;
            }
        });

        infoWindow.findViewById(R.id.BShare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    callbackTouch.onTouch(v, marker);
                }

                return false;
            }
        });

        infoWindow.findViewById(R.id.BDetails).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    callbackTouch.onTouch(v, marker);
                }

                return false;
            }
        });

        infoWindow.findViewById(R.id.BRuta).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    callbackTouch.onTouch(v, marker);
                }

                return false;
            }
        });

        return infoWindow;
    }

    private void onTouchBClose( Marker marker) {
        marker.hideInfoWindow();
    }

    /**
     * Returning null makes Google Maps draw its default window frame and use getInfoContents for
     * what goes inside it.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Return null para utilizar la interfaz "InfoContent"
        return null;
    }

    public interface CallbackTouch {
        void onTouch(View view, Marker marker);
    }

}
