// Stand-in for the Google Mobile Ads SDK's AdError (generated name H1.b_2): an error with its message.
package H1;

public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
