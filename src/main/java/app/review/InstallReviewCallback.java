/*
 * Completes a review info request: when launch info arrives, it builds a ReviewInfoImpl from the
 * bundle and sets it as the result of the pending task.
 */
package app.review;

import playcore.Logger;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

final class InstallReviewCallback extends ReviewFlowCallback {
    InstallReviewCallback(PlayReviewClient playReviewClient, TaskCompletionSource taskCompletionSource, String packageName) {
        super(playReviewClient, new Logger("OnRequestInstallCallback"), taskCompletionSource);
    }

    @Override
    public final void onGetLaunchReviewFlowInfo(Bundle bundle) {
        // super runs first so the task source is unregistered before completion; a bundle without
        // confirmation_intent makes ReviewInfoImpl throw NullPointerException, and a missing
        // is_review_no_op reads as false.
        super.onGetLaunchReviewFlowInfo(bundle);
        Object confirmationIntent = bundle.get("confirmation_intent");
        PendingIntent intent = (PendingIntent) confirmationIntent;
        boolean isNoOp = bundle.getBoolean("is_review_no_op");
        ReviewInfoImpl reviewInfo = new ReviewInfoImpl(intent, isNoOp);
        this.taskCompletionSource.setResult(reviewInfo);
    }
}
