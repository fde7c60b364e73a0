/*
 * Static dialog helpers: an in-app review prompt that runs at most once after it succeeds, a
 * consent error dialog limited to one per activity, and two-button alerts. Open consent dialogs
 * are tracked through weak references to their host activities, and each is removed again when it
 * is dismissed. Dialog buttons are tinted with colorPrimary after the dialog is shown.
 */
package app.calratro;

import ui.AnalyticsLogger;

import app.review.ReviewInfo;
import app.review.ReviewManager;
import app.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.view.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

abstract public class DialogHelper {
    /**
     * Raw list of WeakReference<Activity>, one per activity currently showing a consent dialog;
     * entries are added after show and removed in the dismiss listener.
     */
    static private final ArrayList openDialogs = new ArrayList();

    public static void promptRate(MainActivity activity) {
        // Returns early once the app has been marked as asked, or while the activity reports
        // itself busy.
        if (SettingsStore.hasBeenAskedToRateApp()) {
            return;
        }
        if (activity.isBusy()) {
            return;
        }

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task request = manager.requestReviewFlow();

        // When task.isSuccessful() is false, launchReview returns early and the app is not marked as asked,
        // so a later call tries again.
        request.addOnCompleteListener(task -> launchReview(manager, activity, task));
    }

    private static void launchReview(ReviewManager manager, MainActivity activity, Task task) {
        // A failed review info request leaves the asked flag unset.
        if (!task.isSuccessful()) {return;}
        // We got the review info
        ReviewInfo reviewInfo = (ReviewInfo) task.getResult();

        manager.launchReviewFlow(activity, reviewInfo);
        // The app is marked as asked right after the flow is launched, before the review flow
        // completes.
        SettingsStore.markAskedToRateApp();
        AnalyticsLogger.logEvent("rate_app_attempt");
    }

    public static void showConsentDialog(String message, Activity host) {

        String title = host.getString(R.string.consent_error);

        // Skip if a consent dialog is already open for this activity
        for (Object m : openDialogs) {
            WeakReference r = (WeakReference) m;
            // Identity comparison; a cleared reference returns null and never matches host.
            if (r.get() == host) {
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setTitle(title).setMessage(message).setNegativeButton(R.string.ok, null);
        AlertDialog alert = builder.create();

        WeakReference<Activity> ref = new WeakReference<Activity>(host);
        // The listener captures this same WeakReference, so forgetDialog removes exactly the entry
        // added below.
        alert.setOnDismissListener(dialog -> forgetDialog(ref, dialog));

        alert.show();
        openDialogs.add(ref);

        int colourRes = R.color.colorPrimary;

        Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(host.getResources().getColor(colourRes));
    }

    private static void forgetDialog(WeakReference<Activity> ref, DialogInterface dialog) {
        // WeakReference does not override equals, so remove matches by identity and deletes only
        // this dialog's entry.
        openDialogs.remove(ref);
    }

    public static void showAlertById(Integer title, int msg, int yes, int no, boolean canClose, Activity activity, Runnable pos, Runnable neg) {
        // A null title id leaves the dialog without a title.
        showAlert(title != null ? activity.getString(title) : null, activity.getString(msg), yes, no, canClose, activity, pos, neg);
    }

    public static void showAlert(String title, String msg, int yes, int no, boolean canClose, Activity activity, Runnable pos, Runnable neg) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) builder.setTitle(title);

        builder.setMessage(msg);
        // pos is run without a null check, so callers must pass a non-null positive action; neg
        // may be null.
        builder.setPositiveButton(yes, (dialogInterface, i) -> runPositive(pos, dialogInterface, i));
        builder.setNegativeButton(no, (dialogInterface, i) -> runNegative(neg, dialogInterface, i));
        AlertDialog dialog = builder.create();
        // With canClose false, the back key and outside taps do not dismiss the dialog, so the
        // user must pick a button.
        dialog.setCancelable(canClose);
        dialog.show();
        int colourRes = R.color.colorPrimary;

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(activity.getResources().getColor(colourRes));

        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(activity.getResources().getColor(colourRes));
    }


    private static void runPositive(Runnable pos, DialogInterface dialogInterface, int i) {
        pos.run();
    }

    private static void runNegative(Runnable neg, DialogInterface dialogInterface, int i) {
        if (neg == null)
            return;
        neg.run();
    }
}
