/*
 * Builds a ReviewManagerImpl over a PlayReviewClient, using the application context when available
 * and the given context otherwise.
 */
package app.review;

import android.content.Context;

public abstract class ReviewManagerFactory {
  public static ReviewManager create(Context context) {
    Context appContext = context.getApplicationContext();
    if (appContext == null) appContext = context;
    return new ReviewManagerImpl(new PlayReviewClient(appContext));
  }
}
