/*
 * Swallows repeat clicks across all subclasses: one static flag, shared by every instance, blocks
 * onClicked until the main looper runs the queued reset.
 */
package click;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ClickGuard implements View.OnClickListener {
    private static final Runnable resetTask = () -> clickAllowed = true;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    static boolean clickAllowed = true;

    public abstract void onClicked(View view);

    @Override
    public final void onClick(View view) {
        if (!clickAllowed)
            return;
        clickAllowed = false;
        handler.post(resetTask);
        onClicked(view);
    }
}
