// Stand-in for Play Core's connection to the Play Store's in-app review service, and for that
// service: asked for the review flow, it answers the callback with a Bundle holding a
// "confirmation_intent" PendingIntent (the Play Store's page of the app) and "is_review_no_op",
// which is true when the Play Store app (com.android.vending) is not installed, as then no review
// can be shown. Requests are answered at once on the calling thread.
package playcore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;

public class ServiceConnectionManager {
    static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private final Context context;
    private final Logger logger = new Logger("ReviewService");
    private final Set<TaskCompletionSource<?>> pendingSources = new HashSet<>();

    public ServiceConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps taskCompletionSource as pending until the callback removes it, then asks the review
     * service for the review flow of packageName.
     */
    public void requestReviewFlow(String packageName, TaskCompletionSource<?> taskCompletionSource,
            ReviewServiceCallback callback) {
        synchronized (pendingSources) {
            pendingSources.add(taskCompletionSource);
        }
        logger.log("requestInAppReview (" + packageName + ")");
        Intent reviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .setPackage(PLAY_STORE_PACKAGE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("confirmation_intent",
                PendingIntent.getActivity(context, 0, reviewIntent, PendingIntent.FLAG_IMMUTABLE));
        bundle.putBoolean("is_review_no_op", !isPlayStoreInstalled());
        callback.onGetLaunchReviewFlowInfo(bundle);
    }

    public void removeTaskCompletionSource(TaskCompletionSource<?> taskCompletionSource) {
        synchronized (pendingSources) {
            pendingSources.remove(taskCompletionSource);
        }
    }

    private boolean isPlayStoreInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
