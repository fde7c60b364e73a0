/*
 * Opens screens outside the current one from an Activity: links through ACTION_VIEW, this app's
 * system details page, and the tutorial activity. openUrl and openInstagramProfile both go through
 * tryOpenUrl, which catches the case where no installed app accepts the intent.
 */
package app.calratro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.view.ShareImageTutorialActivity;

public abstract class BrowserUtils {
    public static void openUrl(Activity activity, String url) {
        tryOpenUrl(activity, url, true);
    }

    /**
     * Answers false when no app can open the url; with showError set, a toast then says so.
     */
    public static boolean tryOpenUrl(Activity activity, String url, boolean showError) {
        try {
            // The system picks the app that handles the Uri's scheme; a scheme no app handles
            // throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            if (showError) {
                Toaster.showResourceToast(activity, R.string.could_not_launch);
            }
            return false;
        }
    }

    /**
     * Tries the Instagram app first, then the web profile.
     */
    public static void openInstagramProfile(Activity activity, String username) {
        // The toast is off for the app link, so a missing app falls back to the web page quietly;
        // only a failed web fallback shows the error.
        if (!tryOpenUrl(activity, "instagram://user?username=" + username, false)) {
            openUrl(activity, "https://www.instagram.com/" + username);
        }
    }

    public static void openAppSettings(Activity activity) {
        // The package Uri names this app, so settings opens on its own details page; unlike
        // tryOpenUrl, a missing handler is not caught here.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void openTutorial(Activity activity) {
        activity.startActivity(new Intent(activity, ShareImageTutorialActivity.class));
    }
}
