// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a rewarded ad grants (no caller
// reads its type or amount).
package com.google.android.gms.ads.rewarded;

/**
 * An empty class; the SDK's RewardItem is an interface with getType and getAmount.
 */
public final class RewardItem {
}
