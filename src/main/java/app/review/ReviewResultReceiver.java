/*
 * Completes a launchReviewFlow task: any result sent to this receiver, whatever its code or data,
 * sets the task's result to null.
 */
package app.review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.TaskCompletionSource;

final class ReviewResultReceiver extends ResultReceiver {
    final TaskCompletionSource taskCompletionSource;

    ReviewResultReceiver(ReviewManagerImpl reviewManager, Handler mainHandler, TaskCompletionSource taskCompletionSource) {
        // Passing the handler makes onReceiveResult run on that handler's thread.
        super(mainHandler);
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        this.taskCompletionSource.setResult(null);
    }
}
