/*
 * Feeds a RecyclerView grid from a list of image Uris and turns taps into a stream of the tapped
 * Uri. setItems replaces the list, onBindViewHolder hands each Uri and the context to its holder
 * to load, and each holder's click listener reads the same list at tap time. Only taps made after
 * a subscriber subscribes reach it.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.core.Observable;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.view.SelectPhotoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery grid: each image Uri is shown through a SelectPhotoViewHolder, and a tap on a cell emits
 * that Uri on getItemClicks.
 */
public class PhotoAdapter extends RecyclerView.Adapter<SelectPhotoViewHolder> {

    /**
     * Used both to inflate cells and for every loadImage call.
     */
    private final Context context;
    private final PublishRelay<Uri> itemClicks = PublishRelay.create();
    /**
     * Starts empty, so the grid shows nothing before setItems; the caller's list is kept as given.
     */
    private List<Uri> uris = new ArrayList<>();

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces every cell with the given Uris, in their order.
     */
    public void setItems(List<Uri> uris) {
        this.uris = uris;
        notifyDataSetChanged();
    }

    public Observable<Uri> getItemClicks() {
        return itemClicks;
    }

    @Override
    public SelectPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        SelectPhotoViewHolder holder = new SelectPhotoViewHolder(view);
        view.setOnClickListener(clicked -> {
            // The position is read at tap time, since a recycled holder shows another Uri.
            int position = holder.getAdapterPosition();
            // A removed or not yet laid-out row reports NO_POSITION and its tap is dropped rather
            // than used as an index.
            if (position != RecyclerView.NO_POSITION) {
                itemClicks.accept(uris.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectPhotoViewHolder holder, int position) {
        holder.loadImage(uris.get(position), context);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }
}
