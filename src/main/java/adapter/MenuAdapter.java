/*
 * Feeds a RecyclerView of menu rows from a list of SettingsItem and turns taps into a stream of
 * MenuAction values. setItems swaps the whole list; the list is shared by onBindViewHolder,
 * getItemCount and the click listener that onCreateViewHolder wires once per holder, so drawing
 * and taps always read the same list.
 */
package adapter;

import ui.SettingsItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.core.Observable;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.view.MoreViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu rows: each SettingsItem is shown through a MoreViewHolder, and a tap on a row emits that
 * item's MenuAction on getItemClicks. A row that MoreViewHolder disables takes no taps.
 */
public class MenuAdapter extends RecyclerView.Adapter<MoreViewHolder> {

    private final LayoutInflater inflater;
    /**
     * A PublishRelay keeps no past values and cannot terminate, so a subscriber gets only taps
     * made after it subscribes.
     */
    private final PublishRelay<SettingsItem.MenuAction> itemClicks = PublishRelay.create();
    /**
     * Starts empty, so getItemCount is 0 before setItems; setItems keeps the caller's list as
     * given, not a copy.
     */
    private List<SettingsItem> items = new ArrayList<>();

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces every row with the given items, in their order.
     */
    public void setItems(List<SettingsItem> items) {
        this.items = items;
        // Every row is redrawn, as no per-item difference is computed.
        notifyDataSetChanged();
    }

    public Observable<SettingsItem.MenuAction> getItemClicks() {
        return itemClicks;
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_menu, parent, false);
        MoreViewHolder holder = new MoreViewHolder(view);
        view.setOnClickListener(clicked -> {
            // The position is read at tap time, since a recycled holder shows another item.
            int position = holder.getAdapterPosition();
            // NO_POSITION comes for a holder whose row was removed or is not laid out yet after a
            // data change; such a tap is dropped instead of indexing the list with -1.
            if (position != RecyclerView.NO_POSITION) {
                itemClicks.accept(items.get(position).getType());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MoreViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
