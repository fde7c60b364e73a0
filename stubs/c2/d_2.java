// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (generated name c2.d_2).
package c2;

public abstract class d_2 {
    /**
     * onAdFailedToLoad.
     */
    public void a(H1.l_2 error) {
    }

    /**
     * onAdLoaded.
     */
    public void b(c_2 ad) {
    }
}
