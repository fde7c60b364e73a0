/*
 * Static helpers for short view animations, mostly through each view's ViewPropertyAnimator with a
 * 300 ms default. Flash and slide-in work in two stages: a zero-duration animation snaps the view
 * to its start state, and that animation's end listener makes the view visible and starts the real
 * animation. Fade-out and slide-out change visibility in their end listeners. translateThen uses
 * either the property animator or a legacy TranslateAnimation, depending on a flag.
 */
package app.calratro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

abstract public class ViewAnimations {
    public static void animateScrollY(View view, int... values) {
        // Animates the scrollY property through setScrollY; values are keyframes, so (0, 400)
        // scrolls from 0 to 400 pixels over 300 ms.
        ObjectAnimator howToAnimator = ObjectAnimator.ofInt(view, "scrollY", values);

        howToAnimator.setDuration(300);
        howToAnimator.start();
    }

    public static void flash(View view) {
        flashFor(view, 300);
    }

    public static void flashFor(View view, long duration) {
        // Zero duration makes alpha drop to 0 at once, so the listener's end callback starts the
        // fade back almost immediately.
        view.animate().alpha(0)
                .setDuration(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        // The animator keeps this listener; dropped so the fade back does not call it again.
                        view.animate().setListener(null);
                        // Fades back to full alpha over duration; flash passes 300 ms.
                        view.animate().alpha(1).setDuration(duration);
                    }


                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    public static void flashIfHidden(View view) {
        // Flashes only views that are INVISIBLE or GONE.
        if (view.getVisibility() == View.VISIBLE)
            return;
        ViewAnimations.flash(view);
    }

    public static void fadeOut(View view) {
        fadeOutFor(view, 300);
    }

    public static void fadeOutFor(View view, long duration) {
        fadeOutAndHide(view, true, duration);
    }

    public static void fadeOutAndHide(View view, boolean hide, long duration) {
        // The listener set here replaces any listener left on this view's animator, such as one
        // from an earlier flash or slide.
        view.animate().alpha(0)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // With hide false, the view stays VISIBLE at alpha 0, so it still takes
                        // layout space.
                        if (hide)
                            view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    public static void slideOut(View view) {
        slideOutThen(view, null);
    }

    public static void slideOutThen(View view, Runnable then) {
        // Read when the call is made; a view that has not been laid out has height 0, so it only
        // shrinks and fades without moving down.
        int height = view.getHeight();
        view.animate().translationY(height).scaleX(0).scaleY(0).alpha(0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE rather than GONE keeps the view's layout space; the
                        // translation, scale and alpha stay at their end values until slideInThen
                        // resets them.
                        view.setVisibility(View.INVISIBLE);
                        if (then != null)
                            then.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    public static void slideIn(View view) {
        slideInThen(view, null);
    }

    public static void slideInThen(View view, Runnable then) {

        int height = view.getHeight();
        // Snaps to the same hidden state slideOutThen ends in, so the slide-in always starts one
        // view height below the view's place.
        view.animate().translationY(height).scaleX(0).scaleY(0).alpha(0)
                .setDuration(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility is set after the snap, so the view appears already shrunk and
                        // transparent.
                        view.setVisibility(View.VISIBLE);
                        // The inner setListener replaces the outer listener on the same animator,
                        // so the outer end callback does not run again when this 300 ms animation
                        // ends.
                        view.animate().translationY(0).scaleX(1).scaleY(1).alpha(1)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // then runs only from the end callback of the second
                                        // stage.
                                        if (then != null)
                                            then.run();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    public static void slideInIfHidden(View view, Runnable then) {
        if (view.getVisibility() == View.VISIBLE)
            return;
        ViewAnimations.slideInThen(view, then);
    }

    /**
     * ys needs at least two entries: ys[1] is the target offset on both paths, and ys[0] is the
     * start offset used only by the TranslateAnimation path.
     */
    public static void translateThen(View view, long duration, boolean canUseViewProperty, Runnable then, float... ys) {
        if (canUseViewProperty) {
            // This path animates over 300 ms whatever duration is passed, moving from the view's
            // current translationY to ys[1].
            view.animate().setDuration(300).translationY(ys[1]).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (then != null)
                        then.run();
                }
            }).start();
        } else {
            // TranslateAnimation moves only the drawing; the view's layout position and
            // translationY property stay unchanged.
            TranslateAnimation animation = new TranslateAnimation(0, 0, ys[0], ys[1]);
            animation.setDuration(duration);
            // Fill-after, enabled together with fill, keeps the final ys[1] offset drawn after the
            // animation ends instead of snapping back.
            animation.setFillAfter(true);

            animation.setFillEnabled(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (then != null)
                        then.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }
    }
}
