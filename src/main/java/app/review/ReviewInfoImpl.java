/*
 * Immutable value holding the confirmation PendingIntent and the no-op flag, compared for equality
 * against any ReviewInfo through its getters.
 */
package app.review;

import android.app.PendingIntent;

final class ReviewInfoImpl extends ReviewInfo {
  private final PendingIntent pendingIntent;
  private final boolean isNoOp;

  @Override
  final PendingIntent getPendingIntent() {
    return this.pendingIntent;
  }

  @Override
  final boolean isNoOp() {
    return this.isNoOp;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof ReviewInfo) {
      ReviewInfo other = (ReviewInfo) o;
      return this.pendingIntent.equals(other.getPendingIntent())
          && this.isNoOp == other.isNoOp();
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes the intent hash with 1000003, multiplies by 1000003 with int overflow, then XORs 1231
    // for true or 1237 for false, the values Boolean.hashCode uses.
    int result = 1000003 ^ this.pendingIntent.hashCode();
    int innerPrime = 1000003;
    return innerPrime * result ^ (this.isNoOp ? 1231 : 1237);
  }

  @Override
  public final String toString() {
    String pi = this.pendingIntent.toString();
    return "ReviewInfo{pendingIntent=" + pi + ", isNoOp=" + this.isNoOp + "}";
  }

  ReviewInfoImpl(PendingIntent pendingIntent, boolean isNoOp) {
    // Rejecting null here lets equals, hashCode and toString dereference pendingIntent without
    // checks.
    if (pendingIntent == null) throw new NullPointerException("Null pendingIntent");
    this.pendingIntent = pendingIntent;
    this.isNoOp = isNoOp;
  }
}
