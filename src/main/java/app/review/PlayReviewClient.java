/*
 * Builds a Task that the review service completes. requestReviewInfo creates a
 * TaskCompletionSource, hands it with an InstallReviewCallback to the ServiceConnectionManager,
 * and returns the source's task at once.
 */
package app.review;

import playcore.ServiceConnectionManager;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Asks the review service for a ReviewInfo on behalf of this app's package.
 */
final class PlayReviewClient {
    /**
     * The connection to the review service; it keeps each pending request's source until the
     * service answers.
     */
    final ServiceConnectionManager reviewService;
    private final String packageName;

    PlayReviewClient(Context context) {
        // Read once, so every request names the same package.
        this.packageName = context.getPackageName();
        this.reviewService = new ServiceConnectionManager(context);
    }

    /**
     * The task completes when the service answers InstallReviewCallback with the launch info.
     */
    Task<ReviewInfo> requestReviewInfo() {
        TaskCompletionSource<ReviewInfo> taskCompletionSource = new TaskCompletionSource<>();
        // The source goes to the connection and to the callback; the caller's task stays pending
        // until one of them sets a result or error on it.
        reviewService.requestReviewFlow(packageName, taskCompletionSource,
                new InstallReviewCallback(this, taskCompletionSource, packageName));
        return taskCompletionSource.getTask();
    }
}
