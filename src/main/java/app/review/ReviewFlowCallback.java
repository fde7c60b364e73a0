/*
 * Base callback for review service replies: it holds the client, a logger and the task source, and
 * on launch info unregisters that task source from the client's service connection before
 * subclasses complete it.
 */
package app.review;

import playcore.Logger;
import playcore.ReviewServiceCallback;
import playcore.ServiceConnectionManager;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

abstract class ReviewFlowCallback extends ReviewServiceCallback {
    final PlayReviewClient manager;
    final Logger logger;
    final TaskCompletionSource taskCompletionSource;

    ReviewFlowCallback(PlayReviewClient playReviewClient, Logger logger, TaskCompletionSource taskCompletionSource) {
        this.manager = playReviewClient;
        this.logger = logger;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public void onGetLaunchReviewFlowInfo(Bundle bundle) {
        // The connection may be null, in which case only the log line runs.
        ServiceConnectionManager serviceConnection = this.manager.reviewService;
        if (serviceConnection != null) {
            serviceConnection.removeTaskCompletionSource(this.taskCompletionSource);
        }
        this.logger.log("onGetLaunchReviewFlowInfo");
    }
}
