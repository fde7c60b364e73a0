// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (generated name U1.b_2).
package U1;

public abstract class b_2 {
    /**
     * onAdLoaded.
     */
    public void b(a_2 ad) {
    }
}
