package rennonix.com.photochecker.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.Unbinder;

import com.google.android.youtube.player.YouTubePlayerView;

import rennonix.com.photochecker.R;

/**
 * Assigns the activity's package-visible fields from the inflated view, so each field's type must
 * match its view in the layout.
 */
public class ShareImageTutorialActivity_ViewBinding implements Unbinder {
  private ShareImageTutorialActivity target;

  private View backButton;

  public ShareImageTutorialActivity_ViewBinding(final ShareImageTutorialActivity target,
      View source) {
    this.target = target;

    target.banner = butterknife.b.c_2.c(source, R.id.banner, "field 'banner'", ViewGroup.class);
    target.youTubePlayerView = butterknife.b.c_2.c(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
    target.watchTutorialButton = butterknife.b.c_2.c(source, R.id.watch_tutorial_button, "field 'watchTutorialButton'", Button.class);
    target.scrollView = butterknife.b.c_2.c(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.scrollViewContentLayout = butterknife.b.c_2.b(source, R.id.scroll_view_content_layout, "field 'scrollViewContentLayout'");
    // The back button is kept only for its click listener, which forwards to backTapped and so
    // finishes the activity.
    backButton = butterknife.b.c_2.b(source, R.id.back_button, "method 'backTapped'");
    backButton.setOnClickListener(new butterknife.b.b_2() {
      @Override
      public void a(View clickedView) {
        target.backTapped();
      }
    });
  }
}
