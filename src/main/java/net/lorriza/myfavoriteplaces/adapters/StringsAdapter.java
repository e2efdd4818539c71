/*
 * Shows a list of strings in a RecyclerView, one TextView row per entry from the string_item
 * layout, with one click listener shared by every row. The adapter keeps the caller's list by
 * reference, and add, addAll and clear change it without telling the RecyclerView, so callers
 * follow them with refresh to redraw.
 */
package net.lorriza.myfavoriteplaces.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorriza.myfavoriteplaces.R;

public class StringsAdapter extends RecyclerView.Adapter<StringsAdapter.StringHolder> {

    private final List<String> data;
    private View.OnClickListener onClick;

    /**
     * Holds a row's TextView; the listener is attached once when the row is created, so a recycled
     * row keeps it and bind only swaps the text.
     */
    public static class StringHolder extends RecyclerView.ViewHolder {
        private final TextView stringItem;

        public StringHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            stringItem = itemView.findViewById(R.id.stringItem);
            stringItem.setOnClickListener(onClickListener);
        }

        public void bind(String text) {
            stringItem.setText(text);
        }
    }

    public StringsAdapter(View.OnClickListener onClickListener) {
        this(new ArrayList<String>(), onClickListener);
    }

    /**
     * The list is stored as given, not copied, so outside changes to it also show after the next
     * refresh.
     */
    public StringsAdapter(List<String> data, View.OnClickListener onClickListener) {
        this.data = data;
        this.onClick = onClickListener;
    }

    @NonNull
    @Override
    public StringHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.string_item, parent, false);

        return new StringHolder(view, onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull StringHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void add(String item) {
        this.data.add(item);
    }

    public void addAll(Collection<? extends String> items) {
        this.data.addAll(items);
    }

    public void clear() {
        this.data.clear();
    }

    /**
     * Redraws every row, which is what makes the unannounced changes from add, addAll and clear
     * visible.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }
}
