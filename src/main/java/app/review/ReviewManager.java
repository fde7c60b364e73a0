/*
 * Two-step review API: requestReviewFlow yields the ReviewInfo that launchReviewFlow needs.
 */
package app.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task requestReviewFlow();
    Task launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
