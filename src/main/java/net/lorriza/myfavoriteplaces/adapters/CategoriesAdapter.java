/*
 * Binds a list of categories to RecyclerView rows that show the category id, its name and a view
 * button whose opacity marks whether that id is in a selection set. The adapter owns the selection
 * and hands the same Set to every holder, so bind reads the current selection without copying it.
 * select and deselect change the set but do not notify, so a row shows the change only when it is
 * bound again. Clicks on the name, view and delete controls go to three caller-supplied listeners,
 * which are shared by all rows.
 */
package net.lorriza.myfavoriteplaces.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorriza.myfavoriteplaces.R;
import net.lorriza.myfavoriteplaces.db.pojo.Category;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryHolder> {

    public static final float ALPHA_SELECTED = 1f;
    public static final float ALPHA_NO_SELECTED = 0.4f;

    /**
     * Kept by reference, so add and remove change the caller's own list, which must therefore be
     * mutable.
     */
    private final List<Category> categories;
    private final Set<Long> selected;
    private final View.OnClickListener onClickLabelName;
    private final View.OnClickListener onClickView;
    private final View.OnClickListener onClickDelete;

    public CategoriesAdapter( List<Category> categories, View.OnClickListener onClickLabelName,
                              View.OnClickListener onClickView, View.OnClickListener onClickDelete) {
        this.categories = categories;
        this.onClickLabelName = onClickLabelName;
        this.onClickView = onClickView;
        this.onClickDelete = onClickDelete;
        selected = new HashSet<>();
    }

    @Override
    @NonNull
    public CategoryHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item,
                parent, false);

        return new CategoryHolder(selected, view, onClickLabelName, onClickView, onClickDelete);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        holder.bind(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Copies the set into a primitive array in the set's iteration order, not the order of
     * selection. For {3, 7} it returns either [3, 7] or [7, 3], and an empty selection gives an
     * empty array.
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

    public boolean isSelected(long id) {
        return selected.contains(id);
    }

    public void select( long id) {
        selected.add(id);
    }

    public void deselect( long id) {
        selected.remove(id);
    }

    /**
     * Linear search by id; returns null when no category in the list has that id.
     */
    public Category getCategory( long id) {
        for (Category category : categories) {
            if (id == category.getId())
                return category;
        }

        return null;
    }


    public void add( Category category) {
        categories.add(category);
        // Refrescamos la lista:
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops the first element equal to the argument, so the Category passed
     * must match by equals, such as the instance returned by getCategory.
     */
    public void remove( Category category) {
        categories.remove(category);
        // Refrescamos la lista:
        notifyDataSetChanged();
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {

        private final TextView lblId;
        private final ImageView categoryIcon;
        private final TextView lblName;
        private final ImageButton bView;
        private final ImageButton bDelete;
        private final Set<Long> selected;

        public CategoryHolder( Set<Long> selected, View itemView, View.OnClickListener onClickLabelName,
                               View.OnClickListener onClickView, View.OnClickListener onClickDelete) {
            super(itemView);

            this.selected = selected;

            lblId = itemView.findViewById(R.id.lbl_id);
            categoryIcon = itemView.findViewById(R.id.category_icon);
            lblName = itemView.findViewById(R.id.lbl_name);
            bView = itemView.findViewById(R.id.BView);
            bDelete = itemView.findViewById(R.id.BDelete);

            // Registramos los botones.
            lblName.setOnClickListener(onClickLabelName);
            bView.setOnClickListener(onClickView);
            bDelete.setOnClickListener(onClickDelete);

        }

        public void bind( Category category) {
            // The id is written as text so that code given only a clicked view can recover which
            // category this row shows.
            lblId.setText(Long.toString(category.getId()));

            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            categoryIcon.setVisibility(View.INVISIBLE);

            lblName.setText(category.getName());

            bView.setAlpha(selected.contains(category.getId()) ? ALPHA_SELECTED : ALPHA_NO_SELECTED);
        }

    }

}
