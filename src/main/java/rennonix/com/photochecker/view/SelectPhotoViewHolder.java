/*
 * Holds one grid cell's ImageView and loads a photo Uri into it with Glide, cross-fading the image
 * in, cropping it to fill the cell and rounding its corners. The constructor binds the ImageView
 * once, so loadImage can run again each time the holder is reused for another Uri.
 */
package rennonix.com.photochecker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import rennonix.com.photochecker.App;
import rennonix.com.photochecker.R;

public class SelectPhotoViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.image_view) ImageView imageView;

    public SelectPhotoViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

    }

    public void loadImage(Uri uri, Context context) {

        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade());

        // getDimension returns the small_margin dimension already converted to pixels, and
        // RoundedCorners takes its radius in pixels.
        int radiusDp = (int) App.getInstance().getResources().getDimension(R.dimen.small_margin);

        // CenterCrop runs first so the corners are rounded on the cropped bitmap that fills the
        // cell.
        requestBuilder.transform(
                new CenterCrop(), new RoundedCorners(radiusDp)).into(imageView);
    }
}
