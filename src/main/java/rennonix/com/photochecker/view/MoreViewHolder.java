/*
 * Holds one menu row and paints it from a SettingsItem: background and text colour, title, bold
 * style for pro items, an optional icon, and a dimmed state with a progress bar. ButterKnife.bind
 * in the constructor fills the view fields, so bind may only be called after construction.
 */
package rennonix.com.photochecker.view;

import ui.SettingsItem;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import rennonix.com.photochecker.App;
import rennonix.com.photochecker.R;

public class MoreViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.content_layout)
    View contentLayout;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.progress_bar)
    View progressBar;

    public MoreViewHolder(View view) {
        super(view);
        // Fills the @BindView fields through MoreViewHolder_ViewBinding; an id missing from the
        // row layout fails here.
        ButterKnife.bind(this,view);
    }

    public void bind(SettingsItem settingsItem) {
        itemView.setBackgroundColor(settingsItem.getBackgroundColor());

        titleTv.setText(settingsItem.getTitle());
        titleTv.setTextColor(settingsItem.getTextColor(App.getContext()));
        // Holders are reused, so the style is re-derived on every bind from the current family.
        // Otherwise a bold pro row would leave bold text on the next item shown in this holder.
        Typeface typeface = titleTv.getTypeface();
        int style = settingsItem.isProItem() ? Typeface.BOLD : Typeface.NORMAL;
        titleTv.setTypeface(Typeface.create(typeface, style), style);

        imageView.setImageDrawable(settingsItem.getIcon());
        // A null icon hides the image with GONE, which frees its space in the row.
        imageView.setVisibility(settingsItem.getIcon() == null ? View.GONE : View.VISIBLE);
        boolean progressRunning = settingsItem.isEnabled();
        contentLayout.setAlpha(progressRunning ? 0.2F : 1F);
        progressBar.setVisibility(progressRunning ? View.VISIBLE : View.GONE);
        itemView.setEnabled(!progressRunning);
    }
}
