/*
 * Shows a list of bitmaps as RecyclerView rows, each with an image and a delete button wired to
 * caller-supplied listeners shared by all rows. The bitmap list is held by reference, so add and
 * remove change the caller's list and then tell the RecyclerView what changed.
 */
package net.lorriza.myfavoriteplaces.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import net.lorriza.myfavoriteplaces.R;

public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.ImageHolder> {

    private final List<Bitmap> bitmaps;
    private final View.OnClickListener onClickImage;
    private final View.OnClickListener onClickDelete;

    public ImagesListAdapter( List<Bitmap> bitmaps, View.OnClickListener onClickImage,
                              View.OnClickListener onClickDelete) {
        this.bitmaps = bitmaps;
        this.onClickImage = onClickImage;
        this.onClickDelete = onClickDelete;
    }

    @Override
    @NonNull
    public ImageHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item,
                parent, false);

        return new ImageHolder(view, onClickImage, onClickDelete);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        holder.bind(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public void add( Bitmap bitmap) {
        bitmaps.add(bitmap);

        // After the append, the new bitmap sits at the last index. With two images before the
        // call, posAdd is 2 and the changed range is (2, 1), which covers only the new row.
        final int posAdd = bitmaps.size() - 1;

        notifyItemInserted(posAdd);

        notifyItemRangeChanged(posAdd, bitmaps.size() - posAdd);
    }

    public void remove( Bitmap bitmap) {
        // Removes the first element equal to the bitmap, then rebinds every row. A bitmap not in
        // the list leaves the list unchanged but still triggers the refresh.
        bitmaps.remove(bitmap);
        notifyDataSetChanged();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final ImageButton bDelete;

        public ImageHolder( View itemView, View.OnClickListener onClickImage,
                            View.OnClickListener onClickDelete) {
            super(itemView);

            this.image = itemView.findViewById(R.id.image);
            this.bDelete = itemView.findViewById(R.id.BDelete);

            image.setOnClickListener(onClickImage);
            // A null delete listener gives read-only rows: the button is removed from the layout
            // rather than left without an action.
            if (onClickDelete != null) {
                bDelete.setOnClickListener(onClickDelete);
            } else {
                bDelete.setVisibility(View.GONE);
            }
        }

        public void bind( Bitmap bitmap) {
            image.setImageBitmap(bitmap);
        }

    }

}
