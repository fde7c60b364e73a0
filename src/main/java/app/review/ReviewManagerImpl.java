/*
 * Implements ReviewManager on top of PlayReviewClient: requestReviewFlow delegates to the client,
 * and launchReviewFlow starts the Play Core dialog wrapper activity for a ReviewInfo and returns a
 * task that a ReviewResultReceiver completes on the main thread.
 */
package app.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.Window;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerImpl implements ReviewManager {
    private final PlayReviewClient manager;
    private final Handler mainHandler;

    ReviewManagerImpl(PlayReviewClient playReviewClient) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.manager = playReviewClient;
    }

    @Override
    public final Task launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // A no-op ReviewInfo yields an already completed task with a null result and starts no
        // activity.
        if (reviewInfo.isNoOp()) {
            return Tasks.forResult(null);
        }
        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
        intent.putExtra("confirmation_intent", reviewInfo.getPendingIntent());
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // The caller's system UI visibility flags travel under window_flags alongside the
        // confirmation intent.
        int systemUiVisibility = decorView.getWindowSystemUiVisibility();
        intent.putExtra("window_flags", systemUiVisibility);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        Handler handler = this.mainHandler;
        // The receiver runs on the main looper's handler and completes the task when the launched
        // activity sends its result; the returned task stays pending until then.
        ResultReceiver resultReceiver = new ReviewResultReceiver(this, handler, taskCompletionSource);
        intent.putExtra("result_receiver", resultReceiver);
        activity.startActivity(intent);
        return taskCompletionSource.getTask();
    }

    @Override
    public final Task requestReviewFlow() {
        return this.manager.requestReviewInfo();
    }
}
