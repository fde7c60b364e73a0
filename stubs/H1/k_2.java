// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (generated name H1.k_2).
package H1;

public abstract class k_2 {
    /**
     * onAdDismissedFullScreenContent.
     */
    public void b() {
    }

    /**
     * onAdFailedToShowFullScreenContent.
     */
    public void c(b_2 error) {
    }

    /**
     * onAdShowedFullScreenContent.
     */
    public void e() {
    }
}
