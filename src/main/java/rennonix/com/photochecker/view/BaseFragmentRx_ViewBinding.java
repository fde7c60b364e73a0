/*
 * Connects the back_btn view, when the layout has one, to BaseFragmentRx.backTapped through a
 * ClickGuard listener. ButterKnife.bind in BaseFragmentRx creates this binding. unbind removes the
 * listener and clears both references, and it may run only once.
 */
package rennonix.com.photochecker.view;

import click.ClickGuard;

import android.view.View;

import butterknife.Unbinder;

import rennonix.com.photochecker.R;

public class BaseFragmentRx_ViewBinding implements Unbinder {
  private BaseFragmentRx target;

  private View backButton;

  public BaseFragmentRx_ViewBinding(final BaseFragmentRx target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.back_btn);
    // A layout without back_btn leaves backButton null, and unbind then skips it.
    if (view != null) {
      backButton = view;
      backButton.setOnClickListener(new ClickGuard() {
        @Override
        public void onClicked(View clicked) {
          target.backTapped();
        }
      });
    }
  }

  @Override
  public void unbind() {
    BaseFragmentRx target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    if (backButton != null) {
      backButton.setOnClickListener(null);
      backButton = null;
    }
  }
}
