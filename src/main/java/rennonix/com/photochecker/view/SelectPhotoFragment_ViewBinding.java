package rennonix.com.photochecker.view;

import Q0.b_2;
import Q0.c_2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import rennonix.com.photochecker.R;

/**
 * Wires the select-photo layout's views and its two buttons to the fragment.
 */
public class SelectPhotoFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private SelectPhotoFragment target;

  private View openDeviceSettingsView;

  private View galleryView;

  public SelectPhotoFragment_ViewBinding(final SelectPhotoFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.noPermissionView = c_2.b(source, R.id.no_permission_view, "field 'noPermissionView'");
    target.recyclerView = c_2.c(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.adViewContainer = c_2.c(source, R.id.ad_view_container, "field 'adViewContainer'", ViewGroup.class);
    target.adView = c_2.c(source, R.id.ad_view, "field 'adView'", ViewGroup.class);
    // The settings button calls openDeviceSettingsTapped, and the fab calls galleryTapped. Layout
    // ids and handler names must stay in step.
    view = c_2.b(source, R.id.open_device_settings_button, "method 'openDeviceSettingsTapped'");
    openDeviceSettingsView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.openDeviceSettingsTapped();
      }
    });
    view = c_2.b(source, R.id.fab, "method 'galleryTapped'");
    galleryView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.galleryTapped();
      }
    });
  }
}
