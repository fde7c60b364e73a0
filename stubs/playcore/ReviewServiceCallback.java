// Stand-in for the Play Core callback stub of the Play Store's in-app review service
// (IInAppReviewServiceCallback): the service answers a review flow request through it.
package playcore;

import android.os.Bundle;

public abstract class ReviewServiceCallback {
    /**
     * The service's answer: a Bundle with "confirmation_intent" (PendingIntent) and
     * "is_review_no_op" (boolean).
     */
    public abstract void onGetLaunchReviewFlowInfo(Bundle bundle);
}
