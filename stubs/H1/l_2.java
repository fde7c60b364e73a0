// Stand-in for the Google Mobile Ads SDK's LoadAdError (generated name H1.l_2), an AdError of a load.
package H1;

public class l_2 extends b_2 {
    public l_2(String message) {
        super(message);
    }
}
