/*
 * Lists places by id, name and address, and lets the user toggle each place in a selection set
 * with its view button, whose opacity shows the state. Unlike the categories adapter, the toggling
 * happens inside the holder. The adapter creates one Set and passes it to every holder, so a click
 * in any row updates the set that getSelected later reads. select seeds the set without notifying,
 * so it must run before rows are bound for them to show the selection at once. Each row's delete
 * button gets the caller's listener.
 */
package net.lorriza.myfavoriteplaces.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorriza.myfavoriteplaces.R;
import net.lorriza.myfavoriteplaces.db.pojo.Place;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceHolder> {

    public static final float ALPHA_SELECTED = 1f;
    public static final float ALPHA_NO_SELECTED = 0.4f;
    private final List<Place> places;
    /**
     * May hold ids of places that are not in the list, because select does not check membership;
     * getSelected returns those ids too.
     */
    private final Set<Long> selected;
    private final View.OnClickListener onClickDelete;

    public PlacesAdapter(List<Place> places, View.OnClickListener onClickDelete) {
        this.places = places;
        this.selected = new HashSet<>();
        this.onClickDelete = onClickDelete;
    }

    @Override
    @NonNull
    public PlaceHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_item,
                parent, false);

        return new PlaceHolder(view, selected, onClickDelete);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceHolder holder, int position) {
        holder.bind(places.get(position));
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Copies the set into a primitive array in hash-set order; an empty selection gives a
     * zero-length array.
     */
    public long[] getSelected() {
        final long[] selectedAux = new long[selected.size()];
        int i = 0;

        for (long selectedIt : selected) {
            selectedAux[i] = selectedIt;
            i++;
        }

        return selectedAux;
    }

    /**
     * Linear search; returns null if no place in the list has that id.
     */
    public Place getPlace( long id) {
        for (Place place : places) {
            if (place.getId() == id) {
                return place;
            }
        }

        return null;
    }

    /**
     * Removes by equals and redraws all rows; the place's id, if selected, is not taken out of the
     * selection set.
     */
    public void remove( Place place) {
        places.remove(place);
        notifyDataSetChanged();
    }


    public void select(long place) {
        selected.add(place);
    }

    public static class PlaceHolder extends RecyclerView.ViewHolder {

        private final TextView lblId;
        private final TextView lblName;
        private final TextView lblAddress;
        private final ImageButton bView;
        private final Set<Long> selected;

        public PlaceHolder(View itemView, Set<Long> selected, View.OnClickListener onClickDelete) {
            super(itemView);

            this.selected = selected;
            lblId = itemView.findViewById(R.id.lbl_id);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblAddress = itemView.findViewById(R.id.lbl_address);
            bView = itemView.findViewById(R.id.BView);

            bView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickView(v);
                }
            });

            itemView.findViewById(R.id.BDelete).setOnClickListener(onClickDelete);
        }

        public void bind( Place place) {
            // The id is kept as text because onClickView and the activity's delete handler read it
            // back from this label to know which place a row shows.
            lblId.setText(Long.toString(place.getId()));
            lblName.setText(place.getName());
            lblAddress.setText(place.getAddress());

            // Vemos si el lugar está seleccionado.
            bView.setAlpha(selected.contains(place.getId()) ? ALPHA_SELECTED : ALPHA_NO_SELECTED);
        }

        /**
         * The button's current alpha is taken as the state: exactly 1f means selected, so a click
         * at 1f deselects and any other alpha selects. For place 5 shown at 0.4, a click sets the
         * alpha to 1 and adds 5 to the shared set.
         */
        private void onClickView( View v) {
            ImageButton imageButton = (ImageButton) v;
            long placeId = Long.parseLong(lblId.getText().toString());

            if (imageButton.getAlpha() == ALPHA_SELECTED) {
                imageButton.setAlpha(ALPHA_NO_SELECTED);
                selected.remove(placeId);
            } else {
                imageButton.setAlpha(ALPHA_SELECTED);
                selected.add(placeId);
            }
        }

    }

}
