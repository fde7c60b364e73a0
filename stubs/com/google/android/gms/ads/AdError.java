// Stand-in for the Google Mobile Ads SDK's AdError: an error with its message.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // toString gives the bare message here, while the SDK's AdError gives a JSON text of its
        // code, domain and message.
        return message;
    }
}
