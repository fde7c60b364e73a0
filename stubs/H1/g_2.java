// Stand-in for the Google Mobile Ads SDK's AdRequest (generated name H1.g_2) and its Builder (a_2).
package H1;

public class g_2 {
    g_2() {
    }

    public static class a_2 {
        /**
         * build.
         */
        public g_2 g() {
            return new g_2();
        }
    }
}
