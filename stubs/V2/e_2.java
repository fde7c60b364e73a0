// Stand-in for the User Messaging Platform (consent) SDK's FormError (generated name V2.e_2).
package V2;

public class e_2 {
    private final String message;

    public e_2(String message) {
        this.message = message;
    }

    /**
     * getMessage.
     */
    public String a() {
        return message;
    }
}
