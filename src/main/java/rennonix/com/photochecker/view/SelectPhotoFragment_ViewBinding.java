/*
 * Binds SelectPhotoFragment's four view fields by id after the base binding runs, and attaches
 * ClickGuard listeners that forward taps on the settings button and the floating action button to
 * openDeviceSettingsTapped and galleryTapped. The two clickable views are kept in private fields
 * here; the fragment has no field for either.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import click.ClickGuard;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import rennonix.com.photochecker.R;

public class SelectPhotoFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private SelectPhotoFragment target;

  private View openDeviceSettingsView;

  private View galleryView;

  public SelectPhotoFragment_ViewBinding(final SelectPhotoFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.noPermissionView = Utils.findRequiredView(source, R.id.no_permission_view, "field 'noPermissionView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.adViewContainer = Utils.findRequiredViewAsType(source, R.id.ad_view_container, "field 'adViewContainer'", ViewGroup.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.open_device_settings_button, "method 'openDeviceSettingsTapped'");
    openDeviceSettingsView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.openDeviceSettingsTapped();
      }
    });
    // Taps on the fab reach galleryTapped, which asks the presenter to start selecting a photo.
    view = Utils.findRequiredView(source, R.id.fab, "method 'galleryTapped'");
    galleryView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.galleryTapped();
      }
    });
  }
}
