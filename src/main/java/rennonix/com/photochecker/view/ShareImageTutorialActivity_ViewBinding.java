/*
 * Binds the tutorial activity's views by id into its fields and wires the back button to
 * backTapped through a ClickGuard listener. unbind reverses this by nulling every bound field and
 * the listener, and it may run only once.
 */
package rennonix.com.photochecker.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import click.ClickGuard;

import com.google.android.youtube.player.YouTubePlayerView;

import rennonix.com.photochecker.R;

public class ShareImageTutorialActivity_ViewBinding implements Unbinder {
  private ShareImageTutorialActivity target;

  private View backButton;

  public ShareImageTutorialActivity_ViewBinding(final ShareImageTutorialActivity target,
      View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view has the wrong type, and the quoted text
    // names the field in that error.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ViewGroup.class);
    target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
    target.watchTutorialButton = Utils.findRequiredViewAsType(source, R.id.watch_tutorial_button, "field 'watchTutorialButton'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.scrollViewContentLayout = Utils.findRequiredView(source, R.id.scroll_view_content_layout, "field 'scrollViewContentLayout'");
    // Kept in a field so unbind can detach its listener.
    backButton = Utils.findRequiredView(source, R.id.back_button, "method 'backTapped'");
    backButton.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View clickedView) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    ShareImageTutorialActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer holds the activity.
    this.target = null;

    target.banner = null;
    target.youTubePlayerView = null;
    target.watchTutorialButton = null;
    target.scrollView = null;
    target.scrollViewContentLayout = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
