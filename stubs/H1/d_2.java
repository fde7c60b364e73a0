// Stand-in for the Google Mobile Ads SDK's AdListener (generated name H1.d_2): banner callbacks.
package H1;

public abstract class d_2 {
    /**
     * onAdLoaded.
     */
    public void n() {
    }
}
